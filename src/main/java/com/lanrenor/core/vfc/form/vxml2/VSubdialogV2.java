/*
 * Renders a VoiceXML 2.0 subdialog into a JDOM parent, with its source given either by a fixed URL
 * from VSubdialog or by an expression from its own constructor. addVXML requires one of the two
 * and writes src or srcexpr, then maxage, maxstale, method, enctype, namelist and proprietary
 * attributes when each is set. Each parameter becomes a param child with value or expr and any
 * extra attributes stored under its name. Requesting the modal flag always throws, and the modal
 * attribute hook writes nothing.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.vfc.util.VAction;
import org.jdom.Element;

import java.util.HashMap;
import java.util.Iterator;

public abstract class VSubdialogV2 extends VSubdialog {

	public VSubdialogV2(){}
	
	/**
	 * Sets fields directly instead of calling a VSubdialog argument constructor and rejects a null
	 * expression, so the rendered element uses srcexpr unless sourceURL is also set.
	 */
	protected VSubdialogV2(VPreference v, String id, String srcExpr)
		throws VException {
		this.voicePreference = v;
		
		if (srcExpr == null){
			throw new VException("The srcExpr cannot be null, it should yield " +
					"a URI of the subdialog.");
		}
		this.name = id;
		this.sourceExpr = srcExpr;
	}

	protected VSubdialogV2(VPreference v, String id,
		VAction url) throws VException {
		super(v, id, url);
	}

	//Not applicable in VXML 2.0 for subdialog
	public void setModal(boolean param) throws VException
	{
		throw new VException("The VoiceXML 2.0 browsers do not support the modal " +
		"attribute in a subdialog.");	
	}
	
	/**
	 * No modal attribute is supported in Subdialog in V2.0
	 */
	protected void setModalAttribute(Element e)
	{
		
	}

	public void setMaxage(int ma)
	{
		this.maxage=ma;
	}
	
	public int getMaxage()
	{
		return this.maxage;
	}
	
	public void setMaxstale(int ma)
	{
		this.maxstale=ma;
	}
	
	public int getMaxstale()
	{
		return this.maxstale;
	}
	
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed " +
				"to the addVXML method is null!");
		}

		Element node = createElement("subdialog");

        // src takes priority when both sources are set; if neither is set, rendering throws before
        // anything is added to the parent.
        if (sourceURL != null) {
        	node.setAttribute("src", sourceURL);
        } else if(sourceExpr != null) {
        	node.setAttribute("srcexpr", sourceExpr);
        } else {
        	throw new VException("A Subdialog has to be initialized by exactly one of " +
        			"sourceURL or sourceExpr(ECMA expression yielding the URI of the subdialog).");
        }

        // Only values of zero or more are written, so -1 leaves either attribute out.
        if (this.maxage > -1){         		
            node.setAttribute("maxage", Integer.toString(this.maxage));
        }
        if (this.maxstale > -1){         		
            node.setAttribute("maxstale", Integer.toString(this.maxstale));
        }

		// The override in this class writes nothing, so no modal attribute ever appears.
		setModalAttribute(node);
        
		// A sourceMethod of -1 writes no method attribute; 0 gives post, and any other value gives
		// get.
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

		// Proprietary attributes are added after the standard ones and before any param children.
		setProprietaryAttributes(node);
        // paramTypes and paramValues are read at each paramNames index, so each must hold at least
        // as many entries.
        int num = paramNames.size();
		
		for (int i=0; i<num; i++) {
	           Element param = new Element("param");
	           String pname = (String)paramNames.get(i);
	           
	           param.setAttribute("name", pname);
	           
			// type 0 is a literal value, anything else an expression
			if (((Integer)paramTypes.get(i)).intValue()
				== 0) {
			    param.setAttribute("value", (String)paramValues.get(i));				
			} else {
                param.setAttribute("expr", (String)paramValues.get(i));
			}
			
			//starting to add proprietary attributes for each param element inside the subdialog element
			if(this.paramProprietaryAttributes.get(pname) != null )
			{
				HashMap hm = (HashMap) this.paramProprietaryAttributes.get(pname);
				Iterator it = hm.keySet().iterator();
				String p_attrName;
				while(it.hasNext())
				{
				 	p_attrName = (String)it.next();
				 	param.setAttribute(p_attrName, (String)hm.get(p_attrName));
				}
			}
			
            node.addContent(param);
		}
		
		assembleAll(node);

		// The node joins the parent only after it is fully built, so a VException thrown earlier
		// leaves parent unchanged.
		parent.addContent(node);
	}	
	
}
