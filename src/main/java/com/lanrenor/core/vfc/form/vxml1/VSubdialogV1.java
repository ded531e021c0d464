/*
 * Renders a VoiceXML 1.0 subdialog as a JDOM element appended to a caller-supplied parent. addVXML
 * reads the source, method, encoding, namelist and parameter state inherited from VSubdialog and
 * writes each value that is set as an attribute. It then adds one param child per parameter and
 * calls assembleAll on the node.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.vfc.util.VAction;
import org.jdom.Element;

public abstract class VSubdialogV1 extends VSubdialog {

	public VSubdialogV1(){}
	
	protected VSubdialogV1(VPreference v, String id,
		VAction url) throws VException {
		super(v, id, url);
	}
	
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed " +
				"to the addVXML method is null!");
		}

		Element node = createElement("subdialog");
        Element param;
        // paramTypes and paramValues are read at each paramNames index, so each must hold at least
        // as many entries.
        int num = paramNames.size();

        if (sourceURL != null) {
        	node.setAttribute("src", sourceURL);
        }
        	        
        setModalAttribute(node);
        
		// A sourceMethod of -1 means unset and writes no method attribute; 0 gives post, and any
		// other value gives get.
		if (sourceMethod != -1) {         		
			node.setAttribute("method",
				(sourceMethod == 0 ? "post" : "get"));
		}

		if (sourceEncoding != null) {
        	node.setAttribute("enctype", sourceEncoding);
		}

		if (sourceNamelist != null) {
			node.setAttribute("namelist", sourceNamelist);
		}

		for (int i=0; i<num; i++) {
			// type 0 is a literal value, anything else an expression
			if (((Integer)paramTypes.get(i)).intValue()
				== 0) {
				param = new Element("param")
					.setAttribute("name", (String)paramNames.get(i))
					.setAttribute("value", (String)paramValues.get(i));
					
			} else {
				param = new Element("param")
					.setAttribute("name", (String)paramNames.get(i))
					.setAttribute("expr", (String)paramValues.get(i));
			}
            node.addContent(param);
		}
		
		assembleAll(node);

		// The node joins the parent only after it is fully built, so an exception thrown earlier
		// leaves parent unchanged.
		parent.addContent(node);
	}
}
