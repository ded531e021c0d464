/*
 * Collects the input variables a subflow start element declares and resolves their names at run
 * time. parseDocument runs the base parse and gathers every input_var element in document order.
 * Each one with a non-empty name is stored under a zero-based index as an
 * InputSubstitutionContent, with the name parsed as a substitution and the type kept raw.
 * getInputParameterName resolves one index through an ElementAPI. getAllParametersName resolves
 * all of them, returning InputVariable pairs of resolved name and type.
 */
package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.session.ElementAPI;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SubflowStartElementConfig extends ElementConfig {

	protected static final String SUBSTITUTION_SRC_ERROR = "There was an error " +
	"evaluating substitution for an audio file URI.";

	protected static final String SUBSTITUTION_PROPERTY_ERROR = 
		"There was an error evaluating substitution for the property named '";
	
	private static final String INPUT_VAR_TAG = "input_var";
		
	/**
	 * Maps each zero-based position to a parsed name and type; keys are contiguous because the
	 * index only grows on a stored entry, and getInputParameterName relies on that for its range
	 * check.
	 */
	protected Map<Integer, InputSubstitutionContent> inputParams;
	
	public SubflowStartElementConfig(String appName, String fileName)
		throws SAXException, IOException, ParserConfigurationException, TransformerException,
			ElementConfigException {

		super(appName, fileName);
	}
	
	public SubflowStartElementConfig(Document doc, String defaultLanguage) 
	throws ElementConfigException {
		
		super(doc, defaultLanguage);
	}
	
	public SubflowStartElementConfig() {
		
		super();
	}
	
	@Override
	protected void init() {
		
		super.init();
		inputParams = new LinkedHashMap<Integer, InputSubstitutionContent>();

	}	

	@Override
	void parseDocument(Document doc, String defaultLanguage)
	throws ElementConfigException {
		
		super.parseDocument(doc, defaultLanguage);
	
		// Unlike the call and return configs, this search covers the whole document at any depth
		// rather than the children of one new_data element.
		NodeList varList = doc.getElementsByTagName(INPUT_VAR_TAG);
		
		Map<Integer, InputVariable> vars = null;
		
		if(varList == null)
		{
			return;
		}
		else
		{
			vars = getVariables(varList);
		
			for (java.util.Map.Entry<Integer, InputVariable> entry : vars.entrySet()) {
				try {
					InputVariable input = entry.getValue();
					inputParams.put(entry.getKey(), new InputSubstitutionContent(substitute.parseSubstitution(input.getName()), input.getType()));
				} catch (SubstitutionException e) {
					// Only the message survives, and the first failing name stops parsing with
					// earlier entries already stored.
					throw new ElementConfigException(e.getMessage());
				}
			}
		}
	} 
	
	/**
	 * Example: input_var name="x" type="int", input_var with an empty name, input_var name="y"
	 * type="string" give {0=x/int, 1=y/string}. The unnamed element uses no index, though its type
	 * is still read.
	 */
	private Map<Integer, InputVariable> getVariables(NodeList inputVars)
	{
		//Stores all the arguments
		Map<Integer, InputVariable> args = new LinkedHashMap<Integer, InputVariable>();
		
		if(inputVars == null)
			return args;
		
		String varName = null;
		Node var = null;
		String varType = null; 
		
		//Iterates over all the arguments
		int indx = 0;
		for (int i=0; i<inputVars.getLength(); ++i){
			var = inputVars.item(i);
			if (INPUT_VAR_TAG.equals(var.getNodeName()))
			{
				varName = XmlAccessUtil.getAttributeValue("name", var);
				varType = XmlAccessUtil.getAttributeValue("type", var);

				if (varName != null && !varName.isEmpty()) {
					args.put(indx++, new InputVariable(varName, varType)); //update parameter list or map. 
				}
			}
		}
		return args;	
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
	public Object clone() {
		SubflowStartElementConfig configClone 
						= new SubflowStartElementConfig();
		
		configClone.settingsHash = cloneMap(settingsHash);
		configClone.elementVarHash = cloneMap(elementVarHash);
		configClone.sessionVarHash = cloneMap(sessionVarHash);
		configClone.logDataHash = cloneMap(logDataHash);
		
		configClone.warningArray = (ArrayList<String>) warningArray.clone();

		configClone.substitute = (SubstitutionConfig) substitute.clone();
		
		configClone.elementVarOrder = (ArrayList<String>) elementVarOrder
						.clone();
		configClone.sessionVarOrder = (ArrayList<String>) sessionVarOrder
						.clone();
		configClone.logElementVarList = (ArrayList<LogElementVar>) logElementVarList
						.clone();

		if (uid != null)
			configClone.uid = (SubstitutionContent) uid.clone();
		if (defaultPath != null)
			configClone.defaultPath = (SubstitutionContent) defaultPath
							.clone();
		if (maintainer != null)
			configClone.maintainer = (SubstitutionContent) maintainer
							.clone();
		if (timeout != null)
			configClone.timeout = (SubstitutionContent) timeout.clone();
		if (encoding != null)
			configClone.encoding = (SubstitutionContent) encoding
							.clone();
		if (language != null)
			configClone.language = (SubstitutionContent) language
							.clone();
		configClone.invalidateSession = invalidateSession;
		configClone.inputParams = (Map<Integer, InputSubstitutionContent>) ((LinkedHashMap<Integer, InputSubstitutionContent>)inputParams).clone();

		return configClone;
	}
	
	/**
	 * Returns an empty string, not null, for an index outside 0..size-1; with two stored inputs,
	 * index 2 or -1 gives "". Valid indexes are evaluated on each call, and a failure is wrapped
	 * in an ElementConfigException.
	 */
	public  String getInputParameterName(int index, ElementAPI elementAPI) throws ElementConfigException {
		String paramValue = "";
		int size = (inputParams).size();
		
		if(index < 0 || index >= size)
		{
			return paramValue;
		}
		
		InputSubstitutionContent content = inputParams.get(index);
		if (content == null) {
			return paramValue;
		}
		try {
			return substitute.evaluateSubstitution(content.getContent(), elementAPI).toString();
		} catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "type" + "'.", se);
		}
	}
	
	/**
	 * Evaluates every stored name in index order and pairs it with its raw type; the first failure
	 * aborts the call and keeps only its message.
	 */
	public Map<Integer, InputVariable> getAllParametersName(ElementAPI elementAPI) throws ElementConfigException {
		Map<Integer, InputVariable> retMap = new LinkedHashMap<Integer, InputVariable>();
		for(java.util.Map.Entry<Integer, InputSubstitutionContent> entry : inputParams.entrySet()) {
			try {
				InputSubstitutionContent content = entry.getValue();
				retMap.put(entry.getKey(), new InputVariable(substitute.evaluateSubstitution(content.getContent(), elementAPI).toString(), content.getType()));
			} catch (SubstitutionException e) {
				throw new ElementConfigException(e.getMessage());
			}
		}
		return retMap;
	}
	
		/**
		 * Parse-time pair of the name as an unevaluated substitution and the type attribute as
		 * read.
		 */
		public static class InputSubstitutionContent{
					
			final SubstitutionContent content;
			final String type;
			
			public InputSubstitutionContent(SubstitutionContent content, String type){
				
				this.content = content;
				this.type = type;
			}	
		
			public SubstitutionContent getContent() {
				return content;
			}
		
			public String getType() {
				return type;
			}
		}
		
		/**
		 * Pairs a resolved name with its raw type; it is Serializable with a fixed
		 * serialVersionUID, so changing its fields affects compatibility with already serialized
		 * instances.
		 */
		public static class InputVariable implements Serializable{
	
			private static final long serialVersionUID = 8451996570912280843L;
			
			final String name;
			final String type;
			
			public InputVariable(String name, String type) {
				super();
				this.name = name;
				this.type = type;
			}

			public String getName() {
				return name;
			}

			public String getType() {
				return type;
			}	
		}
}
