package com.lanrenor.server.util;

/**
 * String obfuscator obfuscates and unobfuscates strings by doing a simple
 * character rotation. It rotates characters in a cyclical pattern described
 * by the static shift array, and then applies that rotation to the string. It
 * limits itself to between 32 and 126 in the ASCII character set, which are
 * the printable characters.
 * 
 * This class is immutable.
 */
public final class StringObfuscator{
    
    /**
     * Not instantiable; all methods are static.
     */
    private StringObfuscator(){}
    
    // An array of numbers which describe how each character should be
    // shifted, applied cyclically over the string
    private static final int[] charShifts = { 1, 2, 3, 4, 5, 6, 7, 8 , 9,
            10 };
    private static final int LAST_PRINTABLE_ASCII = 126;
    private static final int FIRST_PRINTABLE_ASCII = 32;
    
    

    /**
     * 
     * Given an input string, returns a simple rotation of it.
     * Returns the obfuscated string.
     */
    public static String obfuscate( String aString )
    {
    	int inputLength = aString.length();
        StringBuffer newString = new StringBuffer( inputLength );
        char tempChar;

        for( int i = 0; i < inputLength; i++ )
        {
            tempChar = aString.charAt( i );
            // The shift depends on position: index i uses charShifts[i % 10], so index 0 shifts by
            // 1 and index 12 by 3. For example, "AA" becomes "BC".
            newString.append( cycleCharForward( tempChar, charShifts[ i % charShifts.length ] ) );
        }
        return newString.toString();
    }

    /**
     * 
     * Given an input string, unobfuscates it. Returns the unobfuscated string
     */
    public static String unobfuscate( String aString )
    {
        int inputLength = aString.length();
        StringBuffer newString = new StringBuffer( inputLength );
        char tempChar;

        for( int i = 0; i < inputLength; i++ )
        {
            tempChar = aString.charAt( i );
            newString.append( cycleCharBackward( tempChar, charShifts[ i % charShifts.length ] ) );
        }
        return newString.toString();
    }

    /**
     * Given an input char and an integer delta, cycles forward through the
     * printable ascii characters by delta characters. Returns the new char
     * after cycling
     */
    private static char cycleCharForward( char aChar, int cycleAmount )
    {
        int currentCharASCIIIndex = (int) aChar;
        int newCharASCIIIndex = 0;
        newCharASCIIIndex = currentCharASCIIIndex + cycleAmount;

        // Wraps past '~' (126) by subtracting 94: '~' shifted by 1 is 127, which becomes 33 ('!').
        if( newCharASCIIIndex > LAST_PRINTABLE_ASCII )
        {
            newCharASCIIIndex -= 94;
        }

        return (char) newCharASCIIIndex;
    }

    /**
     * Given an input char and an integer delta, cycles backward through the
     * printable ascii characters by delta characters. Returns the new char
     * after cycling
     */
    private static char cycleCharBackward( char aChar, int cycleAmount )
    {
        int currentCharASCIIIndex = (int) aChar;
        int newCharASCIIIndex = 0;
        newCharASCIIIndex = currentCharASCIIIndex - cycleAmount;

        // Wraps below the space character (32) by adding 94: '!' (33) shifted back by 3 is 30,
        // which becomes 124 ('|').
        if( newCharASCIIIndex < FIRST_PRINTABLE_ASCII )
        {
            newCharASCIIIndex += 94;
        }

        return (char) newCharASCIIIndex;
    }

}
