package com.lanrenor.server.voiceElement;

/**
 * ExitState.java
 */
public class ExitState {
    /** Done */
    public static final int DONE = 1;

    /**
     * Max_nomatch
     */
    public static final int MAX_NOMATCH = 2;

    /**
     * Max_noinput
     */
    public static final int MAX_NOINPUT = 3;

    /**
     * Max_disconfirmed
     */
    public static final int MAX_DISCONFIRMED = 4;

    /** The real name of the exit state */
    private String realName;

    /** The name to be displayed of the exit state */
    private String displayName;

    /** This exit state's description */
    private String description;

    /** The exit state dependencies array. */
    private Dependency[] dependencies;

    /** The activity of this exit state. */
    private boolean active = true;

    /**
     * Creates a pre-defined ExitState object.
     * 
     * @param standardExitStateType - The ExitState type of one of the
     * pre-defined exit states
     * @exception ElementException - when the standard exit state type is not
     * recognized
     *  
     */
    public ExitState(int standardExitStateType) throws ElementException {
        // Call init with the pre-defined values based on the
        // standard exit state type
        switch (standardExitStateType) {
            // The standard exit states use the same text for real name and display name, for
            // example "done" and "done".
            case DONE:
                initExitState("done", "done", "This exit " +
                    "state will be returned when the voice element has " +
                    "completed successfully.");
                break;

            case MAX_NOMATCH:
                initExitState("max_nomatch", "max_nomatch",
                    "This exit " +
                    "state will be returned when the caller has entered " +
                    "invalid data the maximum number of times.");
                break;

            case MAX_NOINPUT:
                initExitState("max_noinput", "max_noinput",
                    "This exit " +
                    "state will be returned when the voice element has " +
                    "received no response the maximum number of times.");
                break;
                
            case MAX_DISCONFIRMED:
                initExitState("max_disconfirmed", "max_disconfirmed",
                    "This exit " +
                    "state will be returned when the caller has disconfirmed " +
                    "the maximum number of times.");
                break;

            // Unrecognised types throw instead of creating an exit state without names.
            default :
                throw new ElementException("The standard exit state type " +
                    "specified was not recognized.");
        } //end switch (standardExitStateType)

    }// ExitState(int standardExitStateType)

    /**
     * Constructor -- This constructor creates an instance of this ExitState
     * object from the data provided by the arguments.
     * 
     * @param realName <code>String</code> parameter, represents the
     * real name of the exit state
     * @param displayName <code>String</code> parameter, represents the
     * displayName of the exit state.
     * @param description <code>String</code> parameter
     * 
     *  
     */
    public ExitState(String realName, String displayName, String description) {
        // Invalid names are swallowed here, so the object is created with realName, displayName
        // and description all null while active stays true.
        try {
            initExitState(realName, displayName, description);
        } //end try
        
        // Invalid names are ignored and leave the object uninitialized.
        catch (ElementException ignore) {}

    }// ExitState(String realName, String displayName, String description)

    /**
     * This initializes the ExitState with the real name, display Name, and
     * description
     * 
     * @param realName <code>String</code> parameter, represents the real name 
     * of the exit state
     * @param displayName <code>String</code> parameter, represents the display
     * name of the exit state.
     * @param description <code>String</code> parameter, represents the
     * description of the exit state.
     *  
     */
    private void initExitState(String realName, String displayName,
        String description) throws ElementException {
        // Null checks.
        // -- realName
        if (realName == null || realName.compareTo("") == 0) {
            // realName is checked before displayName, so when both are invalid only the real name
            // message is raised.
            throw new ElementException("The real name of the exit state " +
                "cannot be null or empty string.");
        } 

        // -- displayName
        else if (displayName == null || displayName.compareTo("") == 0) {
            throw new ElementException("The display name of the exit state " +
                "cannot be null or empty string.");

        } else { //if no null exceptions are thrown, set the values
            // Fields are assigned only after both checks pass, so a failed call never leaves a
            // partial update.
            this.realName = realName;
            this.displayName = displayName;
            this.description = description;
        }
        
    }//end initExitState(String realName, String displayName, 
     //                  String description)

    /**
     * This method returns the real name of the exit state
     * 
     * @return name
     */
    public String getName() {
        // Returns the same field as getRealName().
        return realName;
    }

    /**
     * This method returns the real name of the exit state
     * 
     * @return name
     */
    public String getRealName() {
        return realName;
    }

    /**
     * This method returns the display name of the exit state
     * 
     * @return name
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * This method returns the description of the exit state
     * 
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * This method returns the exit state dependencies.
     * 
     * @return Dependency  
     */
    public Dependency[] getDependencies() {
        // Null until setDependencies is called. The stored array is returned itself, so changes a
        // caller makes through it are seen by this exit state.
        return dependencies;
    }

    /**
     * This method sets the exit state dependencies.
     *  
     */
    public void setDependencies(Dependency[] d) {
        // The caller's array is kept by reference, not copied.
        dependencies=d;
    }
    /**
     * This method returns whether the exit state is active.
     * 
     * @return boolean value.
     *  
     */
    public boolean isActive() {
        // New exit states start active.
        return active;
    }

    /**
     * This method sets whether the exit state is active.
     * 
     * @param active boolean value.
     *  
     */
    public void setActive(boolean active) {
        this.active = active;
    }

} //end ExitState
