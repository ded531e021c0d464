package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.util.ClassLoadUtil;
import com.lanrenor.core.vfc.ProprietaryTag;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.audio.VRecord;
import com.lanrenor.core.vfc.call.VTransfer;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VInitial;
import com.lanrenor.core.vfc.form.VMenuField;
import com.lanrenor.core.vfc.form.VObject;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.vfc.list.VList;
import com.lanrenor.core.vfc.list.VListField;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.VLink;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.core.vfc.util.vxml21.VData;
import com.lanrenor.core.vfc.util.vxml21.VForEach;
import com.lanrenor.server.voiceElement.MiscVoiceElementUtil;

import java.net.URLClassLoader;
import java.util.HashMap;

/**
 * The Plugin class represents the Gateway Adapter plugin.
 * It stores information related to standard and proprietary
 * gateway adapter tags within the Gateway Adapter Jar.
 *
 */
public class Plugin {
    String displayName = null;
    String udir = null;
    private String realName = null;
    private String pluginDirStr = null;
    
    /**
     * One instance per standard VFC type, keyed by that type and filled by loadVFCs; a later class
     * of the same type replaces the earlier one.
     */
    private HashMap<Class<?>, Object> standardTags = new HashMap<Class<?>, Object>();
    /**
     * Proprietary tag instances keyed by getProprietaryTagName(); a repeated name keeps the last
     * one loaded.
     */
    private HashMap<String, Object> proprietaryTags = new HashMap<String, Object>();
    private HashMap<String, String> settings = new HashMap<String, String>();
 
    public Plugin(String aRealName, String aDisplayName, String aPluginDirStr, String aUdir) {
        realName = aRealName;
        displayName = aDisplayName;
        pluginDirStr = aPluginDirStr;
        // A null directory stays null; otherwise it always ends with a slash, so grammars becomes
        // grammars/.
        if (aUdir != null) {
            if (aUdir.endsWith("/"))
                udir = aUdir;
            else 
                udir = aUdir + "/";
        }    
    }

    public String getRealName() {
        return realName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGrammarURLDirectory() {
        return udir;
    }
    /**
     * Returns null when the setting is absent.
     */
    public String getSettingValue(String settingName) {
        return (String) settings.get(settingName);
    }

    /**
     * Returns the stored map itself, so changes made through it are seen by later lookups.
     */
    public HashMap<String, String> getSettings() {
        return settings;
    }

    /**
     * Keeps the given map itself, not a copy.
     */
    public void setSettings(HashMap<String, String> aSettings) {
        settings = aSettings;
    }

    /**
     * Loading all the VFC related classes from this Plugin so that the system
     * will be able to execute objects created for these classes.
     * @param classLoader a classloader instance to load the vfc classes.
     */
    void loadVFCs(URLClassLoader classLoader) {
        try {
            // If the class names cannot be listed, the outer catch logs it and nothing is
            // registered.
            String[] classNames = ClassLoadUtil.listAllClasses(pluginDirStr);
            int len = classNames.length;
            for (int i = 0; i < len; i++) {
            	String theClassName = classNames[i];
                try {
                Class<?> aClass = classLoader.loadClass(theClassName);
                // Scan the proprietary tag first, then the standard tags
                if (ProprietaryTag.class.isAssignableFrom(aClass)) {
                    // Proprietary tags are checked first, so a class that is both a ProprietaryTag
                    // and a VRoot is registered only as a proprietary tag. The class needs an
                    // accessible no-argument constructor.
                    Object inst = aClass.newInstance();
                    proprietaryTags.put(((ProprietaryTag) inst).getProprietaryTagName(), inst);
                }
                else if (VRoot.class.isAssignableFrom(aClass)) {
                    // Only the first matching type in this chain is used, so a class assignable to
                    // several of them is registered under the earliest. A type placed below one it
                    // extends would never match. A VRoot class matching none of them is ignored.
                    if (VAudio.class.isAssignableFrom(aClass)) {
                        addStandardTag(VAudio.class, aClass);
                    }
                    else if (VRecord.class.isAssignableFrom(aClass)) {
                        addStandardTag(VRecord.class, aClass);
                    }
                    else if (VTransfer.class.isAssignableFrom(aClass)) {
                        addStandardTag(VTransfer.class, aClass);
                    }
                    else if (VBlock.class.isAssignableFrom(aClass)) {
                        addStandardTag(VBlock.class, aClass);
                    }
                    else if (VBuiltInField.class.isAssignableFrom(aClass)) {
                        addStandardTag(VBuiltInField.class, aClass);
                    }
                    else if (VForm.class.isAssignableFrom(aClass)) {
                        addStandardTag(VForm.class, aClass);
                    }
                    else if (VInitial.class.isAssignableFrom(aClass)) {
                        addStandardTag(VInitial.class, aClass);
                    }
                    else if (VListField.class.isAssignableFrom(aClass)) {
                        addStandardTag(VListField.class, aClass);
                    }
                    else if (VMenuField.class.isAssignableFrom(aClass)) {
                        addStandardTag(VMenuField.class, aClass);
                    }
                    else if (VObject.class.isAssignableFrom(aClass)) {
                        addStandardTag(VObject.class, aClass);
                    }
                    else if (VSubdialog.class.isAssignableFrom(aClass)) {
                        addStandardTag(VSubdialog.class, aClass);
                    }
                    else if (VList.class.isAssignableFrom(aClass)) {
                        addStandardTag(VList.class, aClass);
                    }
                    else if (VAction.class.isAssignableFrom(aClass)) {
                        addStandardTag(VAction.class, aClass);
                    }
                    else if (VMain.class.isAssignableFrom(aClass)) {
                        addStandardTag(VMain.class, aClass);
                    }
                    else if (VLink.class.isAssignableFrom(aClass)) {
                        addStandardTag(VLink.class, aClass);
                    }
                    else if (VProperty.class.isAssignableFrom(aClass)) {
                        addStandardTag(VProperty.class, aClass);
                    }
                    else if (VEvent.class.isAssignableFrom(aClass)) {
                        addStandardTag(VEvent.class, aClass);
                    }
                    else if (VIfGroup.class.isAssignableFrom(aClass)) {
                        addStandardTag(VIfGroup.class, aClass);
                    }
                    else if (VGrammar.class.isAssignableFrom(aClass)) {
                        addStandardTag(VGrammar.class, aClass);
                    }
                    else if (VData.class.isAssignableFrom(aClass)) {
                        addStandardTag(VData.class, aClass);
                    }
                    else if (VForEach.class.isAssignableFrom(aClass)) {
                        addStandardTag(VForEach.class, aClass);
                    }
                }
                else if (SpecialCaseHandler.class.isAssignableFrom(aClass)) {
                    // These two are accepted even though they are not VRoot types.
                    addStandardTag(SpecialCaseHandler.class, aClass);
                }
                else if (MiscVoiceElementUtil.class.isAssignableFrom(aClass)) {
                    addStandardTag(MiscVoiceElementUtil.class, aClass);
                }
                }
                catch (Exception e) {
                    // report the class that failed and continue with the rest
                    System.err.println("Unable to load plugin class " + theClassName + " from " + pluginDirStr);
                    // A failure for one class is logged and the remaining classes are still
                    // loaded.
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            // the plugin class list could not be read
            System.err.println("Unable to list plugin classes from " + pluginDirStr);
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the instance at load time; any exception here is caught for that class in loadVFCs.
     */
    private void addStandardTag(Class<?> vfcClass, Class<?> implementationClass) throws Exception {
        standardTags.put(vfcClass, implementationClass.newInstance());
    }

    /**
     * Get Gateway Adapter Audio VFC
     * @return Gateway Adapter Audio VFC object
     */
    public VAudio getVAudio() {
        // Each getter returns null when the adapter provides no class for that type.
        return (VAudio)standardTags.get(VAudio.class);
    }

    /**
     * Get Gateway Adapter Record VFC
     * @return Gateway Adapter Record VFC object
     */
    public VRecord getVRecord() {
        return (VRecord)standardTags.get(VRecord.class);
    }

    /**
     * Get Gateway Adapter Transfer VFC
     * @return Gateway Adapter Transfer VFC object
     */
    public VTransfer getVTransfer() {
        return (VTransfer)standardTags.get(VTransfer.class);
    }

    /**
     * Get Gateway Adapter Block VFC
     * @return Gateway Adapter Block VFC object
     */
    public VBlock getVBlock() {
        return (VBlock)standardTags.get(VBlock.class);
    }

    /**
     * Get Gateway Adapter Built In Field VFC
     * @return Gateway Adapter Built In Field VFC object
     */
    public VBuiltInField getVBuiltInField() {
        return (VBuiltInField)standardTags.get(VBuiltInField.class);
    }

    /**
     * Get Gateway Adapter Form VFC
     * @return Gateway Adapter Form VFC object
     */
    public VForm getVForm() {
        return (VForm)standardTags.get(VForm.class);
    }

    /**
     * Get Gateway Adapter Initial VFC
     * @return Gateway Adapter Initial VFC object
     */
    public VInitial getVInitial() {
        return (VInitial)standardTags.get(VInitial.class);
    }

    /**
     * Get Gateway Adapter MenuField VFC
     * @return Gateway Adapter MenuField VFC object
     */
    public VMenuField getVMenuField() {
        return (VMenuField)standardTags.get(VMenuField.class);
    }

    /**
     * Get Gateway Adapter Object VFC
     * @return Gateway Adapter Object VFC object
     */
    public VObject getVObject() {
        return (VObject)standardTags.get(VObject.class);
    }

    /**
     * Get Gateway Adapter Subdialog VFC
     * @return Gateway Adapter Subdialog VFC object
     */
    public VSubdialog getVSubdialog() {
        return (VSubdialog)standardTags.get(VSubdialog.class);
    }

    /**
     * Get Gateway Adapter List VFC
     * @return Gateway Adapter List VFC object
     */
    public VList getVList() {
        return (VList)standardTags.get(VList.class);
    }

    /**
     * Get Gateway Adapter List Field VFC
     * @return Gateway Adapter List Field VFC object
     */
    public VListField getVListField() {
        return (VListField)standardTags.get(VListField.class);
    }

    /**
     * Get Gateway Adapter Action VFC
     * @return Gateway Adapter Action VFC object
     */
    public VAction getVAction() {
        return (VAction)standardTags.get(VAction.class);
    }

    /**
     * Get Gateway Adapter Main VFC
     * @return Gateway Adapter Main VFC object
     */
    public VMain getVMain() {
        return (VMain)standardTags.get(VMain.class);
    }

    /**
     * Get Gateway Adapter Link VFC
     * @return Gateway Adapter Link VFC object
     */
    public VLink getVLink() {
        return (VLink)standardTags.get(VLink.class);
    }

    /**
     * Get Gateway Adapter Property VFC
     * @return Gateway Adapter Property VFC object
     */
    public VProperty getVProperty() {
        return (VProperty)standardTags.get(VProperty.class);
    }

    /**
     * Get Gateway Adapter Event VFC
     * @return Gateway Adapter Event VFC object
     */
    public VEvent getVEvent() {
        return (VEvent)standardTags.get(VEvent.class);
    }
    
    /**
     * Get Gateway Adapter IfGroup VFC
     * @return Gateway Adapter If Group VFC object
     */
    public VIfGroup getVIfGroup() {
        return (VIfGroup)standardTags.get(VIfGroup.class);
    }

    /**
     * Get Gateway Adapter Grammar VFC
     * @return Gateway Adapter Grammar VFC object
     */
    public VGrammar getVGrammar() {
        return (VGrammar)standardTags.get(VGrammar.class);
    }

    /**
     * Get Gateway Adapter Data VFC
     * @return Gateway Adapter Data VFC object
     */
    public VData getVData() {
        return (VData)standardTags.get(VData.class);
    }
    
    /**
     * Get Gateway Adapter ForEach VFC
     * @return Gateway Adapter ForEach VFC object
     */
    public VForEach getVForEach() {
        return (VForEach)standardTags.get(VForEach.class);
    }
    
    /**
     * Get Gateway Adapter SpecialCaseHandler VFC
     * @return Gateway Adapter SpecialCaseHandler VFC object
     */
    public SpecialCaseHandler getSpecialCaseHandler() {
        return (SpecialCaseHandler)standardTags.get(SpecialCaseHandler.class);
    }

    /**
     * Get Gateway Adapter MiscVoiceElementUtil VFC
     * @return Gateway Adapter MiscVoiceElementUtil VFC object
     */
    public MiscVoiceElementUtil getMiscVoiceElementUtil() {
        return (MiscVoiceElementUtil) standardTags.get(MiscVoiceElementUtil.class);
    }

    /**
     * Get Gateway Adapter specific proprietary tag
     * @return VRoot object
     */
    public VRoot getProprietaryTag(String tagName) {
        // Null when no tag has this name; a registered tag that is not a VRoot makes the cast
        // throw ClassCastException.
        return (VRoot)proprietaryTags.get(tagName);
    }
}
