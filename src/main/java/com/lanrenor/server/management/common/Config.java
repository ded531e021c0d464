package com.lanrenor.server.management.common;

import javax.servlet.ServletContext;

/**
 * Static holder giving access to the servlet context and its attributes.
 */
public final class Config
{
    /**
     * Null until init runs; getServletContext returns whatever was last passed to init, including
     * null.
     */
    private static ServletContext servletContext = null;
    
    private Config()
    {
        // cannot instantiate this class
    }
    
    public static void  init(ServletContext context)
    {
        servletContext = context;
    }
    
    public static ServletContext getServletContext()
    {
        return servletContext;
    }
}
