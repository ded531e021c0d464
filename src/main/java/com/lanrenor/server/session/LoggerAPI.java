package com.lanrenor.server.session;

/**
 * LoggerAPI is the view of a call that a logger receives with each activity
 * event.  It is built for one logger instance.
 */
public class LoggerAPI extends ComponentAPI
{

	/** Creates a new LoggerAPI for the given logger instance
	 * @param aData
	 * @param loggerInstanceName
	 */
	LoggerAPI( ControllerData aData, String loggerInstanceName )
	{
		mData = aData;
	}
}
