package com.lanrenor.server.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parameters of a request.
 */
public final class ParameterUtil {

    /**
     * Construction prohibited, use static methods
     */
    private ParameterUtil() {
        super();
    }

    /**
     * Returns the parameters of a request.
     * 
     * @param aReq
     *            The request to read
     * @return A new map of the parameter names to their values; every value array
     *         holds at least one value.
     */
    public static Map<String, String[]> getParameters(HttpServletRequest aReq) {
        return new HashMap<String, String[]>(aReq.getParameterMap());
    }
}
