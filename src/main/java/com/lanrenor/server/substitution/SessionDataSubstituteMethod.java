/*
 * Resolves one substitution value from session state, configured by a DOM element. init takes the
 * first "element" descendant (name and variable attributes) or, if there is none, the first
 * "session" descendant (name attribute), and records which kind it found in typeOfData. invoke
 * then reads either element data or a session variable through SessionAPIFacade. init must run
 * before invoke or getDescription, and each init call clears all three fields before parsing
 * again.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A substitutation method to get data from the session state.
 * Can be for either element data or the session itself.
 */
public class SessionDataSubstituteMethod implements SubstituteMethod {

    /**
     * Tag name returned by getTagName, and so the key a factory would map to this class.
     */
    public static final String SESSION_DATA = "data";
    public static final String ENTITY = "element";
    public static final String VARIABLE = "variable";
    public static final String SESSION_VARIABLE = "session";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String VALUE = "value";

    private static final String NO_SUCH_SESSION_DATA = "Invalid or no session data type specified. ";
    private static final String IMPROPER_INIT = "A session data substitution was improperly initialized. ";

    /**
     * Holds ENTITY or SESSION_VARIABLE after init picks a kind; null means no kind was chosen.
     */
    private String typeOfData;
    private String elementName;
    /**
     * Holds the element's variable name for ENTITY, or the session key for SESSION_VARIABLE.
     */
    private String dataKey;

    /* (non-Javadoc)
     * @see com.lanrenor.server.substitution.SubstituteMethod#getTagName()
     */
    public String getTagName() {
        return SESSION_DATA;
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.substitution.SubstituteMethod#init(org.w3c.dom.Element)
     */
    public void init(Element e) throws LanrenorException {
        // Clearing first means a re-init cannot keep values from an earlier configuration.
        typeOfData = null;
        elementName = null;
        dataKey = null;
        
        // Element data takes precedence: when any "element" descendant exists, "session"
        // descendants are ignored, and only the first match in document order is used.
        NodeList children = e.getElementsByTagName(ENTITY);

        if(children.getLength() > 0) { 
            
            Element child = (Element)children.item(0);
            
            // Set before the attributes are checked, so if a check throws, a later invoke reports
            // the missing name or variable rather than an unknown type.
            typeOfData = ENTITY;

            String entity = child.getAttribute(NAME);
            String variable = child.getAttribute(VARIABLE);

            if(entity != null) {
                if(variable != null) {
                    elementName = entity;
                    dataKey = variable;

                } else {
                    throw new LanrenorException(VARIABLE + " must be filled");
                }
            } else { 
                throw new  LanrenorException(NAME + " must be filled");
            }

            // Returning here keeps the session branch below from replacing the element
            // configuration.
            return;
        }
        
        children = e.getElementsByTagName(SESSION_VARIABLE);

        if(children.getLength() > 0) { 

            Element child = (Element)children.item(0);

            typeOfData = SESSION_VARIABLE;

            dataKey = child.getAttribute(NAME);

            if(dataKey == null) {
                throw new  LanrenorException(NAME + " must be filled");
            }

            return;
        }

        // if we make it this far, then we have encountered an error
        throw new LanrenorException(NO_SUCH_SESSION_DATA);
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.substitution.SubstituteMethod#invoke(com.lanrenor.server.substitution.SessionAPIFacade, com.lanrenor.server.substitution.UserAPIFacade, com.lanrenor.server.substitution.CalendarFacade)
     */
    public Object invoke(SessionAPIFacade eaf,
            UserAPIFacade uaf,
            CalendarFacade cf ) throws LanrenorException {
        
        // A null type means init was never called or threw before choosing a kind.
        if(typeOfData == null) {
            throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_SESSION_DATA);
        }
        
        // Each field is checked again here because a throwing init can leave the object only
        // partly set.
        if(typeOfData.equals(ENTITY)) {
            if(elementName != null) {
                if(dataKey != null) {
                    return eaf.getElementData(elementName, dataKey);
                } else {
                    throw new LanrenorException(IMPROPER_INIT + " : " + VARIABLE + " must be filled");
                }
            } else {
                throw new LanrenorException(IMPROPER_INIT + " : " + NAME + " must be filled");
            }
        } else if(typeOfData.equals(SESSION_VARIABLE)) {
            if(dataKey != null) {
                return eaf.getSessionVariable(dataKey);
            } else {
                throw new LanrenorException(IMPROPER_INIT + " : " + VARIABLE + " must be filled");
            }
        } else {
            throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_SESSION_DATA);
        }
    }

    /**
     * @return the Current TypeOfData
     */
    public String getCurrentTypeOfData() {
        return typeOfData;
    }

    /**
     * @return the Current Element Name
     */
    public String getCurrentElementName() {
        return elementName;
    }


    /**
     * @return the current data key
     */
    public String getCurrentDataKey() {
        return dataKey;
    }
    
    /**
     * @see com.lanrenor.server.substitution.SubstituteMethod#getDescription()
     */
    public String getDescription() {
        // Any type other than ENTITY, SESSION_VARIABLE included, is described as session data.
        if (typeOfData.equals(ENTITY)) {
            return "Element data from element " + "\"" + elementName + "\" and variable named " + "\"" +
                dataKey + "\"";
        } else {
            return "Session data named " + "\"" + dataKey + "\"";
        }
    }
    
}
