/*
 * Abstract subclass of VRecordV2 that adds nothing; each constructor calls the VRecordV2
 * constructor with the same arguments, which hands them on to VRecord, so any VException comes
 * from there.
 */
package com.lanrenor.core.vfc.audio.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.vxml2.VRecordV2;

public abstract class VRecordV21 extends VRecordV2
{
    public VRecordV21()
    {
        super();
    }

    protected VRecordV21(VPreference voicePreference, String name, 
                        int length)
        throws VException
    {
        super(voicePreference, name, length);
    }

    protected VRecordV21(VPreference voicePreference, String name, 
                        int length, int format, boolean beep,
                        boolean termination)
        throws VException
    {
        super(voicePreference, name, length, format, beep, termination);
    }

    /**
     * The compiler picks between this and the previous overload by the static type of format: an
     * int argument selects the int version, a String selects this one.
     */
    protected VRecordV21(VPreference voicePreference, String name, 
                        int length, String format, boolean beep,
                        boolean termination)
        throws VException
    {
        super(voicePreference, name, length, format, beep, termination);
    }
}
