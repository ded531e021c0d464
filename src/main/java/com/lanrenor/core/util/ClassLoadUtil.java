package com.lanrenor.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;

/**
 * Utility class for class and jar file loading.
 */
public class ClassLoadUtil {

	/**
	 * Load a list of given classes into a custom class loader.
	 *
	 * @param loader Some implementation of <code>URLClassLoader</code>
	 * @param dir The directory that contains a classes directory and lib directory.
	 * These directories and their files will be loaded.
	 * @throws ClassNotFoundException If a class is not found.
	 */
	public static void loadAllClasses (URLClassLoader loader, String dir)
		throws ClassNotFoundException {

		// Only the loader is checked. A null dir still builds paths such as "null/classes".
		Assert.assertNotNull("Class Loader loader is null!", loader);

		File f;

		// Loose classes under dir/classes load before any jar in dir/lib.
		f = new File(dir + File.separator + "classes");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			loadClasses(loader, f);
		}

		f = new File(dir + File.separator + "lib");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			// The extension match ignores case, so ".JAR" counts. Jars load in File.list order,
			// which is not guaranteed.
			String[] filenames = f.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File jar = new File(f, filenames[i]);
					loadJar(loader, jar);
				}
			}
		}
	}

	/**
	 * Load a list of given classes into a custom class loader.
	 *
	 * @param loader Some implementation of <code>URLClassLoader</code>
	 * @param dir The directory that contains only these classes.
	 * @throws ClassNotFoundException If a class is not found.
	 */
	public static void loadClasses (URLClassLoader loader, File dir)
		throws ClassNotFoundException {

		// The directory is its own root, so names start at the package just below it. loadClass
		// throws ClassNotFoundException unless dir is reachable through the loader.
		String[] classList = (String [])listClasses(dir, dir.toString());
		for (int i = 0; i < classList.length; i++) {
			loader.loadClass(classList[i]);
		}
	}

	/**
	 * Load a list of given classes into a custom class loader.
	 *
	 * @param loader Some implementation of <code>URLClassLoader</code>
	 * @param jar The JAR file with the classes contained within.
	 * @throws ClassNotFoundException If a class is not found.
	 */
	public static void loadJar (URLClassLoader loader, File jar)
		throws ClassNotFoundException {

		String[] classList = (String [])listJar(jar);
		for (int i = 0; i < classList.length; i++) {
			loader.loadClass(classList[i]);
		}
	}

	/**
	 * Returns a fully qualified class as a key and a Long object
	 * as the value that will determine it's last modified date.
	 *
	 * @param dir The directory to find classes and JARs in.
	 * @return HashMap<String, Long> Returns a valid HashMap
	 * object that matches a fully qualified class as a key, and
	 * the last modified date of that file as the value.
	 */
	public static HashMap<String, Long> getAllLastModified (String dir) {
		// A class found in several places keeps the last timestamp written: lib jars overwrite
		// classes, and a later jar overwrites an earlier one.
		HashMap<String, Long> h = new HashMap<String, Long>();

		File f = new File(dir + File.separator + "classes");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			getLastModifiedClasses(f, f.toString(), h);
		}

		f = new File(dir + File.separator + "lib");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			String[] filenames = f.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File jar = new File(f, filenames[i]);
					// Every class in a jar gets the jar file's time, not its entry's.
					getLastModifiedJar(jar, h);
				}
			}
		}

		return h;
	}

	/**
	 * List all non-system classes that are associated with a
	 * given application directory.
	 *
	 * @param dir The directory to find classes in.
	 * @return A list of package and class names associated with the directory.
	 */
	public static String[] listAllClasses(String dir) {
		ArrayList<String> l = new ArrayList<String>();

		String[] classNames = null;

		File f = new File(dir + File.separator + "classes");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			// Duplicates are kept, so a class in both classes and a jar is listed twice.
			classNames = listClasses(f, f.toString());
			for (int i = 0; i < classNames.length; i++) {
				l.add(classNames[i]);
			}
		}

		f = new File(dir + File.separator + "lib");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			String[] filenames = f.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File jar = new File(f, filenames[i]);
					classNames = listJar(jar);
					for (int j = 0; j < classNames.length; j++) {
						l.add(classNames[j]);
					}
				}
			}
		}

		return l.toArray(new String[l.size()]);
	}

	/**
	 * List all non-system classes that are associated with a
	 * given adapters directory.
	 *
	 * @param dir The directory to find classes in.
	 * @return A list of package and class names associated with the directory.
	 */
	public static String[] listAllAdapterClasses(String dir) {
		String[] classNames = null;

		ArrayList<String> l = new ArrayList<String>();

		// Only directories directly under dir are scanned. Each is treated as an application
		// directory with its own classes and lib.
		File[] gateways = new File(dir).listFiles();
		for (int i = 0; i < gateways.length; i++) {
			if (gateways[i].isDirectory()) {
				/** File behaves the same way for all OS's, so list any
				    files that are directories under the adapters directory */
				classNames = listAllClasses(gateways[i].toString());
				for (int j = 0; j < classNames.length; j++) {
					l.add(classNames[j]);
				}
			}
		}

		return l.toArray(new String[l.size()]);
	}

	/**
	 * List the classes in a given directory.
	 *
	 * @param dir The directory to find classes in.
	 * @param rootPath The location from which to trim off a beginning path.
	 */
	public static String[] listClasses(File dir, String rootPath) {
		String className = null;
		ArrayList l = new ArrayList();

		String[] filenames = dir.list();
		File[] files = dir.listFiles();

		for (int i = 0; i < filenames.length; i++) {
			String filename = filenames[i].toLowerCase();

			// Unreadable entries, files or directories, are skipped silently.
			if (files[i].canRead()) {
				// handle directory recursively
				if (files[i].isDirectory()) {
					String[] recursiveClasses = listClasses(files[i], rootPath);
					for (int j = 0; j < recursiveClasses.length; j++) {
						l.add(recursiveClasses[j]);
					}
				// it must be a file
				} else {
					if (filename.endsWith(".class")) {
						filename = filenames[i];

						String packageName = dir.toString();
						// Strips the root plus one separator. Root /app/classes and dir
						// /app/classes/com/x give "com.x."; the root itself gives no package.
						if (packageName.startsWith(rootPath)) {
							if (packageName.equals(rootPath)) {
								packageName = "";
							} else {
								packageName = packageName.substring(rootPath.length() + 1)
													+ ".";
							}
						}
						packageName = packageName.replace(File.separatorChar, '.');

						// Removes the 6-character ".class" suffix, so Foo.class becomes Foo. The
						// name keeps its original case.
						className = packageName + filename.substring(0, filename.length() - 6);

						l.add(className);
					}
				}
			}
		}

		return (String[])l.toArray(new String[l.size()]);
	}

	/**
	 * List all classes contained in a given JAR file.
	 *
	 * @param jar The JAR file contents that should be listed.
	 * @return A list of fully qualified class names.
	 */
	public static String[] listJar(File jar) {
		String className = null;
		ArrayList l = new ArrayList();
		JarFile jarFile = null;

		try {
			jarFile = new JarFile(jar);
			Enumeration classEnum = jarFile.entries();
			String lowerCaseClassName = null;
			while (classEnum.hasMoreElements()) {
				className = classEnum.nextElement().toString();

				lowerCaseClassName = className.toLowerCase();

				if (lowerCaseClassName.endsWith(".class")) {
					// Entry names always use '/', so a/b/C.class becomes a.b.C. Inner classes such
					// as A$B are included.
					className = className.substring(0, className.length() - 6).replace('/', '.');
					l.add(className);
				}
			}
		} catch (IOException e) {
			// Assert.fail receives only the jar path, and the IOException itself is dropped.
			Assert.fail("Error with JAR file: " + jar.toString()); }
		finally
		{
			if (jarFile != null)
			{
				try
				{
					// A failure on close is ignored so it cannot replace the result or an earlier
					// error.
					jarFile.close();
				}
				catch (IOException io)
				{
				}
			}
		}

		return (String[])l.toArray(new String[l.size()]);
	}

	/**
	 * Retrieve class paths for a given directory. This includes classes directories
	 * and lib directories.
	 *
	 * @param dir The directory that contains a classes directory and lib directory.
	 * @return List<URL> A list of file URLs represetned by
	 * <code>java.net.URL</code> objects.
	 */
	public static List<URL> getClassPaths(String dir) {
		// URLClassLoader searches URLs in list order, so loose classes shadow jar entries with the
		// same name.
		List<URL> list = new ArrayList<URL>();

		File f = new File(dir + File.separator + "classes");
		if (f.exists() && f.canRead() && f.isDirectory()) {
			try {
				// The trailing separator marks a directory. URLClassLoader treats a file URL
				// without it as a jar.
				String path = f.getCanonicalPath() + File.separator;

				// Backslashes become '/', so Windows paths form a valid URL path.
				URL url = new URL("file", null, path.replace('\\', '/'));
					list.add(url);
			} catch (Exception e) {
				Assert.fail("Error with class paths: " + dir + "/classes"); }
		}

		File directory = new File(dir + File.separator + "lib");
		if (directory.exists() && directory.canRead() && directory.isDirectory()) {
			String[] filenames = directory.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File file = new File(directory, filenames[i]);
					try {
						URL url = new URL("file", null, file.getCanonicalPath());
						list.add(url);
					} catch (IOException e) {
						Assert.fail("Error with class paths: " + dir + "/lib"); }
				}
			}
		}
		return list;
	}

	/**
	 * Assists the method by the same name.
	 */
	private static void getLastModifiedClasses(File dir, String rootPath, HashMap<String, Long> h) {
		String className = null;

		String[] filenames = dir.list();
		File[] files = dir.listFiles();

		for (int i = 0; i < filenames.length; i++) {
			String filename = filenames[i].toLowerCase();

			if (files[i].canRead()) {
				// handle directory recursively
				if (files[i].isDirectory()) {
					getLastModifiedClasses(files[i], rootPath, h);
				// it must be a file
				} else {
					if (filename.endsWith(".class")) {
						// File.lastModified returns 0 when the time cannot be read.
						Long lastModified = new Long(files[i].lastModified());
						filename = filenames[i];

						String packageName = dir.toString();
						if (packageName.startsWith(rootPath)) {
							if (packageName.equals(rootPath)) {
								packageName = "";
							} else {
								packageName = packageName.substring(rootPath.length() + 1)
													+ ".";
							}
						}
						packageName = packageName.replace(File.separatorChar, '.');

						className = packageName + filename.substring(0, filename.length() - 6);

						h.put(className, lastModified);
					}
				}
			}
		}
	}

	/**
	 * Assists the method by the same name.
	 */
	private static void getLastModifiedJar(File jar, HashMap<String, Long> h) {
		String className = null;
		JarFile jarFile = null;

		try {
			// Read once and shared by every entry in the jar.
			Long lastModified = new Long(jar.lastModified());

			jarFile = new JarFile(jar);
			Enumeration classEnum = jarFile.entries();
			String lowerCaseClassName = null;
			while (classEnum.hasMoreElements()) {
				className = classEnum.nextElement().toString();

				lowerCaseClassName = className.toLowerCase();

				if (lowerCaseClassName.endsWith(".class")) {
					className = className.substring(0, className.length() - 6).replace('/', '.');
					h.put(className, lastModified);
				}
			}
		} catch (IOException e) {
			Assert.fail("Error with JAR file: " + jar.toString()); }
		finally
		{
			if (jarFile != null)
			{
				try
				{
					jarFile.close();
				}
				catch (IOException io)
				{
				}
			}
		}
	}
}
