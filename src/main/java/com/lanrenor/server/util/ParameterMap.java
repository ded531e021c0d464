package com.lanrenor.server.util;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides an easy way to access the parameters of a request.
 * 
 */
public final class ParameterMap {

    /**
     * Attribute key
     */
    private static final String KEY = "_PARAMETERMAP";

    /**
     * locale mMap containing java.util.String keys and String[] values.
     */
    private Map<String, String[]> mMap = null;

    /**
     * Construction prohibited, use static methods
     */
    private ParameterMap() {
        super();
    }

    /**
     * Returns an instance of ParameterMap. If this instance of the request has
     * been accessed before, then we attempt to use the stored value, otherwise
     * we create a new instance and store it.
     * 
     * @param aReq
     *            The request used to set/retrieve the attribute
     */
    public static ParameterMap get(HttpServletRequest aReq) {
        // Parameters are parsed at most once per request: the first call builds an instance, and
        // its constructor stores it under KEY for later calls.
        if (((ParameterMap) aReq.getAttribute(KEY)) == null) {
            return new ParameterMap(aReq);
        } // if
        return (ParameterMap) aReq.getAttribute(KEY);
    }

    /**
     * Convenience method which will create a ParameterMap and then call the
     * instance based getParameter
     * 
     * @param aReq
     *            The request we are accessing
     * @param aName
     *            The name of the variable to retrieve
     */
    public static String getParameter(HttpServletRequest aReq, String aName) {
        return get(aReq).getParameter(aName);
    }

    /**
     * Convenience method which will create a ParameterMap and then call the
     * instance based getParameterWithDot.
     * 
     * @param aReq
     *            The request we are accessing
     * @param aBeforeDot
     *            The portion before the dot
     * @param aAfterDot
     *            The portion after the dot
     */
    public static String getParameterWithDot(HttpServletRequest aReq, String aBeforeDot, String aAfterDot) {
        return get(aReq).getParameterWithDot(aBeforeDot, aAfterDot);
    }

    /**
     * Standard constructor. This constructor is private due to the static
     * get/set methods.
     * 
     * @param aReq
     *            The request to be used
     */
    private ParameterMap(HttpServletRequest aReq) {
        mMap = ParameterUtil.getParameters(aReq);
        // Storing the instance here is what makes later get() calls on this request return this
        // same object.
        aReq.setAttribute(KEY, this);
    }

    /**
     * Return the locale map
     * 
     * Used for advanced cases
     */
    public Map<String, String[]> getParameterMap() {
        // Returns the field itself, so a change a caller makes is seen by every later lookup
        // through this instance.
        return mMap;
    }

    /**
     * Returns the parameter <code>aName</code>. If you have a parameter
     * which contains several values (such as a list-box), then this version of
     * this method will return the first element.
     * 
     * @return String variable value, <code>null</code> if variable was not
     *         found.
     * 
     * @param aName is the variable name.
     */
    public String getParameter(String aName) {
        String[] values = (String[]) mMap.get(aName);
        if (values != null) {
            return values[0];
        } // if
        return null;
    }

    /**
     * Returns the parameter which is in between <code>aBeforeDot</code> and
     * <code>aAfterDot</code> along with a dot. For example,
     * RECORD_INFO.RECORD_SEC. This translated into "RECORD_INFO.RECORD_SEC".
     * If we cant match the "RECORD_INFO.RECORD_SEC" along with a dot, then we
     * try to find RECORD_INFO with RECORD_SEC as part of a conternated string.
     * As an example (RECORD_INFO="RECORD_SEC=3" RECORD_SEC_MIMETYPE="audio/wav"
     * RECORD_FORMAT="audio")
     * 
     * @param aBeforeDot
     *            The portion before the dot.
     * @param aAfterDot
     *            The portion after the dot.
     */
    public String getParameterWithDot(String aBeforeDot, String aAfterDot) {

        //
        // let try to match for aBeforeDot.aAfterDot first
        //
        String[] param = mMap.get(aBeforeDot + '.' + aAfterDot);
        // An exact "before.after" key takes precedence over any value embedded in the aBeforeDot
        // parameter.
        if (param != null)
            return param[0];

        //
        // we are here becuase we can not match aBeforeDot.aAfterDot, let try to
        // get the parameter under param-aBeforeDot and further parsed the
        // result by finding the value of aAfterDot
        //
        String superParamHolder = null;
        String subParam = null;

        // The fallback reads the first value of aBeforeDot and takes the double-quoted text after
        // "aAfterDot=". For example, RECORD_INFO = RECORD_SEC="3" gives 3. A missing key, an
        // unquoted value or a missing closing quote gives null.
        String[] val = mMap.get(aBeforeDot);
        if (val != null) {

            superParamHolder = val[0];
            String secParam1 = aAfterDot + '=';

            int dotIn = superParamHolder.indexOf(secParam1);

            if (dotIn > -1) {

                // The opening quote may appear anywhere after the '=', not only directly after it.
                int startParamVal = superParamHolder.indexOf("\"", dotIn + secParam1.length());

                if (startParamVal > -1) {
                    // Step past the opening quote so the result excludes both quote characters.
                    startParamVal = startParamVal + 1;
                    int endParamVal = superParamHolder.indexOf("\"", startParamVal);

                    if (endParamVal > -1) {
                        subParam = superParamHolder.substring(startParamVal, endParamVal);
                    }
                }/* if */
            }/* if */
        }/* if */
        return subParam;
    }

    /**
     * Returns an enumeration of the parameter map keys.
     * 
     * @return Enumeration string constants.
     */
    public Enumeration<String> getParameterNames() {
        // The enumeration walks the map's key set view, not a snapshot of the names.
        return new Enumerate<String>(mMap.keySet());
    }

    /**
     * Returns an array of values of the parameter <i>aName</i>. Use this
     * method if you expect the parameter <i>aName</i> to contain several
     * values, such as a list-box.
     * 
     * @return String[] array of values, or <code>null</code> if
     *         <code>aName</code> was not found
     * 
     * @param aName
     *            The name of the parameter
     */
    public String[] getParameterValues(String aName) {
        // Returns the stored array itself, so changing its elements changes what later lookups on
        // this request return.
        String[] values = mMap.get(aName);
        if (values != null) {
            return values;
        } // if
        return null;
    }
}
