package com.lanrenor.server.sayitsmart;

/**
 * The base/parent class for all Say It Smart plugin implementations.
 * This class provides some very basic methods that the implementing plugins can use.
 */
public abstract class SayItSmartBase
{
	/**
	 * Common strings that all Say It Smart plugins will use.
	 */
	public static final String[] DIGITS = {"zero", "one", "two", "three", "four",
										   "five", "six", "seven", "eight", "nine"};
	public static final String POINT = "point";
	public static final String NEGATIVE = "negative";
	public static final String SILENCE = "silence";

	/**
	 * validateArguments and createError both call this to get the plugin's display name, so if it
	 * throws, building an error message throws too.
	 */
	public abstract SayItSmartDisplay getDisplayInformation() throws SayItSmartException;

	/**
	 * @return The input and output relationships of the implementing
	 * plugin.
	 */
	public abstract SayItSmartDependency getFormatDependencies() throws SayItSmartException;

	/**
	 * Parents here are output formats and children are filesets; validateArguments looks up
	 * filesets by the chosen output format.
	 */
	public abstract SayItSmartDependency getFilesetDependencies() throws SayItSmartException;


	/**
	 * Converts the data into prompt files and transcripts.
	 */
	public abstract SayItSmartContent convertToFiles(Object data, String inputFormat,
	 								 String outputFormat, String fileset)
										throws SayItSmartException;

	/**
	 * This will convert the data that is passed in into a SayItSmartContent object that is filled in
	 * with all the information needed for making a TTS call.  This code calls the convertToFiles()
	 * method and then it transforms that data into TTS data.
	 */
	public SayItSmartContent convertToTTS(Object data, String inputFormat,
										  String outputFormat, String fileset)
											throws SayItSmartException
	{
		// convertToFiles runs before the null check, so a plugin that returns null makes this
		// method return null instead of an empty content.
		SayItSmartContent temp = convertToFiles(data, inputFormat, outputFormat, fileset);
		SayItSmartContent toReturn = new SayItSmartContent();

		if (temp == null)
		{
			return null;
		}

		String content = "";
		boolean containsSSML = false;

		int size = temp.size();

		for (int i=0; i<size; i++)
		{
			// If this is a pause, then finish any previous work (like TTS work), and then make this the pause.
			if (temp.isPause(i))
			{
				// Only create a tts object if we are actually converting text.
				if (content.compareTo("") != 0)
				{
					// Each transcript was appended with a trailing space, so the last character is
					// dropped; for example "one two " becomes "one two".
					toReturn.add(null, content.substring(0, content.length() - 1), containsSSML);
				}
				// Each pause stays in its position between two merged text runs, and the buffer
				// and SSML flag restart for the next run.
				toReturn.add(temp.getPauseLength(i));
				content = "";
				containsSSML = false;
			}
			else  // If this is text, add it to what we will later convert to a TTS request.
			{
				// Consecutive transcripts merge into one TTS chunk joined by single spaces, and
				// the whole chunk is flagged as SSML if any part contains SSML.
				content += temp.getTranscript(i) + " ";
				if (temp.containsSSML(i))
					containsSSML = true;
			}
		}

		// Only create a tts object if we are actually converting text.
		if (content.compareTo("") != 0)
		{
			// Flushes text that comes after the last pause, or all text when there were no pauses.
			toReturn.add(null, content.substring(0, content.length() - 1), containsSSML);
		}

		return toReturn;
	}

	public abstract String[] getFilesetContents(String fileset) throws SayItSmartException;

	/**
	 * Checks run in this order: data, input format, output format, fileset. The first failure
	 * throws. A plugin that defines no formats or filesets gets a "Plugin Error" message instead
	 * of a caller error.
	 */
	public void validateArguments(Object data, String inputFormat, String outputFormat, String fileset)
		throws SayItSmartException
	{
		// Make sure that the arguments were passed in correctly.
		if (data == null)
		{
			throw new SayItSmartException(this.createError("The input data cannot be null", null, null));
		}

		String name = this.getDisplayInformation().getTypeDisplayName();
		SayItSmartDependency formats = this.getFormatDependencies();
		String[] possibleInputFormats = formats.getParents();

		if (possibleInputFormats == null)
		{
			throw new SayItSmartException("Say It Smart Plugin Error - The Say It Smart Plugin \""
										   + name + "\" is incorrect. It defines no input "
										   + "formats (there must be at least 1).");
		}

		if (inputFormat == null)
		{
			throw new SayItSmartException(this.createError(
										   "The input format must be one of the following options: ",
										   possibleInputFormats, "The value entered was null."));
		}
		else if (!formats.parentExists(inputFormat))
		{
			throw new SayItSmartException(this.createError(
										   "The input format must be one of the following options: ",
										   possibleInputFormats, "The value entered was \""
										   + inputFormat + "\"."));
		}

		// The input format is known to exist at this point, so null here means that parent has no
		// children.
		String[] supportedOutputFormats = formats.getChildren(inputFormat);

		if (supportedOutputFormats == null)
		{
			throw new SayItSmartException("Say It Smart Plugin Error - The Say It Smart Plugin \""
										   + name + "\" is incorrect. It defines no output "
										   + "formats for the input format \"" + inputFormat
										   + "\". There must be at least 1 output format defined "
										   + "for each input format.");
		}

		if (outputFormat == null)
		{
			throw new SayItSmartException(this.createError(
										   "The output format must be one of the following options: ",
										   supportedOutputFormats, "The value entered was null."));
		}
		else if (!formats.childBelongsTo(inputFormat, outputFormat))
		{
			throw new SayItSmartException(this.createError("The output format \"" + outputFormat
										   + "\" is not dependent "
										   + "on the input format \"" + inputFormat
										   + "\". For this input format, only "
										   + "the following output formats are possible: ",
										   supportedOutputFormats, "."));
		}

		SayItSmartDependency filesets = this.getFilesetDependencies();
		// Returns null for an output format that is not a parent, so the null check below runs
		// before childBelongsTo could throw for a missing parent.
		String[] supportedFilesets = filesets.getChildren(outputFormat);

		if (supportedFilesets == null)
		{
			throw new SayItSmartException("Say It Smart Plugin Error - The Say It Smart Plugin \""
										   + name + "\" is incorrect. It defines no filesets "
										   + "for the output format \"" + outputFormat
										   + "\". There must be at least 1 fileset defined "
										   + "for each output format.");
		}

		if (fileset == null)
		{
			throw new SayItSmartException(this.createError(
										   "The fileset must be one of the following options: ",
										   supportedFilesets, "The value entered was null."));
		}
		else if (!filesets.childBelongsTo(outputFormat, fileset))
		{
			throw new SayItSmartException(this.createError(
										   "The fileset must be one of the following options: ",
										   supportedFilesets, "The value entered was \""
										   + fileset + "\"."));
		}
	}

	/**
	 * Options are listed with quotes: {"a","b","c"} gives "a", "b", and "c". A single option gives
	 * "a". Callers only pass arrays from getParents or getChildren, which are never empty.
	 */
	protected String createError(String header, String[] options, String footer) throws SayItSmartException
	{
		String toReturn = "SayItSmart Error - " + this.getDisplayInformation().getTypeDisplayName() + ": ";

		if (header != null)
			toReturn += header;

		if (options != null)
		{
			if (options.length == 1)
			{
				toReturn += ("\"" + options[0] + "\".");
			}
			else
			{
				int i;

				for (i=0; i<options.length-1; i++)
					toReturn += ("\"" + options[i] + "\", ");

				toReturn += ("and \"" + options[i] + "\".");
			}
		}

		if (footer != null)
			toReturn += footer;

		return toReturn;
	}
}
