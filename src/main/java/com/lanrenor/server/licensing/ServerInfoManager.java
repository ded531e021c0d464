/*
 * Gathers the facts shown on the server information page as pairs of arrays, one of display names
 * and one of values, and turns each pair into template rows. One lazily created instance holds the
 * license info and plugin manager singletons, fetched once at construction. Each names method
 * lists labels in the same order as its matching values method, so callers must pass a matching
 * pair to toList.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ServerInfoManager {

    private PluginManager pluginManager = null;

    private static ServerInfoManager theInstance = null;

    private LicenseInfo license = null;

    private ServerInfoManager() {

        this.init();

    }

    private void init() {

        license = LicenseInfo.getInstance();

        pluginManager = PluginManager.getInstance();

    }

    /**
     * Synchronized so that concurrent first calls create one instance; the other singletons are
     * fetched during that construction.
     */
    public static synchronized ServerInfoManager getInstance() {

        if (theInstance == null) {

            theInstance = new ServerInfoManager();

        }

        return (theInstance);

    }

    /**
     * Sorts the map's keys and returns the values in that order, so display names are ordered by
     * key, not by text. For example, keys "b"→"Alpha" and "a"→"Zeta" give {"Zeta","Alpha"}. An
     * empty map gives an empty array.
     */
    public String[] getSupporedBrowserNames() {

        Map<?, ?> m = pluginManager.getSupportedPluginNameMap();

        String temp;

        int size = m.size();

        String[] browserNames = new String[size];

        m.keySet().toArray(browserNames);

        Arrays.sort(browserNames);

        String[] browserDisplayNames = new String[size];

        for (int i = 0; i < browserNames.length; i++) {

            temp = browserNames[i];

            browserDisplayNames[i] = (String) m.get(temp);

        }

        return (browserDisplayNames);

    }

    public String[] getSystemPropertyNames() {

        // Fourteen labels, matching the fourteen values: date and time first, then the twelve
        // properties in the order listed in getSystemPropertyValues.
        String[] displayNames = { "System Date", "System Time", "Java Version", "Java Vendor", "Java Runtime Name", "Java VM Name", "System Encoding", "Operating System", "OS Version",
                "OS Architecture", "User Name", "User Country", "User Language", "User Timezone" };

        return (displayNames);

    }

    public String[] getSystemPropertyValues() {

        final String names[] = { "java.version", "java.vendor", "java.runtime.name", "java.vm.name", "file.encoding", "os.name", "os.version", "os.arch", "user.name", "user.country",
                "user.language", "user.timezone" };

        Properties map = System.getProperties();

        String[] values = new String[names.length];

        for (int i = 0; i < names.length; i++) {

            // A property the JVM does not define gives null here.
            values[i] = map.getProperty(names[i]);
        }

        String[] result = new String[names.length + 2];

        Date date = new Date();

        // Locale.US keeps day and month names in English whatever the default locale is; the time
        // uses a 24-hour clock, such as "14:05:09".
        DateFormat formatter1 = new SimpleDateFormat("EEE, dd-MMM-yyyy zzz", Locale.US);

        DateFormat formatter2 = new SimpleDateFormat("HH:mm:ss", Locale.US);

        String systemDate = formatter1.format(date);

        String systemTime = formatter2.format(date);

        result[0] = systemDate;
        result[1] = systemTime;

        for (int i = 0; i < names.length; i++) {

            // Property values are shifted by two so that they follow date and time.
            result[i + 2] = values[i];

        }

        return (result);

    }

    /**
     * Lists only directories directly under applications and ignores plain files, then sorts the
     * names. If the directory is missing, unreadable or not a directory, the result is an empty
     * array.
     */
    public String[] getInstalledApplicationNames() {

        String[] result = new String[0];

        String appPath = null;

        // Get the path to the applications directory.

        String lanrenorHome = DirectoryStructure.getInstance().getLanrenorHome();

        // Avoids a doubled separator when the home path already ends with one.
        if (lanrenorHome.endsWith(File.separator)) {

            appPath = lanrenorHome + "applications" + File.separator;

        }
        else {

            appPath = lanrenorHome + File.separator + "applications" + File.separator;

        }

        File appDir = new File(appPath);

        if (appDir.exists() && appDir.canRead() && appDir.isDirectory()) {

            List<String> appList = new ArrayList<String>();

            File[] apps = appDir.listFiles();

            for (int i = 0; i < apps.length; i++) {

                File app = apps[i];

                if (app.isDirectory() == true) {

                    appList.add(app.getName());

                }

            }

            int size = appList.size();

            result = new String[size];

            for (int i = 0; i < size; i++) {

                result[i] = appList.get(i);

            }

        }

        Arrays.sort(result);

        return (result);

    }

    public String[] getJavaMemoryInfoNames() {

        String[] names = { "Maximum Memory", "Total Memory", "Used Memory", "Free Memory" };

        return (names);

    }

    public String[] getJavaMemoryInfoValues() {

        String[] result;

        String[] names = getJavaMemoryInfoNames();

        long[] values = new long[names.length];

        String bytes = " bytes";

        values[0] = Runtime.getRuntime().maxMemory();

        values[1] = Runtime.getRuntime().totalMemory();

        // Used memory is derived, so free memory is read before index 2 is set. With a total of
        // 256000000 and free of 56000000, used is 200000000.
        values[3] = Runtime.getRuntime().freeMemory();

        values[2] = values[1] - values[3];

        // Formatting uses the default locale's digit grouping; in a US locale this gives
        // "200,000,000 bytes".
        NumberFormat formatter = NumberFormat.getInstance();

        result = new String[names.length];

        for (int i = 0; i < names.length; i++) {

            result[i] = formatter.format(values[i]) + bytes;

        }

        return (result);

    }

    public String[] getProductInfoNames() {

        String[] names = { "Product Name", "Product Version", "Licensed Ports", "License Expiration Date" };

        return (names);

    }

    public String[] getProductInfoValues() {

        String[] names = getProductInfoNames();

        String[] values = new String[names.length];

        values[0] = "Cisco Unified CVP VXML Server";

        values[1] = "v10.5(1)";

        // Get the license information.

        values[2] = Integer.toString(license.getNumberOfPorts());

        String expirationDate = license.getLicenseExpirationDate();

        // A null expiration date is shown as "NEVER".
        if (expirationDate == null) {

            expirationDate = "NEVER";

        }

        values[3] = expirationDate;

        return (values);

    }

    /**
     * Builds one map per index, with keys Name and Value, for the template to loop over. values
     * must be at least as long as names, or an ArrayIndexOutOfBoundsException is thrown; any extra
     * values are ignored.
     */
    public List<Map<String, String>> toList(String[] names, String[] values) {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> map;

        for (int i = 0; i < names.length; i++) {

            map = new HashMap<String, String>();

            map.put("Name", names[i]);

            map.put("Value", values[i]);

            list.add(map);

        }

        return (list);

    }
}
