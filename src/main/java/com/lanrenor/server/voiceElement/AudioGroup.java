package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/**
 * A set of audio files played when the caller interacts with a voice element.
 */
public class AudioGroup implements Serializable {
  /**
   * Serialized audio groups stay readable across builds only while this value stays the same.
   */
  static final long serialVersionUID = -4330310191718294168L;

  /**
   * Category for a standard initial audio group containing audio to be played upon
   * entry into the voice element.
   */
  public static final int INITIAL = 1;
  /**
   * Category for a standard NoMatch audio group containing audio to be played each time the user enters invalid data.
   */
  public static final int NOMATCH = 2;
  /**
   * Category for a standard NoInput audio group containing audio to be played each time the user doesn't provide input within 
   * a certain timeout value.
   */
  public static final int NOINPUT = 3;
  /**
   * Category for a standard Help audio group containing audio to be played when the caller says "help".
   */
  public static final int HELP = 4;
  /**
   * Category for a standard Done audio group containing audio to be played when the voice element is exiting.
   */
  public static final int DONE = 5;

  /**
   * Value indicating that more than one of this type may be defined.
   */
  public static final boolean REPEATABLE = false;
  /**
   * Value indicating that this allows only one of this type to be defined.
   */
  public static final boolean SINGLE = true;
  /**
   * Value indicating that this is required.
   */
  public static final boolean REQUIRED = true;
  /**
   * Value indicating that this is optional.
   */
  public static final boolean OPTIONAL = false;
  
  /**
   * The audio group name that is used to uniquely identify the audio group.
   */
  private String name;
  /**
   * The audio group display name.
   */
  private String displayName;
  /**
   * A short description about the audio group.
   */
  private String description;
  /**
   * A boolean indicating whether this audio group is required (true) or optional (false). 
   */
  private boolean required;
  /**
   * A boolean indicating whether only one audio group of this name is allowed (true). 
   */
  private boolean single;

  /**
   * Null until setDependencies is called. The setter and getter store and return the same array
   * reference, so later changes to that array are visible here.
   */
  private Dependency[] dependencies;

  /**
   * Default is true when created.
   */
  private boolean active = true;

  /**
   * Creates a new audio group. 
   * 
   * @param standardAudioGroupType the type of audio group--INITIAL, NOMATCH, etc.
   * @throws ElementException    if the standard type is not recognized.
   */
  public AudioGroup(int standardAudioGroupType) throws ElementException {
    // Each standard type gets a fixed name, display name, description and flags. Only INITIAL is
    // required, and NOMATCH, NOINPUT and HELP may repeat. Any value outside 1 to 5 throws.
    switch (standardAudioGroupType) {
      case INITIAL:
        initAudioGroup("initial_audio_group", "Initial", "This audio group will be played on entry into the voice element.", REQUIRED, SINGLE);
        break;
      case NOMATCH:
        initAudioGroup("nomatch_audio_group", "NoMatch", "This audio group will be played when the caller enters invalid data.", OPTIONAL, REPEATABLE);
        break;
      case NOINPUT:
        initAudioGroup("noinput_audio_group", "NoInput", "This audio group will be played when the caller does not respond to the prompt to enter data.", OPTIONAL, REPEATABLE);
        break;
      case HELP:
        initAudioGroup("help_audio_group", "Help", "This audio group will be played when the caller says 'help'.", OPTIONAL, REPEATABLE);
        break;
      case DONE:
        initAudioGroup("done_audio_group", "Done", "This audio group will be played when the caller enters valid data and the voice element is about to exit.", OPTIONAL, SINGLE);
        break;
      default:
        throw new ElementException("The standard audio group type specified was not recognized.");
    }
  }

  /**
   * Creates a new audio group. 
   * 
   * @param name the audio group name.
   * @param displayName the audio group display name.
   * @param description the description.
   * @param required true means required, false optional.
   * @param single true means only one audio group of this type may exist, false means more than one may.
   */
  public AudioGroup(String name, String displayName, String description, boolean required, boolean single) {
    try {
      initAudioGroup(name, displayName, description, required, single);
    }
    catch (ElementException ee) {
    }
  }
  
  
  /**
   * name and displayName must be non-null and non-empty; a blank string such as " " passes.
   * description may be null or empty.
   */
  private void initAudioGroup(String name, String displayName, String description, boolean required, boolean single) throws ElementException {
    if ((name == null) || name.compareTo("") == 0) {
      throw new ElementException("An element audio group cannot have a null or empty real name.");
    }
    if ((displayName == null) || displayName.compareTo("") == 0) {
      throw new ElementException("An element audio group cannot have a null or empty display name.");
    }

    // Fields are set only after both checks pass, so a rejected call changes none of them.
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.required = required;
    this.single = single;
  }

  /**
   * Returns the audio group name. This is just an alias for the getRealName() method.
   * 
   * @return the audio group name.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the audio group name that is used to uniquely identify the audio group.
   * 
   * @return the audio group name.
   */
  public String getRealName() {
    // Returns the same field as getName.
    return name;
  }
  
  /**
   * Returns the audio group display name.
   * 
   * @return the audio group display name.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Returns the audio group description.
   * 
   * @return the audio group description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns whether this group is required.
   * 
   * @return true if required, false if optional.
   */
  public boolean isRequired() {
    return required;
  }

  /**
   * Returns whether only one of this audio group is allowed.
   * 
   * @return true if only one allowed, false if more than one may be created.
   */
  public boolean isSingle() {
    return single;
  }
  
  /**
   * @return the dependencies.
   */
  public Dependency[] getDependencies() {
    return dependencies;
  }

  /**
   * @param dependencies the dependencies to set.
   */
  public void setDependencies(Dependency[] dependencies) {
    this.dependencies = dependencies;
  }
  
  /**
   * Returns whether the audio group is active.
   * 
   * @return boolean indicating whether the audio group is active.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Sets whether the audio group is active.
   * 
   * @param active boolean indicating whether the audio group 
   * is active.
   */
  public void setActive(boolean active) {
    // A new audio group starts active; this is the only place that changes it.
    this.active = active;
  }
}
