package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This class is the container for a complete VoiceXML document: the vxml tag
 * with its attributes, the meta tags, the document-level script, properties,
 * variables, links and events, and the forms. It renders the document with
 * {@link #getVXML()}.
 * <p>
 * This class renders a VoiceXML 1.0 document; the subclasses for later
 * versions override {@link #setup(String, String, String, boolean)} and
 * {@link #addVXML(Element)}.
 * 
 * @lanrenor.tag vxml
 */
public abstract class VMain extends VRoot {

	private static final long serialVersionUID = 2405287127410834633L;

	/**
	 * The names of the standard meta tags, indexed by meta type. Type 6 is an
	 * http-equiv meta tag and type 7 a meta tag with a custom name.
	 */
	protected static String[] metaNames = { "author", "copyright", "description", "keywords",
			"maintainer", "robots" };

	/**
	 * A meta tag of the document.
	 */
	protected static class Meta {
		public int type;

		public String name = null;

		public String content = null;
	}

	/**
	 * A variable declared at document level.
	 */
	protected static class Variable {
		public String name = null;

		public String expr = null;

		/** If true, the expression is surrounded by quotes. */
		public boolean handle;
	}

	/** Prints the document. */
	protected XMLOutputter outputter = null;

	/** The root element of the document. */
	protected Element vxml = null;

	/** The document. */
	protected Document doc = null;

	/** The language of the document, null if not set. */
	protected String language = null;

	/** The document-level script. */
	protected VAction script = null;

	/** The meta tags. */
	protected List<Meta> metas = new ArrayList<Meta>();

	/** Metadata elements, added to the document as they are. */
	protected List<Element> metadata = new ArrayList<Element>();

	/** The document-level properties. */
	protected VProperty properties = null;

	/** The document-level variables. */
	protected List<Variable> variables = new ArrayList<Variable>();

	/** The document-level links. */
	protected VLink links = null;

	/** The document-level events, by event name. */
	protected TreeMap<String, VEvent> events = new TreeMap<String, VEvent>();

	/** The forms, in the order they were added. */
	protected ArrayList<VForm> forms = new ArrayList<VForm>();

	/** The proprietary tags. */
	protected ArrayList<VRoot> ptags = new ArrayList<VRoot>();

	/** True once the content has been added to the vxml element. */
	protected boolean vxmlAdded = false;

	/**
	 * Static method used to get the VMain of the gateway adapter for the browser type.
	 * @param browserType The browser type requested; its gateway adapter must be loaded.
	 */
	public static VMain getPluginVMain(String browserType) {
		// The VMain returned is the adapter's prototype. getNew calls create on it instead of
		// using it as a document.
		return PluginManager.getInstance().getPlugin(browserType).getVMain();
	}

	/**
	 * Creates a new document, of the gateway adapter for the preference's browser
	 * type, without root document, base or language.
	 * 
	 * @param pref The preferences for this application.
	 * @return The new VMain.
	 * @throws VException
	 */
	public static VMain getNew(VPreference pref) throws VException {
		return getPluginVMain(pref.getBrowserType()).create(pref);
	}

	/**
	 * Implemented by the gateway adapter to create its VMain.
	 */
	public abstract VMain create(VPreference pref) throws VException;

	/**
	 * Creates a new document, of the gateway adapter for the preference's browser type.
	 * 
	 * @param pref The preferences for this application.
	 * @param id The URL of the application root document, or null.
	 * @param base The base URL of the document, or null.
	 * @param lang The language of the document, or null.
	 * @return The new VMain.
	 * @throws VException
	 */
	public static VMain getNew(VPreference pref, String id, String base, String lang)
			throws VException {
		return getPluginVMain(pref.getBrowserType()).create(pref, id, base, lang);
	}

	/**
	 * Implemented by the gateway adapter to create its VMain.
	 */
	public abstract VMain create(VPreference pref, String id, String base, String lang)
			throws VException;

	/**
	 * Constructor used by the gateway adapters to make their prototype.
	 */
	public VMain() {
	}

	/**
	 * Starts a new document: creates the vxml element with its attributes. The
	 * content already added is kept; {@link #clear()} removes it.
	 * 
	 * @param id The URL of the application root document. Null or empty for none.
	 * @param base The base URL of the document. Null or empty for none.
	 * @param lang The language of the document. VoiceXML 1.0 does not support
	 *            it, so it is ignored here.
	 * @param applicationTrans True if the document is for an application transfer.
	 * @throws VException
	 */
	public void setup(String id, String base, String lang, boolean applicationTrans)
			throws VException {
		// outputter and doc are set only here, so setup must run before getVXML; otherwise getVXML
		// fails on a null outputter.
		outputter = new XMLOutputter(Format.getPrettyFormat());

		vxml = new Element("vxml");
		vxml.setAttribute("version", "1.0");

		// set the application attribute if not null
		if (id != null && id.compareTo("") != 0) {
			vxml.setAttribute("application", id);
		}

		// set the base attribute if not null
		if (base != null && base.compareTo("") != 0) {
			vxml.setAttribute("base", base);
		}
		// These adapter hooks run after the standard attributes, so an adapter can replace
		// application or base by setting the same attribute name.
		setLogAttribute(vxml, applicationTrans);

		setProprietaryAttributes(vxml);

		// A new Document wraps the new vxml element, and whatever the previous element held is
		// dropped with it. Resetting vxmlAdded makes the next getVXML render the kept content into
		// this element.
		doc = new Document(vxml);
		vxmlAdded = false;
	}

	/**
	 * Lets a gateway adapter mark the vxml element for its browser's logging.
	 * Does nothing by default.
	 * 
	 * @param vxml The vxml element.
	 * @param applicationTrans True if the document is for an application transfer.
	 */
	protected void setLogAttribute(Element vxml, boolean applicationTrans) {
	}

	/**
	 * Sets the language of the document.
	 * 
	 * @param lang The language, e.g. "en-US".
	 */
	public void setLanguage(String lang) {
		language = lang;
	}

	/**
	 * Adds a form to the document. Forms are rendered in the order they are added.
	 * Null is ignored.
	 * 
	 * @param form The form to add.
	 */
	public void add(VForm form) {
		// The list keeps insertion order, so the same form added twice renders twice.
		if (form != null)
			forms.add(form);
	}

	/**
	 * Adds a document-level event. An event replaces any previously added
	 * event with the same name. Null is ignored.
	 * 
	 * @param event The event to add.
	 */
	public void add(VEvent event) {
		// The TreeMap uses natural ordering, so an event whose name is null throws
		// NullPointerException.
		if (event != null)
			events.put(event.getName(), event);
	}

	/**
	 * Declares a document-level variable.
	 * 
	 * @param name The name of the variable.
	 * @param expr Its initial value, or null for none.
	 * @param handle Whether the value is a string to quote rather than an expression.
	 */
	public void addVariable(String name, String expr, boolean handle) {
		Variable v = new Variable();
		v.name = name;
		v.expr = expr;
		v.handle = handle;
		// Duplicates are kept: declaring the same name twice renders two var elements, in the
		// order declared.
		variables.add(v);
	}

	/**
	 * Sets the document-level script.
	 * 
	 * @param action A script action.
	 */
	public void setScript(VAction action) {
		script = action;
	}

	/**
	 * Returns the forms of the document. The list is the document's own: changing it
	 * changes the document.
	 * 
	 * @return The forms, in the order they are rendered.
	 */
	public ArrayList<VForm> getForms() {
		return forms;
	}

	/**
	 * Removes the content of the document (forms, events, variables, properties,
	 * links, script, meta tags, metadata and proprietary tags). The vxml element
	 * built by setup is kept.
	 */
	public void clear() {
		script = null;
		metas.clear();
		metadata.clear();
		properties = null;
		variables.clear();
		links = null;
		events.clear();
		forms.clear();
		ptags.clear();
		// Removing the children undoes the last render. The attributes stay, including an xml:lang
		// set by that render.
		if (vxml != null)
			vxml.removeContent();
		vxmlAdded = false;
	}

	/**
	 * Adds the content of the document to its vxml element. The element passed is
	 * not used: the document always renders into its own vxml element.
	 * 
	 * @param e Not used.
	 * @throws VException If a part of the document cannot be rendered.
	 */
	@Override
	public void addVXML(Element e) throws VException {
		// Set in the xml namespace, this renders as xml:lang.
		if (language != null)
			vxml.setAttribute("lang", language, Namespace.XML_NAMESPACE);
		if (script != null)
			script.addVXML(vxml);
		int nMetas = metas.size();
		for (int i = 0; i < nMetas; i++) {
			Meta m = metas.get(i);
			Element meta = new Element("meta");
			// Types 0 to 5 index metaNames. Any other type besides 6 and 7 throws
			// ArrayIndexOutOfBoundsException.
			if (m.type == 6) {
				meta.setAttribute("http-equiv", m.name);
			} else if (m.type == 7) {
				meta.setAttribute("name", m.name);
			} else {
				meta.setAttribute("name", metaNames[m.type]);
			}
			meta.setAttribute("content", m.content);
			vxml.addContent(meta);
		}

		// This runs again at render time. An attribute set under the same name replaces the one
		// set in setup.
		setProprietaryAttributes(vxml);

		int nMetadata = metadata.size();
		for (int i = 0; i < nMetadata; i++) {
			vxml.addContent(metadata.get(i));
		}
		if (properties != null)
			properties.addVXML(vxml);

		int nVariables = variables.size();
		for (int i = 0; i < nVariables; i++) {
			Variable v = variables.get(i);
			// A null expr renders a var with no expr attribute.
			Element var = new Element("var").setAttribute("name", v.name);
			if (v.expr != null) {
				// Backslashes are doubled before quotes are escaped, so the backslash added in
				// front of a quote is not doubled again. Example: it's renders as 'it\'s' and a\b
				// as 'a\\b'.
				if (v.handle)
					var.setAttribute("expr", "'" + v.expr.replace("\\", "\\\\").replace("'", "\\'") + "'");
				else
					var.setAttribute("expr", v.expr);
			}
			vxml.addContent(var);
		}

		if (links != null)
			links.addVXML(vxml);

		// Events are added in reverse order of their names.
		Object[] eventNames = events.keySet().toArray();
		for (int i = eventNames.length - 1; i >= 0; i--) {
			events.get(eventNames[i]).addVXML(vxml);
		}

		int nForms = forms.size();
		for (int i = 0; i < nForms; i++) {
			forms.get(i).addVXML(vxml);
		}

		int nptags = ptags.size();
		for (int i = 0; i < nptags; i++) {
			ptags.get(i).addVXML(vxml);
		}
		// Without this flag, every getVXML call would append the whole content to the element
		// again.
		vxmlAdded = true;
	}

	/**
	 * Renders the document. The content is added to the vxml element the first
	 * time this is called.
	 * 
	 * @return The VoiceXML document.
	 * @throws VException If a part of the document cannot be rendered.
	 */
	public String getVXML() throws VException {
		// The content is rendered only once. Later changes to the lists are not shown, because
		// only setup and clear reset the flag.
		if (!vxmlAdded)
			addVXML(vxml);
		return outputter.outputString(doc);
	}
}
