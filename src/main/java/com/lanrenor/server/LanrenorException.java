package com.lanrenor.server;

/**
 * Checked base exception for the server. The constructors that take a loggable flag build the same
 * message and cause as the matching constructors without it.
 */
public class LanrenorException extends Exception
{
    private static final long serialVersionUID = -7392103459736845432L;

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException()
    {
        super();
    }

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(String message)
    {
        super(message);
    }

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(Throwable cause)
    {
        // The message is the empty string here, whereas super(cause) at the other cause-only
        // constructor sets it to cause.toString().
        super("",cause);
    }

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(String message, boolean loggable) {
    	super(message);
    }
    
    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(String message, Throwable cause, boolean loggable)
    {
        super(message, cause);
    }

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(Throwable cause, boolean loggable)
    {
        super(cause);
    }

    /**
     * constructor for the LanrenorException
     */
    public LanrenorException(boolean loggable)
    {
        super();
    }

    /**
     * returns the root cause of the exception
     */
    public Throwable getRootCause() {
        // Returns only the direct cause, not the deepest one in a chain, and null when none was
        // given.
        return super.getCause();
    }
}
