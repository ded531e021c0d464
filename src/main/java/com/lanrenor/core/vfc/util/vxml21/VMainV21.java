package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.vxml2.VMainV2;
import org.jdom.Element;
import org.jdom.Namespace;

import java.util.ArrayList;

/**
 * This is a direct port of {@link VMain} for VXML2 version
 * 2.1. This Class has the additional support for the changes
 * in VXML browser version 2.1.     <br>
 * <br>
 * Any one who wants to customize VXML 2.1 behavior can extend
 * from this Class.
 */
public abstract class VMainV21 extends VMainV2 {
		
	private static final long serialVersionUID = -655426737713665768L;
	
	public VMainV21() {
    }

    protected VMainV21(VPreference preference) throws VException {
        voicePreference = preference;
        setup(null,null, null, false);
    }

    protected VMainV21(VPreference preference, String root, String base, String lang) throws VException {
        voicePreference = preference;
        setup(root,base, lang, false);
    }

	/**
	 * Data elements in the order added; addVXML writes them after the var elements and before
	 * links.
	 */
	protected ArrayList<VData> datas = new ArrayList<VData>();

    @Override
	protected void setVersionAttribute(Element vxml) {
        vxml.setAttribute("version", "2.1");
    }

    /**
     * Add a VData Object to this VXML document.
     * 
     * @param data The {@link VData} object.
     */ 
    public void add(VData data) {
    	// Null is ignored, so entries added here are never null when addVXML walks the list.
    	if(data != null) {
    		datas.add(data);
    	}
    }

    /**
     * Allows {@link VMain Class} to add itself and its children to the
     * dom Element
     * 
     * @param element The dom Element.
     */ 
    @Override
	public void addVXML(Element element) throws VException {
        // Children are added to vxml in this order, which is their order in the output document.
        if (language != null)
            vxml.setAttribute("lang", language, Namespace.XML_NAMESPACE);
    	if(script != null)
    		script.addVXML(vxml);
        int nMetas = metas.size();
        for (int i=0; i<nMetas; i++) {
            VMain.Meta m = (VMain.Meta)metas.get(i);
            Element meta = new Element("meta");
            // Type 6 writes the name as http-equiv and type 7 writes it unchanged; any other type
            // is used as an index into metaNames, so it must be valid there.
            if (m.type == 6) {
                meta.setAttribute("http-equiv", m.name);
                meta.setAttribute("content", m.content);
            } else if (m.type == 7) {
                meta.setAttribute("name", m.name);
                meta.setAttribute("content", m.content);
            } else {
                meta.setAttribute("name", metaNames[m.type]);
                meta.setAttribute("content", m.content);
            }
            vxml.addContent(meta);
        }

        setProprietaryAttributes(vxml);
        
        int nMetadata = metadata.size();
        for (int i=0; i<nMetadata; i++) {
            vxml.addContent((Element)metadata.get(i));
        }
        if (properties != null)
            properties.addVXML(vxml);
        
        int nVariables = variables.size();
        for (int i=0; i<nVariables; i++) {
            VMain.Variable v = (VMain.Variable)variables.get(i);
            Element var = new Element("var").setAttribute("name", v.name);
            // When handle is set, the value becomes a quoted string literal. Backslashes are
            // doubled before quotes are escaped, so the backslashes added for quotes are not
            // doubled again. Example: it's becomes 'it\'s' and a\b becomes 'a\\b'.
            if (v.expr != null)
                if (v.handle)
                    var.setAttribute("expr", "'"+v.expr.replace("\\", "\\\\").replace("'", "\\'")+"'");
                else
                    var.setAttribute("expr", v.expr);
            vxml.addContent(var);
        }
        
        int nDatas = datas.size();
        for(int i=0;i < nDatas; i++)    {
        	VData data = (VData)datas.get(i);
        	data.addVXML(vxml);
        }
        
        if (links != null)
            links.addVXML(vxml);
        // Events are written in reverse of the key set's iteration order.
        Object[] eventNames = events.keySet().toArray();
        
        for (int i=eventNames.length-1; i >= 0; --i) {
            events.get(eventNames[i]).addVXML(vxml);
        }
        
        int nForms = forms.size();
        for (int i=0; i<nForms; i++) {
            forms.get(i).addVXML(vxml);
        }

        int nptags = ptags.size();
        for (int i=0; i<nptags; i++) {
			ptags.get(i).addVXML(vxml);
       	}
        // Reached only when every child was added without an exception.
        vxmlAdded = true;
    }
}
