package com.lanrenor.core.vfc;

import com.lanrenor.core.util.ClassLoadUtil;
import com.lanrenor.core.voicebrowser.Plugin;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads the gateway adapter stand-in that the build lays out in target/home, the way
 * PluginManager.loadPlugins does (plugin.xml, one class loader over classes/ and lib/,
 * Plugin.loadVFCs), and registers it with the PluginManager. The licence check of
 * loadPlugins is left out: it needs a running server.
 */
public final class StubGatewayAdapter {

	/** The adapter's version folder, as the build lays it out. */
	public static final File DIR = new File("target/home/gateways/vxml21_stub/6.0.1");

	/**
	 * Set only once the adapter is registered, so later calls return at once and the adapter is
	 * registered once per JVM.
	 */
	private static String browserType = null;

	private StubGatewayAdapter() {
	}

	/**
	 * @return the browser type (gateway name) of the loaded adapter
	 */
	@SuppressWarnings("unchecked")
	public static synchronized String load() throws Exception {
		if (browserType != null) {
			return browserType;
		}
		if (!DIR.isDirectory()) {
			throw new IllegalStateException("The build has not laid out the adapter in " + DIR.getAbsolutePath());
		}
		// PluginManager takes the server home from DirectoryStructure.
		if (System.getProperty("Lanrenor.Home") == null) {
			DirectoryStructure.initialize(new File("target/home").getAbsolutePath());
		}

		Element root = XmlAccessUtil.getDocument(new File(DIR, "plugin.xml")).getDocumentElement();
		String realName = XmlAccessUtil.getTagValue(XmlAccessUtil.getChildTag("gateway", root));
		String displayName = XmlAccessUtil.getTagValue(XmlAccessUtil.getChildTag("display_name", root));
		String udir = XmlAccessUtil.getTagValue(XmlAccessUtil.getChildTag("url_dir", root));
		HashMap<String, String> settings = new HashMap<String, String>();
		for (Object o : XmlAccessUtil.getAllChildTags("setting", root)) {
			Node setting = (Node) o;
			// The first attribute of each setting is taken as its name; a later setting with the
			// same name replaces the earlier one.
			settings.put(setting.getAttributes().item(0).getNodeValue(), XmlAccessUtil.getTagValue(setting));
		}

		List<URL> classPaths = ClassLoadUtil.getClassPaths(DIR.getPath());
		// The parent is PluginManager's loader, so the adapter's classes resolve Plugin and the
		// other core classes from the same loader as the test.
		URLClassLoader loader = new URLClassLoader(classPaths.toArray(new URL[classPaths.size()]),
				PluginManager.class.getClassLoader());
		Plugin plugin = new Plugin(realName, displayName, DIR.getAbsolutePath(), udir);
		plugin.setSettings(settings);
		// Called through reflection with setAccessible, since the call comes from outside Plugin.
		Method loadVFCs = Plugin.class.getDeclaredMethod("loadVFCs", URLClassLoader.class);
		loadVFCs.setAccessible(true);
		loadVFCs.invoke(plugin, loader);

		// The plugins map is written directly, keyed by the gateway name, so
		// getPlugin(browserType) finds this adapter.
		Field plugins = PluginManager.class.getDeclaredField("plugins");
		plugins.setAccessible(true);
		((Map<String, Plugin>) plugins.get(PluginManager.getInstance())).put(realName, plugin);
		browserType = realName;
		return browserType;
	}
}
