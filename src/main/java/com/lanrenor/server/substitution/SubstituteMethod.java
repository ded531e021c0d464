package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * A Substitution method is any plugin that can take information
 * from the session and return an Object to be substituted.  
 * The rules to create a SubstituteMethod are as follows:<br>
 * - Implement init(Element) and a getTagName() method that
 * matches the TagName in the substitute Tag<br>
 * - Install the new class in SubstituteMethodFactory<br>
 * - Make sure it is public and has a public no-argument constructor<br>
 */
public interface SubstituteMethod {
    public String getTagName();
    /**
     * The factory calls init once, right after construction and before any invoke; it reads its
     * settings from the substitute tag and throws on bad ones.
     */
    public void init(Element subTag) throws LanrenorException;
    public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade day) 
        throws LanrenorException;
    public String getDescription();
}
