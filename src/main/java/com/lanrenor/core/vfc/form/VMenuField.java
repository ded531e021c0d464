package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.IfCondition;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.VoiceInput;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;

/** The VMenuField Class abstracts a menu field made of several choices.
 */
public abstract class VMenuField extends VField {

	/* Data Members ***************************************************************************/
	protected ArrayList choices = new ArrayList(); // An ArrayList of menu choices
	protected int ifGroupingIndex = -1; // The index in the todo list of the if grouping added by addVXML

	/** This class represents a single choice in the menu, and associates a VoiceInput with the
	 * audio to play and the actions to perform when the choice is selected.
	 */
	protected static class Choice {
		/**
		 * Null means the choice adds no actions. If both this and play are null, the choice still
		 * gets an option element but no entry in the if grouping.
		 */
		public VAction actions = null; // The actions to be done with the choice
		public VoiceInput inputType = null; // What type of input (and filters) the user must give to select the choice
		public VAudio play = null; // What the browser should play when the user selects the menu choice

		/** Constructor for the Choice class. This class is used by the VMenuField class to
		 * describe the menu choices.
		 * <br><br>
		 * @param input The VoiceInput object which specifies what input must be GIVEN by the user
		 * to trigger the actions of this choice. This object is also used to automatically create
		 * the items of this menu field.
		 * <br><br>
		 * @param play The VAudio object which is played if the user selects this menu choice. If
		 * null nothing will be played.
		 * <br><br>
		 * @param actions The VAction object which specifies what the browser must do if this menu
		 * choice is selected by the user.
		 */
		public Choice (VoiceInput input, VAudio play, VAction actions) {
			// No checks are made here; setChoice is the place that rejects a null input.
			this.inputType = input;
			this.play = play;
			this.actions = actions;
		}
	}

	/* Constructors ***************************************************************************/

	/** This method is used to create a new instance of a VMenuField object. This method is used
	 * rather then creating the object with a regular contructor because it gets the proper
	 * VMenuField derived object from the current active browser module.
	 * <br><br>
	 * @param voicePreference A VPreference object that must be passed to all of the VFC objects.
	 * <br><br>
	 * @param fieldName A String providing the field name.
	 * <br><br>
	 * @param to Set to the timeout value in seconds.
	 * <br><br>
	 * @return Returns the new VMenuField.
	 */
	public static VMenuField getNew(VPreference voicePreference, String fieldName, int to) throws VException {
		// The plugin's VMenuField serves only as a factory: its create builds the field that is
		// returned.
		return getPluginVMenuField(voicePreference.getBrowserType()).create(voicePreference, fieldName, to);
	}

	/**
	 * Static method used to get the appropriate VMenuField subclass based on the browser type.
	 * @param BrowserType The browserType requested, the proper browser must have already
	 * registered with this class.
	 */
	public static VMenuField getPluginVMenuField(String BrowserType) {
		// Looks the plugin up by the browser type string from the preference.
		return PluginManager.getInstance().getPlugin(BrowserType).getVMenuField();
	}

	/**
	 * Extended class method to create its subclass.
	 * @param voicePreference
	 * @param fieldName
	 * @param to
	 * @return
	 */
	public abstract VMenuField create(VPreference voicePreference, String fieldName, int to) throws VException;

	/**
	 * Leaves the preference unset, no choices and ifGroupingIndex at -1. An instance built this
	 * way is only usable for calling create.
	 */
	public VMenuField() { }
	
	/**
	 * Protected constructor, used by the getNew method to actually create a new instance of this
	 * object. This constructor is called by the VMenuField derived object, to set the protected
	 * pointers.
	 * <br><br>   
	 * @param voicePreference A VPreference object that must be passed to all of the VFC objects.
	 * <br><br>
	 * @param fieldName A String providing the field name.
	 * <br><br>
	 * @param to Set to the timeout value in seconds.
	 */
	protected VMenuField (VPreference voicePreference, String fieldName, int to) throws VException {
		super(voicePreference, fieldName, to);
	
		this.voicePreference = voicePreference;

		// The menu field itself is not submitted
		super.submitThis = false;	
		super.outsideSubmit = false;	
	}

	/* Public Methods *************************************************************************/

	/** This method is used to add a menu choice to the menu field. By using this method a menu choice 
	 * can be added to the field as well as any code that goes along with that menu choice. If a
	 * choice with the same input already exists, it is replaced by the new one.
	 * <br><br>
	 * @param input The VoiceInput object which specifies what input must be GIVEN by the user
	 * to trigger the actions of this choice. This object is also used to automatically create
	 * the items of this menu field. If null a VException is thrown.
	 * <br><br>
	 * @param play The VAudio object which is played if the user selects this menu choice. If
	 * null nothing will be played.
	 * <br><br>
	 * @param actions The VAction object which specifies what the browser must do if this menu
	 * choice is selected by the user.
	 */
	public void setChoice(VoiceInput input, VAudio play, VAction actions) throws VException {
		// Check args
		if(input == null)
			throw new VException("A menu choice must have a VoiceInput object passed to it.");

		// Only 1 choice per input, so delete the old one if it was there
		deleteChoice(input);

		// A replaced choice is removed and then appended, so it moves to the end. With choices A,
		// B, C, resetting A gives B, C, A, and the options are emitted in that order.
		this.choices.add(new Choice(input, play, actions));
	}

	/** This method deletes a choice that was in the menu.
	 * <br><br>
	 * @param input The VoiceInput object which specifies what input must be GIVEN by the user
	 * to trigger the actions of this choice. If null no action will be performed.
	 */
	public void deleteChoice(VoiceInput input) throws VException {
		// Check args
		if(input == null)
			return;

		int numChoices = this.choices.size();
		for(int a=0; a<numChoices; a++) {
			// Inputs are matched with isSameInput, not equals. Only the first match is removed,
			// which is enough because setChoice keeps at most one choice per input.
			if(input.isSameInput( ((Choice)this.choices.get(a)).inputType ) ) {
				this.choices.remove(a);
				// Returning straight after remove also keeps the loop from reading past the now
				// shorter list.
				return;
			}
		}
	}

	/** This method deletes all choices that were in the menu.
	 */
	public void deleteAllChoices() {
		this.choices.clear();
	}

	/**
	 * Builds the menu field element and appends it to the given element.
	 * <br><br>
	 * @param topElement The DOM element that must be appended to
	 * @exception VException this is thrown if an error occurs
	 */
	public void addVXML(Element topElement) throws VException {
		// Check args
		if(topElement == null)
			throw new VException("The element passed to the addVXML method is null!");

		// Create the element
		Element element = createElement();
		setProprietaryAttributes(element);

		// Assemble the header roles and properties
		assembleHeaders(element);

		// Assemble every menu choice for this field
		VIfGroup myIf = VIfGroup.getNew(this.voicePreference);
		int numChoices = choices.size();
		for(int a=0; a<numChoices; a++) {
			Choice theChoice = (Choice)this.choices.get(a);
			// Each choice gets its option element and its if condition in list order.
			addOptionElement(element ,theChoice, theChoice.inputType, myIf);
		}
		// With a grammar set, addOptionElement writes no option elements. Only this extra action,
		// added with a null condition after every choice, is appended.
		if(grammar != null) {
			VAction updateVoiceFb = VAction.getNew(this.voicePreference, 6, getCompleteFormItemName());
			updateVoiceFb.add(19, 0);
			myIf.add(null,updateVoiceFb);
		}

		// Delete the if grouping added by a previous call
		if(this.ifGroupingIndex != -1) {
			// ArrayList.remove(int) removes by position, so the stored index must still point at
			// the grouping added by the last call.
			this.todo.remove(this.ifGroupingIndex);
		}

		// Add the if grouping at the end of the todo list, remembering its index
		this.ifGroupingIndex = this.todo.size();
		this.add(myIf);

		// Assemble the filled
		assembleFilled(element);

		// Add the field element
		topElement.addContent(element);
	}

	// Builds an option element and adds it to the field, and adds the choice's audio and
	// actions to the if grouping.
	protected void addOptionElement(Element element, Choice theChoice, VoiceInput inputType, VIfGroup myIf) throws VException {
		// Create the choice element
		String optionVal = null;
		int typeOfInput = inputType.getType();
		// An explicit option value wins. Otherwise type 2 uses the keyword and every other type
		// uses the DTMF sequence.
		optionVal = inputType.getOptionValue();

		if(optionVal == null) {
			if(typeOfInput == 2) {
				optionVal = theChoice.inputType.getKeyword();
			}
			else {
				optionVal = theChoice.inputType.getDtmfSequence();
			}
		}

		if(theChoice.play != null || theChoice.actions != null) {
			// The condition tests the same optionVal that the option element returns as its value,
			// so the two stay in step.
			IfCondition myCondition = new IfCondition(getCompleteFormItemName(), 1, 4, optionVal, true);
			myIf.add(myCondition, theChoice.play, theChoice.actions);
		}

		if(this.grammar == null) {
			Element optionElem = new Element("option");
			optionElem.setAttribute("value", optionVal);

			// Set the DTMF attribute if dtmf is possible
			if(typeOfInput == 1 || typeOfInput == 3) {
				optionElem.setAttribute("dtmf", theChoice.inputType.getDtmfSequence());
			}
	
			// Add the dtmf speakable equivilent
			if(typeOfInput == 1) {
				String dtmfSeq = theChoice.inputType.getDtmfSequence();
				optionElem.addContent(convertToString(dtmfSeq));
			}
	
			// Add the keyword, if it exists
			if( (typeOfInput == 2) || (typeOfInput == 3) ) {
				optionElem.addContent(theChoice.inputType.getKeyword());
				
				// Add the accept attribute, if its included
				if(inputType.getOptionAccept() != null) {
					optionElem.setAttribute("accept", inputType.getOptionAccept());
				}
			}

			// Add the option element to the field
			element.addContent(optionElem);
		}
	}

	//*************************************************************************
	// This handles the dtmf and translates any special characters, such as *
	//*************************************************************************
	private String convertToString(String dtmf) {
		// Replaces every '*' with "star" and every '#' with "pound", one at a time, recursing
		// while any remain. For example, "1*#*" becomes "1starpoundstar". A null dtmf throws at
		// the first indexOf.
		if(dtmf.indexOf('*') > -1) {
            int position = dtmf.indexOf('*');
            dtmf = dtmf.substring(0, position) + "star" + dtmf.substring(position + 1);
            if(dtmf.indexOf('*') > -1) 
                dtmf = convertToString(dtmf);
        }
        if(dtmf.indexOf('#') > -1) {
            int position = dtmf.indexOf('#');
            dtmf = dtmf.substring(0, position) + "pound" + dtmf.substring(position + 1);
            if(dtmf.indexOf('#') > -1) 
                dtmf = convertToString(dtmf);
        }
        
		return dtmf;
	}


	// Sets the dtmf attribute of an option element from the choice's dtmf sequence
	protected void setOptionDtmfAttribute(Element element, Choice theChoice) {
		element.setAttribute("dtmf", theChoice.inputType.getDtmfSequence());
	}

	// Adds the keyword as text in the option element
	protected void addKeywordToOption(Element element, String keyWord) throws VException {
		element.addContent(keyWord);
	}

	// Converts a digit character to its word; anything else becomes "zero"
	protected String numberToWord(char number) {
		if(number == '1') {
			return "one";
		}
		if(number == '2') {
			return "two";
		}
		if(number == '3') {
			return "three";
		}
		if(number == '4') {
			return "four";
		}
		if(number == '5') {
			return "five";
		}
		if(number == '6') {
			return "six";
		}
		if(number == '7') {
			return "seven";
		}
		if(number == '8') {
			return "eight";
		}
		if(number == '9') {
			return "nine";
		}
		// '0' and any character that is not a digit both give "zero".
		return "zero";
	}
}
