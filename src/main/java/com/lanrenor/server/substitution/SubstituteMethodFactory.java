package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * <b>INTERNAL USE ONLY</b><br>
 * Factory class that creates SubstituteMethod objects
 * based on an element's tag name.  To add new SubstituteMethods,
 * give them a public no-argument constructor and install
 * them in the static block of this class.
 */
public class SubstituteMethodFactory {
    
    /**
     * Tag name to implementing class. Only the static block fills it. A second class reporting the
     * same tag name replaces the first.
     */
    private static HashMap classByTagName = new HashMap();

    static {
        // Order matters only when two classes report the same tag name; the later install wins.
        install(CallDataSubstituteMethod.class);
        install(CallerActivitySubstituteMethod.class);
        install(GeneralANIInfoSubstituteMethod.class);
        install(GeneralDateTimeSubstituteMethod.class);
        install(HistoricalDataSubstituteMethod.class);
        install(SessionDataSubstituteMethod.class);
        install(UserInfoSubstituteMethod.class);
        install(ConstantStringSubstituteMethod.class);
        install(ConstantNumberSubstituteMethod.class);
    }

    
    private static final String NO_SUCH_SUBSTITUTE_METHOD = "No substitute method for tagname: ";

    /**
     * Gets a particular SubstituteMethod object based on
     * the tag name of the input element, and initializes it
     * with that element.
     */
    public static SubstituteMethod getSubstituteMethod(Element element) throws LanrenorException{

        try {
            Class smClass =
                (Class) classByTagName.get(element.getTagName());
            if (smClass == null) {
                throw new LanrenorException(NO_SUCH_SUBSTITUTE_METHOD + element.getTagName());
            } else {
                // A fresh instance per lookup, so settings one substitution reads in init never
                // carry over to another.
                SubstituteMethod sm = (SubstituteMethod) smClass.newInstance();
                sm.init(element);
                return sm;
            }
        } catch (InstantiationException e) {
            throw new LanrenorException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new LanrenorException(e.getMessage());
        }
    }

    // registers the class under the tag name reported by a fresh instance
    private static void install(Class smClass) {
        // A class that cannot be instantiated is skipped without notice, and its tag later fails
        // with NO_SUCH_SUBSTITUTE_METHOD.
        try {
            SubstituteMethod sm = (SubstituteMethod) smClass.newInstance();
            classByTagName.put(sm.getTagName(), smClass);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
    
}
