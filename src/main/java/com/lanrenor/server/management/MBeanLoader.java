/*
 * Scans the management directory under the server home, loads the classes there through a URL
 * class loader, and instantiates each concrete class that implements
 * LanrenorManagementBeanInterface. The scan runs once, inside the first getInstance call, and
 * getBeans then returns that same array, which OAMPManager walks to register JMX beans.
 */
package com.lanrenor.server.management;

import com.lanrenor.core.util.ClassLoadUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public final class MBeanLoader{

	private URLClassLoader classLoader;

	private String mLanrenorHome;

	/**
	 * Indexed like the scanned class names: a slot stays null when its class is an interface or
	 * not a management bean, and the array itself stays null when the directory is absent or
	 * unreadable.
	 */
	Object[] beans;

	private static final String LANRENOR_MANAGEMENT_BEAN_INTERFACE = "com.lanrenor.server.management.LanrenorManagementBeanInterface";

	/* singleton's only instance */
	private static MBeanLoader theInstance = null;   
	
	/**
	 * Default Constructor
	 * @throws LanrenorException
	 */
	private MBeanLoader() throws LanrenorException{
		initialize();
	}

	/**
	 * Get the only instance MBeanLoader.
	 *
	 * @return  The only MBeanLoader instance.
	 * @throws LanrenorException
	 */
	public static synchronized MBeanLoader getInstance() throws LanrenorException{
		// If the constructor throws, theInstance stays null, so a later call retries the scan.
		if (theInstance == null) {
			theInstance = new MBeanLoader();
		}

		return theInstance;
	}

	private void initialize() throws LanrenorException{
		mLanrenorHome = DirectoryStructure.getInstance().getLanrenorHome();
		loadBeans();
	}

	/**
	 * Loads every management bean class found in the management directory.
	 * @throws LanrenorException 
	 */
	private  void loadBeans() throws LanrenorException {

		String beansDirStr = null;
		// Joins home and subdirectory with exactly one separator: homes /srv/app and /srv/app/
		// both give /srv/app/management/.
		if (mLanrenorHome.endsWith(File.separator))
		   beansDirStr = mLanrenorHome + "management" + File.separator;
		else
		   beansDirStr = mLanrenorHome + File.separator + 
		   							   "management" + File.separator;

		File beansDir = new File(beansDirStr);
		if (beansDir.exists() && beansDir.canRead() && beansDir.isDirectory()) {

			System.out.println();
			System.out.println("Loading Management Beans ...");

			List classList = new ArrayList(16);
			String [] classNames = ClassLoadUtil.listAllClasses(beansDirStr);
			classList.addAll(ClassLoadUtil.getClassPaths(beansDirStr));
			
			
			URL[] urls = (URL[]) classList.toArray(new URL[classList.size()]);
			// The parent is this class's own loader, so the interface found by Class.forName below
			// is the same Class object the beans implement, which isAssignableFrom depends on.
			classLoader = new URLClassLoader(urls, this.getClass().getClassLoader());

			int len = classNames.length;

			beans = new Object[len];

			try {
				Class beanInterface = Class.forName(LANRENOR_MANAGEMENT_BEAN_INTERFACE);
				Class bean;
				
				for (int i = 0; i < len; i++) {
					bean = (Class) classLoader.loadClass(classNames[i]);
					if (!bean.isInterface() && beanInterface.isAssignableFrom(bean)) {
						beans[i] = bean.newInstance();
					}
				}
			} catch (Exception e) {
				// One class failing to load or construct aborts the whole scan.
				throw new LanrenorException("There was a problem loading management beans.",e);
			}
		}
	}

	/**
	 * 
	 * @return Object[]
	 */
	public Object[] getBeans() {
		return beans;
	}
}
