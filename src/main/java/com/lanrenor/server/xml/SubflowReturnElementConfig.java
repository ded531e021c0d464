/*
 * Reads a subflow-return element's XML into a map of named return variables and evaluates them on
 * request. parseDocument runs the base parse. When the root holds exactly one new_data element, it
 * turns each direct return_var child into a ReturnSubstitutionContent, keeping the name and type
 * attributes as read and parsing the tag value with the inherited substitute. getReturnValue and
 * getAllReturnValues later evaluate those parsed values through an ElementAPI and return
 * ReturnVariable objects carrying name, type and resolved value.
 */
package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.session.ElementAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SubflowReturnElementConfig extends ElementConfig {

	protected static final String SUBSTITUTION_SRC_ERROR = "There was an error " +
	"evaluating substitution for an audio file URI.";

	protected static final String SUBSTITUTION_PROPERTY_ERROR = 
		"There was an error evaluating substitution for the property named '";
	
	protected static final String TAG_SUBFLOW_NAME = "subflow_name";
	
	private String subflowName;
	/**
	 * Maps each return variable name to its type and parsed value in XML order; a repeated name
	 * keeps its first slot with the last definition.
	 */
	Map<String, ReturnSubstitutionContent> parameters;
	
	public SubflowReturnElementConfig(String appName, String fileName)
		throws SAXException, IOException, ParserConfigurationException, TransformerException,
			ElementConfigException {

		super(appName, fileName);
	}
	
	public SubflowReturnElementConfig(Document doc, String defaultLanguage) 
	throws ElementConfigException {
		
		super(doc, defaultLanguage);
	}
	
	public SubflowReturnElementConfig() {
		
		super();
	}
	
	@Override
	protected void init() {
		
		super.init();
		parameters = new LinkedHashMap<String, ReturnSubstitutionContent>();
	}	
	
	@Override
	void parseDocument(Document doc, String defaultLanguage)
	throws ElementConfigException {
		
		super.parseDocument(doc, defaultLanguage);
	
		Element elem = doc.getDocumentElement();
	
		// Searched from the root element at any depth; zero or several new_data elements leave
		// parameters empty.
		NodeList newDataElems = elem.getElementsByTagName("new_data");					
	
		Map<String, ReturnVariable> args = null;
		if (newDataElems != null && newDataElems.getLength() == 1) {
				Node newDataNode = newDataElems.item(0);
				args = getReturnValues(newDataNode);								
				if (args != null)
					for (java.util.Map.Entry<String, ReturnVariable> entry : args.entrySet()){ 
						// A value that fails to parse is printed and dropped, so parsing carries
						// on with the remaining entries and no ElementConfigException is raised
						// for it.
						try {
							ReturnVariable ret = entry.getValue();
							parameters.put(entry.getKey(), new ReturnSubstitutionContent(ret.getName(), ret.getType(),substitute.parseSubstitution((ret.getValue()))));
						} catch (SubstitutionException e) {
							e.printStackTrace();
						}				
				}
			}
	} 
	
	/**
	 * Looks only at direct return_var children with a non-empty name; the type attribute is read
	 * for each kept element, so the initial varType value is replaced before any use.
	 */
	private Map<String, ReturnVariable> getReturnValues(Node node)
	{
		//Stores all the arguments
		Map<String, ReturnVariable> args = new LinkedHashMap<String, ReturnVariable>();
			
		String varName = null;
		Node var = null;
		String varType="string"; 
		String varValue = null; 
		
		//Iterates over all the arguments
		NodeList varNodes = node.getChildNodes();
	
		for (int i=0; i<varNodes.getLength(); ++i){
			var = varNodes.item(i);
			if ("return_var".equals(var.getNodeName()))
			{
				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName != null && !varName.isEmpty()) {
					varValue = XmlAccessUtil.getTagValue(var);
					varType = XmlAccessUtil.getAttributeValue("type", var);
					args.put(varName, new ReturnVariable(varName, varType, varValue)); //update parameter list or map. 
				}
			}
		}
		return args;	
	}
	
	/**
	 * Returns null for an unknown name. Otherwise it evaluates the stored value now and wraps a
	 * failure in an ElementConfigException that names it.
	 */
	public ReturnVariable getReturnValue(
			     String name,
			     ElementAPI elementAPI) throws ElementConfigException {
			
					ReturnSubstitutionContent content = parameters.get(name);
					if (content == null) {
						return null;
					}
					try {
						return new ReturnVariable(content.getName(), content.getType(),substitute.evaluateSubstitution(content.getContent(), elementAPI).toString());
					} catch (SubstitutionException se) {
			            throw new ElementConfigException(
			                SUBSTITUTION_PROPERTY_ERROR
			                    + "parameter = " + name + "'.", se);
			        }
			}
	
	/**
	 * Unlike getReturnValue, a failing entry here is printed and left out of the result, so the
	 * map can hold fewer entries than parameters.
	 */
	public Map<String, ReturnVariable> getAllReturnValues(ElementAPI elementAPI) throws ElementConfigException {
		Map<String, ReturnVariable> retMap = new LinkedHashMap<String, ReturnVariable>();
		for(java.util.Map.Entry<String, ReturnSubstitutionContent> entry : parameters.entrySet()) {
			try {
				ReturnSubstitutionContent content = entry.getValue();
				retMap.put(entry.getKey(), new ReturnVariable(content.getName(), content.getType(),substitute.evaluateSubstitution(content.getContent(), elementAPI).toString()));
			} catch (SubstitutionException e) {
				e.printStackTrace();
			}
		}
		return retMap;		
	}	
	

	@Override
	@SuppressWarnings("unchecked")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
	public Object clone() {
		SubflowReturnElementConfig elementConfigClone 
						= new SubflowReturnElementConfig();
		
		elementConfigClone.settingsHash = cloneMap(settingsHash);
		elementConfigClone.elementVarHash = cloneMap(elementVarHash);
		elementConfigClone.sessionVarHash = cloneMap(sessionVarHash);
		elementConfigClone.logDataHash = cloneMap(logDataHash);
		
		elementConfigClone.warningArray = (ArrayList<String>) warningArray.clone();

		elementConfigClone.substitute = (SubstitutionConfig) substitute.clone();
		
		elementConfigClone.elementVarOrder = (ArrayList<String>) elementVarOrder
						.clone();
		elementConfigClone.sessionVarOrder = (ArrayList<String>) sessionVarOrder
						.clone();
		elementConfigClone.logElementVarList = (ArrayList<LogElementVar>) logElementVarList
						.clone();

		if (uid != null)
			elementConfigClone.uid = (SubstitutionContent) uid.clone();
		if (defaultPath != null)
			elementConfigClone.defaultPath = (SubstitutionContent) defaultPath
							.clone();
		if (maintainer != null)
			elementConfigClone.maintainer = (SubstitutionContent) maintainer
							.clone();
		if (timeout != null)
			elementConfigClone.timeout = (SubstitutionContent) timeout.clone();
		if (encoding != null)
			elementConfigClone.encoding = (SubstitutionContent) encoding
							.clone();
		if (language != null)
			elementConfigClone.language = (SubstitutionContent) language
							.clone();
		elementConfigClone.invalidateSession = invalidateSession;
		elementConfigClone.subflowName = subflowName;
		elementConfigClone.parameters = (Map<String, ReturnSubstitutionContent>) ((LinkedHashMap<String, ReturnSubstitutionContent>)parameters).clone();
		return elementConfigClone;
	}
	
	public String getSubflowName() {
		return subflowName;
	}
	
	/**
	 * Holds the result of evaluating one return variable: name and type as read from the XML plus
	 * the resolved value string. Its fields are final, so an instance never changes.
	 */
	public static class ReturnVariable{
		
		final String name;
		
		final String type;
		
		final String value;

		public ReturnVariable(String name, String type, String value) {
			super();
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}
		
	/**
	 * Parse-time form of a return variable: name and type stay raw, while content holds the
	 * substitution evaluated later against an ElementAPI.
	 */
	public static class ReturnSubstitutionContent  {
	
			final String type;
			final String name;
			final SubstitutionContent content;
			
			public ReturnSubstitutionContent(String name, String type, SubstitutionContent content){
				
				this.name = name;
				this.type = type;
				this.content = content;
			}
		
			public String getType() {
				return type;
			}
	
			public String getName() {
				return name;
			}
	
			public SubstitutionContent getContent() {
				return content;
			}	
	}
}
