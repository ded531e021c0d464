package com.lanrenor.server.session;

import java.util.HashMap;

/**
 * LoggerAPI is the view of a call that a logger receives with each activity
 * event.  It is built for one logger instance, and the logger scratch data it
 * reaches belongs to that instance only.
 */
public class LoggerAPI extends ComponentAPI
{

	/** The name of the logger instance this API was built for. */
	private String mLoggerInstanceName;

	/** Creates a new LoggerAPI for the given logger instance
	 * @param aData
	 * @param loggerInstanceName
	 */
	LoggerAPI( ControllerData aData, String loggerInstanceName )
	{
		mData = aData;
		mLoggerInstanceName = loggerInstanceName;
	}

	/*-------------------------Logger scratch data methods---------------------------*/

	/**
	 * Returns the logger scratch data stored under the given name for this
	 * logger instance, or <code>null</code> if there is none.
	 *
	 * @param variableName
	 * @return
	 */
	public Object getLoggerScratchData( String variableName )
	{
		return mData.getLoggerScratchData( mLoggerInstanceName, variableName );
	}

	/**
	 * Returns all the logger scratch data of this logger instance.
	 *
	 * @return
	 */
	public HashMap<String, Object> getAllLoggerScratchData()
	{
		return mData.getAllLoggerScratchData( mLoggerInstanceName );
	}

	/**
	 * Stores logger scratch data for this logger instance.  It lasts for the
	 * entire call.  A <code>null</code> value removes the variable.
	 *
	 * @param variableName
	 * @param variableValue
	 */
	public void setLoggerScratchData( String variableName, Object variableValue )
	{
		mData.setLoggerScratchData( mLoggerInstanceName, variableName, variableValue );
	}

	/**
	 * Removes the logger scratch data stored under the given name for this
	 * logger instance.
	 *
	 * @param variableName
	 */
	public void removeLoggerScratchData( String variableName )
	{
		mData.removeLoggerScratchData( mLoggerInstanceName, variableName );
	}

	/**
	 * Removes all the logger scratch data of this logger instance.
	 */
	public void removeAllLoggerScratchData()
	{
		mData.removeAllLoggerScratchData( mLoggerInstanceName );
	}
}
