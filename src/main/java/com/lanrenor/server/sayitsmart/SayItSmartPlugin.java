package com.lanrenor.server.sayitsmart;

/**
 * Marker interface for Say It Smart plugins.
 */
public abstract interface SayItSmartPlugin
{
}
