/*
 * Renders a VoiceXML 2.0 object element into a JDOM parent using the classid, data, codebase,
 * codetype, type and archive fields inherited from VObject, plus maxage and maxstale, which the
 * setters here expose. Each of these is written only when set, and proprietary attributes follow.
 * Every Parameter becomes a param child carrying either value or expr, a ref or data value type,
 * and any extra attributes stored for its name. assembleAll then runs on the node before it is
 * appended.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VObject;
import org.jdom.Element;

import java.util.HashMap;
import java.util.Iterator;

public abstract class VObjectV2 extends VObject {

	public VObjectV2()
	{   
	}

	protected VObjectV2(VPreference v, String slot, 
		String type, String uri) throws VException {

		super(v, slot, type, uri);
	}

	protected VObjectV2(VPreference v, String slot, 
		String type, String uri, 
		String urlbase, String mime, String codetype, 
		String jar) throws VException {

		super(v, slot, type, uri, urlbase, mime, codetype, jar);
	}

	/**
	 * A value below zero keeps the maxage attribute out of the rendered element.
	 */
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
	
	public void addVXML(Element document) throws VException {
		if (document == null) {
			throw new VException("The element passed " +
				"to the addVXML method is null!");
		}

		Element node = createElement("object");
        
        if(classID !=null)
		node.setAttribute("classid", classID);

		if(data!=null)
		node.setAttribute("data", data);
		
        if(codebase!=null)
		node.setAttribute("codebase", codebase); 
		
		if(codetype!=null)
		node.setAttribute("codetype", codetype);
		
        if(type!=null)
		node.setAttribute("type",type);
		
        if(archive!=null)
		node.setAttribute("archive",archive);

        // Only -1 and lower count as unset, so 0 is still written; for example, maxage 0 yields
        // maxage="0".
        if(maxage>-1)
		node.setAttribute("maxage", Integer.toString(maxage));		
		
        if(maxstale>-1)
		node.setAttribute("maxstale", Integer.toString(maxstale));
		
		setProprietaryAttributes(node);
		
		Parameter o_param;
		//adding param info 
		int num = params.size();
		for (int i=0; i<num; i++) {
			o_param = (Parameter)params.get(i);
			Element param = new Element("param")
			.setAttribute("name", o_param.name);
			// Expression parameters get expr instead of value, so the two attributes never appear
			// together on one param.
			if (o_param.isExpression)
			{	
				param.setAttribute("expr", o_param.value); //sets the expression
			}	 
			else
			{	param.setAttribute("value", o_param.value); //sets the value
			}
			// Reference parameters are marked ref and may carry a type attribute; all others are
			// marked data and get no type.
			if (o_param.isReference)
			{	
				setValueTypeAttribute(param, "ref");
				if (o_param.type != null)
				{
					param.setAttribute("type", o_param.type);
				}
					
			} else {
				setValueTypeAttribute(param, "data");
			}
			
			//starting to add proprietary attributes for each param element inside the object element
			if(this.paramProprietaryAttributes.get(o_param.name) != null )
			{
				HashMap hm = (HashMap) this.paramProprietaryAttributes.get(o_param.name);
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
		document.addContent(node);
	}
}
