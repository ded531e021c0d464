/*
 * Reads a subflow-call element's XML into three pieces of state: the subflow name, named arguments
 * and positional return-variable names. It then evaluates them against a running element.
 * parseDocument runs the base parse, then takes the text of the single subflow_name element. From
 * the single new_data element it feeds set_argument children into parameters and input_var
 * children into returnParams, first turning each value into a SubstitutionContent with the
 * inherited substitute. Evaluation waits until requested: getParameterValue, getAllParameters and
 * getAllReturnParameterNames resolve the stored content through the given ElementAPI on each call,
 * so the maps hold parsed but unevaluated substitutions.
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

public class SubflowCallElementConfig extends ElementConfig {

	protected static final String SUBSTITUTION_SRC_ERROR = "There was an error " +
	"evaluating substitution for an audio file URI.";

	protected static final String SUBSTITUTION_PROPERTY_ERROR = 
		"There was an error evaluating substitution for the property named '";
	
	protected static final String TAG_SUBFLOW_NAME = "subflow_name";
	
	private String subflowName;
	/**
	 * Maps each argument name to its parsed value in XML order; a repeated name keeps its first
	 * position but takes the last value.
	 */
	Map<String, SubstitutionContent> parameters;
	/**
	 * Maps each zero-based position to a parsed input_var name; keys run 0, 1, 2 without gaps
	 * because the index only advances when a name is kept.
	 */
	Map<Integer, SubstitutionContent> returnParams;
	
	public SubflowCallElementConfig(String appName, String fileName)
		throws SAXException, IOException, ParserConfigurationException, TransformerException,
			ElementConfigException {

		super(appName, fileName);
	}
	
	public SubflowCallElementConfig(Document doc, String defaultLanguage) 
	throws ElementConfigException {
		
		super(doc, defaultLanguage);
	}
	
	public SubflowCallElementConfig() {
		
		super();
	}
	
	@Override
	protected void init() {
		
		super.init();
		// Starts with empty maps; clone replaces them afterwards with copies of another instance's
		// maps.
		parameters = new LinkedHashMap<String, SubstitutionContent>();
		returnParams = new LinkedHashMap<Integer, SubstitutionContent>();
	}	
	
	@Override
	void parseDocument(Document doc, String defaultLanguage)
	throws ElementConfigException {
		
		super.parseDocument(doc, defaultLanguage);
		
			// Get subflow name
			NodeList nodeList = doc.getElementsByTagName(TAG_SUBFLOW_NAME);
			
			// getElementsByTagName on the document matches subflow_name at any depth, and only
			// exactly one match sets subflowName, so zero or several leave it null.
			if(nodeList != null && nodeList.getLength() == 1) {
				subflowName = getTextContent(nodeList.item(0));
			}	
			
		Element elem = doc.getDocumentElement();
	
		// Here the search starts at the root element, and again only a single new_data element is
		// parsed; otherwise both maps stay empty.
		NodeList newDataElems = elem.getElementsByTagName("new_data");					
	
		if (newDataElems != null && newDataElems.getLength() == 1) {
			
			try {
				// The arguments pass must run first, since it yields the new_data node that the
				// input-variable pass walks.
				Node newDataNode = getArgumentsFromXML(newDataElems);			
				getInputVariablesFromXML(newDataNode);				
			} catch (SubstitutionException sE) {
				// Only the message is carried over; the SubstitutionException is not attached as a
				// cause.
				throw new ElementConfigException(sE.getMessage());
			}
		}
	} 
	
	/**
	 * Parses each collected input_var name as a substitution and stores it under its position; the
	 * first parse failure stops the loop, and earlier entries stay in returnParams.
	 */
	private void getInputVariablesFromXML(Node newDataNode) throws SubstitutionException {
		Map<Integer, String> vars = getInputVariables(newDataNode);

		for (java.util.Map.Entry<Integer, String> entry : vars.entrySet()){ 
			returnParams.put(entry.getKey(), substitute.parseSubstitution((entry.getValue())));
		}	
	}

	/**
	 * Takes the first new_data node and parses each set_argument text value into parameters. It
	 * hands the node back for the input-variable pass.
	 */
	private Node getArgumentsFromXML(NodeList newDataElems) throws SubstitutionException {
		Map<String, String> args = null;
		Node newDataNode = newDataElems.item(0);
		
		 args = getArguments(newDataNode);
		
		if (args != null)
			for (java.util.Map.Entry<String, String> entry : args.entrySet()){ 
				parameters.put(entry.getKey(), substitute.parseSubstitution((entry.getValue())));
			}
		return newDataNode;
	}
	
	/**
	 * Walks only the direct children of node, keeping input_var elements with a non-empty name
	 * attribute. Example: children input_var name="a", input_var without name, input_var name="b"
	 * give {0=a, 1=b}.
	 */
	private Map<Integer, String> getInputVariables(Node node)
	{
		//Stores all the arguments
		Map<Integer, String> args = new LinkedHashMap<Integer, String>();
		if(node == null)
			return args;
		
		String varName = null;
		Node var = null;
		
		//Iterates over all the arguments
		NodeList varNodes = node.getChildNodes();
		int index = 0;
		for (int i=0; i<varNodes.getLength(); ++i){
			var = varNodes.item(i);
			
			if ("input_var".equals(var.getNodeName()))
			{
				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName != null && !varName.isEmpty()) {
					args.put(index++, varName);//update input variable list or map.
				}
			}
		}
		return args;
	}
	/**
	 * Maps each direct set_argument child's name attribute to its tag value; children with a
	 * missing or empty name are skipped, and a later duplicate name overwrites the earlier value.
	 */
	private Map<String, String> getArguments(Node node)
	{
		//Stores all the arguments
		Map<String, String> args = new LinkedHashMap<String, String>();
		String varName = null;
		
		Node var = null;
		String varValue = null; 
		
		//Iterates over all the arguments
		NodeList varNodes = node.getChildNodes();
	
		for (int i=0; i<varNodes.getLength(); ++i){
			var = varNodes.item(i);
			if ("set_argument".equals(var.getNodeName()))
			{
				varName = XmlAccessUtil.getAttributeValue("name", var);
				if (varName != null && !varName.isEmpty()) {
					varValue = XmlAccessUtil.getTagValue(var);
					args.put(varName, varValue); //update parameter list or map. 
				}
			}
		}
		return args;	
	}
	
	/**
	 * Joins only the direct text and CDATA children, so text inside nested elements is ignored.
	 * Example: <subflow_name>ab<![CDATA[c]]></subflow_name> gives "abc", and a node with no such
	 * children gives an empty string.
	 */
	private String getTextContent(Node node) {
		String value = "";
		NodeList children = node.getChildNodes();		
		
		if (children != null) { 		
		   for (int i=0; i<children.getLength(); ++i) {
		      Node child = children.item(i);
		      if((child.getNodeType() == Node.TEXT_NODE) || (child.getNodeType() == Node.CDATA_SECTION_NODE)){
		      	value = value + child.getNodeValue();
		      }
		   } 
		} 
	
		return value;
	}
	

	/**
	 * Returns null for a name that was never parsed. Otherwise it evaluates the stored
	 * substitution against elementAPI on every call and wraps a failure in an
	 * ElementConfigException naming the parameter.
	 */
	public String getParameterValue(
				String name,
				ElementAPI elementAPI) throws ElementConfigException {
			
				SubstitutionContent content = parameters.get(name);
				if (content == null) {
					return null;
				}
				try {
					return substitute.evaluateSubstitution(content, elementAPI).toString();
				} catch (SubstitutionException se) {
		            throw new ElementConfigException(
		                SUBSTITUTION_PROPERTY_ERROR
		                    + "parameter = " + name + "'.", se);
		        }
		}
	
	/**
	 * Evaluates every argument in XML order; a SubstitutionException is not caught here, so one
	 * failing entry aborts the whole call.
	 */
	public Map<String, String> getAllParameters(ElementAPI elementAPI) throws ElementConfigException, SubstitutionException {
		Map<String, String> retMap = new LinkedHashMap<String, String>();
		for(java.util.Map.Entry<String, SubstitutionContent> entry : parameters.entrySet()) {
			retMap.put(entry.getKey(), 	substitute.evaluateSubstitution(entry.getValue(), elementAPI).toString());
		}
		return retMap;		
	}

	/**
	 * Runs the same evaluation over returnParams, keyed by position; the resulting values are the
	 * resolved variable names.
	 */
	public Map<Integer, String> getAllReturnParameterNames(ElementAPI elementAPI) throws ElementConfigException, SubstitutionException {
		Map<Integer, String> retMap = new LinkedHashMap<Integer, String>();
		for(java.util.Map.Entry<Integer, SubstitutionContent> entry : returnParams.entrySet()) {
			retMap.put(entry.getKey(), 	substitute.evaluateSubstitution(entry.getValue(), elementAPI).toString());
		}
		return retMap;		
	}
	

	@Override
	@SuppressWarnings("unchecked")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
	public Object clone() {
		SubflowCallElementConfig elementConfigClone 
						= new SubflowCallElementConfig();
		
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
		elementConfigClone.parameters = (Map<String, SubstitutionContent>) ((LinkedHashMap<String, SubstitutionContent>)parameters).clone();
		elementConfigClone.returnParams = (Map<Integer, SubstitutionContent>) ((LinkedHashMap<Integer, SubstitutionContent>)returnParams).clone();
		return elementConfigClone;
	}
	
	public String getSubflowName() {
		return subflowName;
	}

}
