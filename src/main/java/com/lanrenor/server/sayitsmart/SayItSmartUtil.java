package com.lanrenor.server.sayitsmart;

import java.util.HashMap;

/**
 * <p>A class used to extract formatted data.</p>
 */
public class SayItSmartUtil
{

    /**
     * Extract the formatted data from the given string, based of predefined
     * formats (see Format Example below). The default mask characters will
     * used, if undefined.
     *
     * <p>Format Example: "ddd-dddd" - For every 'd' replace with any
     * decimal character ('0' - '9'), for all others just compare the
     * character. Custom format example: "aaa aaa aaaa"</p>
     *
     * @param masks containing all of the characters used in the mask. They
     *              represent decimal, any and whitespace respectively.
     * @param formats used in the process of extracting the data.
     * @param data to be matched to a format to extract.
     * @return the extracted data matched by the correct format
     * @throws SayItSmartException if no data, or formats are passed
     */
    public static String extractFormattedData(char[] masks,
                                              String[] formats,
                                              String data)
    throws SayItSmartException
    {
        // Formats are tried in array order and the first full match wins. For example, format
        // "(ddd) ddd-dddd" with data "(555) 123-4567" returns "5551234567": digits are kept and
        // the literals are dropped.
        int formatLength, dataLength;
        char c, d;
        String toReturn = "";
        boolean fullMatch;

        // Any array shorter than three is replaced whole by the defaults. Only the first three
        // entries of a longer array are read.
        if (masks == null || masks.length < 3)
        {
            /* if we don't have the masks, use the default ones */
            masks = new char[] {'d', 'a', 'w'};
        } // end if

        // if no data, throw an exception
        if (data == null)
            throw new SayItSmartException("No data was sent to the extractFormattedData() method of the SayItSmartUtil class.");

        // if no formats, throw an exception
        if (formats == null)
            throw new SayItSmartException("No formats were sent to the extractFormattedData() method of the SayItSmartUtil class.");

        // <for: each format>
        for (int i = 0; i < formats.length; i++)
        {
            // Null entries are skipped, so a formats array holding only nulls yields null rather
            // than an exception.
            if (formats[i] != null)
            {
                formatLength = formats[i].length();
                dataLength = data.length();

                // Lengths must be equal, so no position is optional. An empty format matches only
                // empty data, and that returns "", which differs from the null returned on no
                // match.
                if (formatLength == dataLength)
                {
                    // reset the return data
                    toReturn = "";
                    // The result is reset for every format, so digits kept from a format that
                    // failed part way never reach the next attempt.
                    fullMatch = true;

                    // <for: each character to be compared>
                    for (int j = 0; j < dataLength; j++)
                    {
                        // get the characters to be compared
                        d = data.charAt(j);
                        c = formats[i].charAt(j);

                        // Mask checks run in the order decimal, whitespace, any. If two masks
                        // share one character, the earlier check decides.
                        if (c == masks[0]/*decimal*/)
                        {
                            // Character.isDigit also accepts non-ASCII Unicode digits, and those
                            // are copied as they are.
                            if (!Character.isDigit(d))
                            {
                                fullMatch = false;
                                break;
                            } // end if
                            else
                                toReturn += d;
                        } // end if
                        else if (c == masks[2]/*whitespace*/)
                        {
                            // The whitespace position must match, but the character is not added
                            // to the result.
                            if (!Character.isWhitespace(d))
                            {
                                fullMatch = false;
                                break;
                            } // end if
                        } // end else if
                        else if (c == masks[1]/*any character*/)
                        {
                            toReturn += d;
                        } // end else if
                        else
                        {
                            // Literal characters match exactly and case-sensitively, and they are
                            // left out of the result.
                            if (c != d)
                            {
                                fullMatch = false;
                                break;
                            } // end if
                        } // end else
                    } // end <for: each character to be compared>

                    // <handle: successful internal conversion>
                    if (fullMatch)
                        return toReturn;
                } // end if
            } // end if
        } // end <for: each format>

        // no formats worked, send back null
        return null;
    } // extractFormattedData()

    private static final String BAD_DATA_ERROR =
        "The data passed as input to the convertDigitString utility method "+
        "of the SayItSmartUtil class must contain valid data. ";

    private static final String HASHMAP_INCORRECT =
        "The HashMap passed to the convertDigitString utility method of the "+
        "SayItSmartUtil class was formatted incorrectly.";

    private static final int DEFAULT_PAUSE_LENGTH = 150;

    /**
     * Format a String of pure digits (0-9), where pauses are given.
     *
     * @param data is a string of digits
     * @param pauses is a HashMap containing any pauses given by the user. If the pause length
     * is at least twice 150ms, then multiple breaks will be rendered in a row.
     * @return a SayItSmartContent object containing the content to be synthesized for the data.
     * @throws SayItSmartException if loading the digits, producing the silence characters, or
     * if anything is wrong with the data that was passed in
     */
    public static SayItSmartContent convertToDigits(String data,
                                                    HashMap pauses)
    throws SayItSmartException
    {
        // Only surrounding whitespace is removed. Whitespace between digits still fails validation
        // below.
        if (data != null)
            data = data.trim();

        int length = (data != null) ? data.length() : 0;
        SayItSmartContent toReturn = new SayItSmartContent();
        char digit;

        if (data != null)
        {
            // Every character is checked before any prompt is added, so bad data throws before
            // content is built. Data that is empty after trimming returns empty content.
            for (int i = 0; i < length; i++)
            {
                // if it is not a digit, then throw an exception
                if (!Character.isDigit(data.charAt(i)))
                {
                    throw new SayItSmartException(BAD_DATA_ERROR+
                                                  "The value entered was \""+
                                                  data+
                                                  "\".");
                } // end if
            } // end <for: each character in the string>

            // if the pause length map was defined, use it.
            if (pauses != null &&
                !pauses.isEmpty())
            {
                // Any failure in this loop is reported as a bad map, including a value that is not
                // an Integer. Keys are 0-based Integer positions. Each pause goes after the digit
                // at that position, and keys of other types are never matched.
                try
                {
                    Object pauseLength = null;

                    for (int i = 0; i < length; i++)
                    {
                        pauseLength = pauses.get(new Integer(i));
                        digit = data.charAt(i);

                        // get the digit prompt
                        toReturn.add(digit+"",
                                     SayItSmartBase.DIGITS[Character.digit(digit, 10)],
                                     false);

                        // if the pause length was given, insert the silence characters
                        if (pauseLength != null)
                        {
                            int currentPauseLength = ((Integer)pauseLength).intValue();
                            String defaultPauseLength = String.valueOf(DEFAULT_PAUSE_LENGTH);
                            // Worked example: 400 ms gives nTimes 2 and remainder 100, so one 150
                            // ms break then a 250 ms break. 100 ms gives a single 100 ms break,
                            // and 0 gives a single "0ms" break.
                            int nTimes = currentPauseLength/DEFAULT_PAUSE_LENGTH;
                            String breakSSML = null;
                            int remainder = (currentPauseLength%DEFAULT_PAUSE_LENGTH);

                            // insert a default length break for every full 150 millisecond block beyond the first
                            for (;nTimes > 1; nTimes--)
                            {
                                breakSSML = "<break time=\""+defaultPauseLength+"ms\" />";

                                toReturn.add("silence",
                                             breakSSML,
                                             true);
                            } // end for

                            // add a final break of the default pause length (if at least one full block) plus the remainder
                            breakSSML = "<break time=\""+String.valueOf((nTimes > 0 ? DEFAULT_PAUSE_LENGTH : 0)+remainder)+"ms\" />";

                            // This final break is always added once per given pause, even when the
                            // length is under 150 ms.
                            toReturn.add("silence",
                                         breakSSML,
                                         true);
                        } // end if
                    } // end <for: each character in the string>
                } // end try
                catch (Exception e)
                {
                    throw new SayItSmartException(HASHMAP_INCORRECT,
                                                  e);
                } // end catch
            } // end if
            else
            {
                // no pause length was given, so just concatenate the digit paths
                for (int i = 0; i < length; i++)
                {
                    digit = data.charAt(i);
                    // get the digit prompt
                    toReturn.add(digit+"",
                                 SayItSmartBase.DIGITS[Character.digit(digit, 10)],
                                 false);
                } // end <for: each character in the string>
            } // end else
        } // end if
        else
        {
            // if data isn't valid, throw an exception
            throw new SayItSmartException(BAD_DATA_ERROR+
                                          "The value entered was \""+
                                          data+
                                          "\".");
        } // end if

        return toReturn;
    } // convertToDigits()

    /**
     * The entry point to the extractFormattedData utility method.
     *
     * <p>You start with the data, then you pass the masks for the
     * special characters, and finally you pass formats to to match against the
     * data.</p>
     *
     * @param arg the program's inputs
     */
    public static void main(String[] arg)
    {
        // if there are too few arguments, print the usage and return
        if (arg == null ||
            arg.length < 3)
        {
            // The check requires data, masks and at least one format.
            System.out.println("The first argument is the data, the second argument "+
                               "is a space delimited string of the three special characters and "+
                               "the rest of the arguments are the formats."+
                               "There must be at least two arguments.");
            return;
        } // end if

        try
        {
            // define the mask
            char[] masks = new char[3];
            // arg[1] is read as "x y z": the masks sit at indices 0, 2 and 4, and the separators
            // are not checked. A shorter string throws StringIndexOutOfBoundsException, which is
            // printed below.
            masks[0] = arg[1].charAt(0);
            masks[1] = arg[1].charAt(2);
            masks[2] = arg[1].charAt(4);

            System.out.println("The decimal character is:    "+
                               masks[0]);
            System.out.println("The any character is:        "+
                               masks[1]);
            System.out.println("The whitespace character is: "+
                               masks[2]);

            // define the formats
            String[] formats = new String[arg.length-2];

            // <for: each format in arg>
            for (int i = 2; i < arg.length; i++)
            {
                formats[i-2] = arg[i];
                System.out.println("Format #"+
                                   (i-2)+
                                   " is: \""+
                                   formats[i-2]+
                                   "\"");
            } // end <for: each format in arg>

            // Prints "null" when no format matches.
            System.out.println("The result of "+
                               arg[0]+
                               " is: "+
                               extractFormattedData(masks, formats, arg[0]));
        } // end try
        catch (Exception e)
        {
            // Exceptions are printed and not rethrown, so main still returns normally.
            e.printStackTrace();
        } // end catch
    } // main()

} // class SayItSmartUtil
