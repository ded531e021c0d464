package com.lanrenor.server.sayitsmart;

import java.util.ArrayList;

/**
 * The SayItSmartContent class will store the values for everything a Say It Smart implementation returns.
 * This class actually stores prompt files, prompt pause lengths, and TTS values.
 *
 * @see SayItSmartDisplay
 * @see SayItSmartDependency
 */
public class SayItSmartContent
{
	/**
	 * A chunk is either a pause (filename and transcript null, containsSSML false) or a prompt
	 * (pauseLength -1).
	 */
	private class Chunk
	{
		public boolean isPause = false;
		public int pauseLength = -1;
		public String filename = null;
		public String transcript = null;
		public boolean containsSSML = false;

		public Chunk(boolean isPause, int pauseLength, String filename, String transcript, boolean containsSSML)
		{
			this.isPause = isPause;
			this.pauseLength = pauseLength;
			this.filename = filename;
			this.transcript = transcript;
			this.containsSSML = containsSSML;
		}
	}

	/**
	 * insert(int, SayItSmartContent) hands these same Chunk objects to another content, so the
	 * setters on one container change the chunk seen by the other.
	 */
	private Chunk getChunk(int index)
	{
		return (Chunk)content.get(index);
	}

	private void add(Chunk toAdd)
	{
		content.add(toAdd);
	}

	/**
	 * A raw list holding only Chunk objects; every accessor casts its elements to Chunk.
	 */
	private ArrayList content = new ArrayList();


	/**
	 * Constructs an empty SayItSmartContent with no data at all.  Use the add methods/insert methods to add
	 * prompts/pausetimes to this prompt instance.
	 *
	 * @see #add(String, String)
	 * @see #add(int)
	 * @see #insert(int, String, String)
	 * @see #insert(int, int)
	 */
	public SayItSmartContent()
	{
	}

	/**
	 * Constructs a SayItSmartContent with a prompt with the given filename and transcript.  Creates this
	 * prompt and just adds it to the end of "this" one's list of prompt chunks.
	 *
	 * @param filename The filename of a prompt chunk.
	 * @param transcript The transcript of a prompt chunk.
	 */
	public SayItSmartContent(String filename, String transcript)
	{
		// Inserting at size() appends; the list is empty here, so this is index 0.
		this.insert(this.content.size(), filename, transcript, false);
	}

	/**
	 * Constructs a SayItSmartContent with an SSML marked-up-prompt with the given filename and transcript.  Creates this
	 * prompt and just adds it to the end of "this" one's list of prompt chunks.
	 *
	 * @param filename The filename of a prompt chunk.
	 * @param transcript The transcript of a prompt chunk.
	 * @param containsSSML Whether the prompt is an SSML-marked-up prompt.
	 */
	public SayItSmartContent(String filename, String transcript, boolean containsSSML)
	{
		this.insert(this.content.size(), filename, transcript, containsSSML);
	}

	/**
	 * Constructs a SayItSmartContent with a pause in the prompt with the given pauseLength.  Creates this
	 * pause and just adds it to the end of "this" one's list of prompt chunks.
	 *
	 * @param pauseLength The amount of time in milliseconds that the pause should last.
	 */
	public SayItSmartContent(int pauseLength)
	{
		this.insert(this.content.size(), pauseLength);
	}

	/**
	 * Constructs a SayItSmartContent holding the chunks of the given SayItSmartContent.
	 * The chunks themselves are shared, not copied.
	 *
	 * @param content The SayItSmartContent whose chunks are added to the SayItSmartContent that is being created
	 * from this constructor.
	 */
	public SayItSmartContent(SayItSmartContent content)
	{
		this.insert(this.content.size(), content);
	}

	/**
	 * Adds a non-markedup prompt to the end of this prompt.
	 *
	 * @see #add(String, String, boolean)
	 *
	 * @param filename The filename of a prompt chunk.
	 * @param transcript The transcript of a prompt chunk.
	 */
	public void add(String filename, String transcript)
	{
		this.add(filename, transcript, false);
	}


	/**
	 * Adds an SSML-markedup prompt to the end of this prompt.
	 *
	 * @param filename The filename of a prompt chunk.
	 * @param transcript The transcript of a prompt chunk.
	 * @param containsSSML Whether the prompt is an SSML-marked-up prompt.
	 */
	public void add(String filename, String transcript, boolean containsSSML)
	{
		this.insert(this.content.size(), filename, transcript, containsSSML);
	}

	/**
	 * Adds a pause to the end of this prompt.
	 *
	 * @param pauseLength The length of time in milliseconds that the pause should last.
	 */
	public void add(int pauseLength)
	{
		this.insert(this.content.size(), pauseLength);
	}

	/**
	 * Adds the chunks of the given SayItSmartContent to the end of this SayItSmartContent.  The chunks
	 * are shared with the given content, not copied.
	 *
	 * @param toAdd The SayItSmartContent that is being added to the end of "this" one.
	 */
	public void add(SayItSmartContent toAdd)
	{
		this.insert(this.content.size(), toAdd);
	}

	/**
	 * Inserts a non-markedup prompt at the given index into this list of prompts and pauses.
	 *
	 * @see #insert(int, String, String, boolean)
	 *
	 * @param index The index of the point in this prompt's list where the new prompt should be inserted.
	 * This index determines what gets bumped down when a new prompt is added into this one - all prompts are
	 * shifted down one index position starting at this index.
	 * @param filename The filename of a prompt chunk being added.
	 * @param transcript The transcript of a prompt chunk being added.
	 */
	public void insert(int index, String filename, String transcript)
	{
		this.insert(index, filename, transcript, false);
	}

	/**
	 * Inserts an SSML-marked-up prompt at the given index into this list of prompts and pauses.
	 *
	 * @param index The index of the point in this prompt's list where the new prompt should be inserted.
	 * This index determines what gets bumped down when a new prompt is added into this one - all prompts are
	 * shifted down one index position starting at this index.
	 * @param filename The filename of a prompt chunk being added.
	 * @param transcript The transcript of a prompt chunk being added.
	 * @param containsSSML Whether the prompt is an SSML-marked-up prompt.
	 */
	public void insert(int index, String filename, String transcript, boolean containsSSML)
	{
		// The index must be between 0 and size() inclusive, or ArrayList.add throws
		// IndexOutOfBoundsException.
		this.content.add(index, new Chunk(false, -1, filename, transcript, containsSSML));
	}

	/**
	 * Inserts a pause at the given index into this list of prompts and pauses.
	 *
	 * @param index The index of the point in this prompt's list where the new pause should be inserted.
	 * This index determines what gets bumped down when a new pause is added into this one - all prompts are
	 * shifted down one index position starting at this index.
	 * @param pauseLength The amount of time in milliseconds that the pause should last.
	 */
	public void insert(int index, int pauseLength)
	{
		// The pause length is not checked, so zero or negative values are stored as given.
		this.content.add(index, new Chunk(true, pauseLength, null, null, false));
	}

	/**
	 * Inserts the chunks of the given SayItSmartContent at the given index into this prompt.  The chunks
	 * are shared with the given content, not copied.
	 *
	 * @param index The index of the point in this prompt's list where the new SayItSmartContent should be inserted.
	 * This index determines what gets bumped down when a new SayItSmartContent is added into this one - all prompts are
	 * shifted down one index position starting at this index.
	 * @param toAdd The SayItSmartContent whose chunks are inserted into "this" one.
	 */
	public void insert(int index, SayItSmartContent toAdd)
	{
		// Chunks keep their order at index, index+1, and so on; inserting [a,b] at 1 into [x,y]
		// gives [x,a,b,y].
		int size = toAdd.size();

		for (int i=0; i<size; i++)
		{
			this.content.add(index + i, toAdd.getChunk(i));
		}
	}

	/**
	 * Returns all of the filenames contained in this SayItSmartContent object.
	 * These filenames correspond one-to-one with the transcripts in
	 * the returned array of transcripts from {@link #getTranscripts()}.
	 * @return A String array of all the filenames contained within this object.
	 * <p>
	 * <b>This could contain nulls indicating pauses, so make sure some code handles nulls in the array if called this method.</b>
	 * @see #add(String, String, boolean)
	 */
	public String[] getFilenames()
	{
		// The returned arrays line up with chunk indices, so pause slots stay null and the i-th
		// entry always belongs to chunk i.
		int size = this.content.size();
		String[] toReturn = new String[size];

		for (int i=0; i<size; i++)
		{
			Chunk temp = (Chunk)this.content.get(i);

			if (!temp.isPause)
			{
				toReturn[i] = temp.filename;
			}
		}

		return toReturn;
	}

	/**
	 * Returns all of the transcripts contained in this SayItSmartContent object.
	 * These transcripts correspond one-to-one with the filenames in
	 * the returned array of filenames from {@link #getFilenames()}.
	 * @return A String array of all the transcripts contained within this object,
	 * built from those that were added to this object.
	 * <p>
	 * <b>This could contain nulls indicating pauses, so make sure some code handles nulls in the array if called this method.</b>
	 * @see #add(String, String, boolean)
	 */
	public String[] getTranscripts()
	{
		int size = this.content.size();
		String[] toReturn = new String[size];

		for (int i=0; i<size; i++)
		{
			Chunk temp = (Chunk)this.content.get(i);

			if (!temp.isPause)
			{
				toReturn[i] = temp.transcript;
			}
		}

		return toReturn;
	}

	/**
	 * Returns all of the booleans indicating whether each item from {@link #getTranscripts()}
	 * contains SSML.  These correspond one to one with the output of {@link #getTranscripts()}
	 *
	 * @return A boolean array of the containsSSML flags of this
	 * SayItSmartContent object relative to the results of {@link #getTranscripts()}
	 * <p>
	 * <b>Pauses are reported as false.</b>
	 * @see #getTranscripts()
	 */
	public boolean[] getContainsSSML()
	{
		int size = this.content.size();
		// Pause slots keep the array default of false.
		boolean[] toReturn = new boolean[size];

		for (int i=0; i<size; i++)
		{
			Chunk temp = (Chunk)this.content.get(i);

			if (!temp.isPause)
			{
				toReturn[i] = temp.containsSSML;
			}
		}

		return toReturn;
	}

	/**
	 * @return The number of prompt and pause chunks.
	 */
	public int size()
	{
		return this.content.size();
	}

	/**
	 * @param index The index of the chunk.
	 *
	 * @return Whether the chunk at the given index is a pause
	 * or a filename.
	 */
	public boolean isPause(int index)
	{
		return ((Chunk)this.content.get(index)).isPause;
	}

	/**
	 * @param index The index of the chunk.
	 *
	 * @return The length of the pause at the given index.
	 * <br><b>Note: If this point is a filename, then -1 will be returned here.</b>
	 */
	public int getPauseLength(int index)
	{
		return ((Chunk)this.content.get(index)).pauseLength;
	}

	/**
	 * @param index The index of the chunk.
	 *
	 * @return The filename at the given index.
	 * <br><b>Note: If this point is a pause, then null will be returned here.</b>
	 */
	public String getFilename(int index)
	{
		return ((Chunk)this.content.get(index)).filename;
	}

	/**
	 * @param index The index of the chunk.
	 *
	 * @return The transcript at the given index.
	 * <br><b>Note: If this point is a pause, then null will be returned here.</b>
	 */
	public String getTranscript(int index)
	{
		return ((Chunk)this.content.get(index)).transcript;
	}

	/**
	 * @param index The index of the chunk.
	 *
	 * @return Whether the transcript at the given index contains SSML.
	 * <br><b>Note: If this point is a pause, then false will be returned here.</b>
	 */
	public boolean containsSSML(int index)
	{
		return ((Chunk)this.content.get(index)).containsSSML;
	}

	/**
	 * @param index The index of the chunk.
	 * @param pauseLength The length of time in milliseconds that the pause should last.
	 *
	 * Sets the pause length at the given index to the given value.
	 * <br><b>NOTE: If this point is a filename instead of a pause, then this will have no effect at all.</b>
	 */
	public void setPauseLength(int index, int pauseLength)
	{
		// Each setter silently does nothing when the chunk is the other kind, so callers must
		// check isPause first to know whether it took effect.
		Chunk val = (Chunk)this.content.get(index);

		if (val.isPause)
		{
			val.pauseLength = pauseLength;
		}
	}

	/**
	 * @param index The index of the chunk.
	 * @param filename The name of the file that represents this prompt.
	 *
	 * Sets the filename at the given index to the given value.
	 * <br><b>NOTE: If this point is a pause instead of a filename, then this will have no effect at all.</b>
	 */
	public void setFilename(int index, String filename)
	{
		Chunk val = (Chunk)this.content.get(index);

		if (!val.isPause)
		{
			val.filename = filename;
		}
	}

	/**
	 * @param index The index of the chunk.
	 * @param transcript The transcript for this prompt.
	 *
	 * Sets the transcript at the given index to the given value, marking it as not containing SSML.
	 * <br><b>NOTE: If this point is a pause instead of a filename, then this will have no effect at all.</b>
	 */
	public void setTranscript(int index, String transcript)
	{
		// This always clears the SSML flag, even if the transcript had it set before.
		this.setTranscript(index, transcript, false);
	}

	/**
	 * @param index The index of the chunk.
	 * @param transcript The transcript for this prompt.
	 * @param containsSSML Whether the transcript contains SSML.
	 *
	 * Sets the transcript at the given index to the given values.
	 * <br><b>NOTE: If this point is a pause instead of a filename, then this will have no effect at all.</b>
	 */
	public void setTranscript(int index, String transcript, boolean containsSSML)
	{
		Chunk val = (Chunk)this.content.get(index);

		if (!val.isPause)
		{
			val.transcript = transcript;
			val.containsSSML = containsSSML;
		}
	}

	/**
	 * @return A string representation of this SayItSmartContent.
	 */
	@Override
	public String toString()
	{
		String toReturn = "";
		int size = this.content.size();

		for (int i=0; i<size; i++)
		{
			Chunk temp = (Chunk)this.content.get(i);

			if (temp.isPause)
			{
				// Gives, for example, " [PAUSE FOR 500 MILLIS] a.wav (one)", with a leading space
				// before every chunk.
				toReturn += " [PAUSE FOR " + temp.pauseLength + " MILLIS]";
			}
			else
			{
				toReturn += (" " + temp.filename + " ("+ temp.transcript + ")");
			}
		}

		return toReturn;
	}

	/**
	 * @return A single string containing the full combination of transcripts and pause lengths joined into one large transcript.
	 */
	public String getFullTranscript()
	{
		String toReturn = "";
		int size = this.content.size();

		for (int i=0; i<size; i++)
		{
			Chunk temp = (Chunk)this.content.get(i);

			if (temp.isPause)
			{
				// Gives, for example, " one [500MS] two", with a leading space. An empty content
				// gives "".
				toReturn += (" [" + temp.pauseLength + "MS]");
			}
			else
			{
				toReturn += (" " + temp.transcript);
			}
		}

		return toReturn;
	}
}
