/*
 * Routes each request of the licensing and server info web area to a shared page object and
 * returns the Velocity template that page picks. handleRequest checks cases in a fixed order: an
 * initialization error, then the passwordHelp, logout and info actions, then either a first visit
 * with no CurrentPage parameter or the page named by it. Only the first matching case runs. Pages
 * share login state through HTTP session attributes. Templates come from a jar set up in
 * loadConfiguration. Whether an account exists is read from a login properties file under the home
 * directory.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.servlet.VelocityServlet;

public class LicenseServlet extends VelocityServlet {

    private static final long serialVersionUID = -4319637726977427422L;

    private static final String LOGIN_FILE_DIR = "conf";

    private static final String LOGIN_FILE_NAME = "login.properties";

    private static final String errorMessage = "The licensing.jar template file is not valid to run the server: " + "Please verify the license "
            + "information and contact a support representative.";

    public LicenseServlet() {

    }

    /**
     * Lets the superclass set up Velocity first, then publishes the container's info string and
     * servlet API version as JVM-wide system properties; a container reporting major 3 and minor 1
     * yields ServerVersion "3.1".
     */
    public void init(ServletConfig config) throws ServletException {

        super.init(config);

        // Record the servlet container name and version as system properties.

        ServletContext servletContext = config.getServletContext();

        String serverName = servletContext.getServerInfo();

        int majorVersion = servletContext.getMajorVersion();

        int minorVersion = servletContext.getMinorVersion();

        String serverVersion = majorVersion + "." + minorVersion;

        System.setProperty("ServerName", serverName);

        System.setProperty("ServerVersion", serverVersion);

    }

    /**
     * Returns true only when the login properties file opens, loads and defines both Username and
     * Password, with any value, even empty, counting. A missing file makes the FileInputStream
     * constructor throw FileNotFoundException, an IOException, so the result is false.
     */
    private boolean accountDataExists() {

        boolean dataExists = false;

        String home = DirectoryStructure.getInstance().getLanrenorHome();

        // For example, a home of "/opt/x" on Unix gives "/opt/x/conf/login.properties".
        String propPath = home + File.separator + LOGIN_FILE_DIR + File.separator + LOGIN_FILE_NAME;

        File propFile = new File(propPath);

        Properties prop = new Properties();

        try {

            FileInputStream fis = new FileInputStream(propFile);

            if (propFile.exists()) {

                prop.load(fis);

                if (prop.getProperty("Username") != null && prop.getProperty("Password") != null) {

                    dataExists = true;

                }

            }

            fis.close();

        }
        catch (IOException e) {

        }

        return (dataExists);

    }

    /**
     * VelocityServlet calls this while initializing to get its runtime settings; final stops
     * subclasses from changing where templates are loaded from.
     */
    final protected Properties loadConfiguration(ServletConfig config) throws IOException {

        Properties prop = new Properties();

        String root = Controller.getRootPath();

        // A root path of "/srv/app" gives "jar:file:/srv/app/WEB-INF/templates/licensing.jar", the
        // only template source, so every template a page names must be inside that jar.
        String jarPath = "jar:file:" + root + "/WEB-INF/templates/licensing.jar";

        prop.setProperty("resource.loader", "jar");
        prop.setProperty("jar.resource.loader.description", "Velocity Jar Resource Loader");
        prop.setProperty("jar.resource.loader.class", "org.apache.velocity.runtime.resource.loader.JarResourceLoader");
        prop.setProperty("jar.resource.loader.path", jarPath);
        // Loaded templates are cached, and the jar is checked for changes at most every 60
        // seconds.
        prop.setProperty("jar.resource.loader.cache", "true");
        prop.setProperty("jar.resource.loader.modificationCheckInterval", "60");

        // Velocity's own log output is discarded.
        prop.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");

        return (prop);

    }

    public Template handleRequest(HttpServletRequest req, HttpServletResponse res, Context context) {

        Template template = null;

        HtmlPage page = null;

        HttpSession session = req.getSession();

        // Determine the current page and determine what action to take.

        String currentPage = req.getParameter("CurrentPage");

        String action = req.getParameter("action");

        String uri = req.getRequestURI();

        // Handle an error on initialization.

        if ((Controller.errorOnInit == true && Controller.showLicensePage == false) || (Controller.errorOnInit == true && uri != null && uri.indexOf("Info") != -1)) {

            page = InitializationErrorPage.getInstance();

            template = page.next(req, res, context);

            return (template);

        }

        // Determine whether to have the user reset there password.

        if (action != null && "passwordHelp".equals(action)) {

            page = ForgotPasswordPage.getInstance();

            template = page.next(req, res, context);

            return (template);

        }

        // Determine if the user needs to logout.

        if (action != null && "logout".equals(action)) {

            // Invalidating the session drops LoginSuccessful and any SubmitError. The URI then
            // picks the login page, and if it contains both "Licensing" and "Info", the server
            // info login wins because it is checked second.
            session.invalidate();

            if (uri.indexOf("Licensing") != -1) {

                page = LicenseLoginPage.getInstance();

            }

            if (uri.indexOf("Info") != -1) {

                page = ServerInfoLoginPage.getInstance();

            }

            template = page.next(req, res, context);

            return (template);

        }

        // Determine if the user is going to the info page.

        if (action != null && "info".equals(action)) {

            page = ServerInfoLoginPage.getInstance();

            template = page.next(req, res, context);

            return (template);

        }

        // No current page, so show the account creation page or the matching login page.

        if (currentPage == null) {

            // A fresh visit clears an error left by an earlier failed attempt.
            session.removeAttribute("SubmitError");

            // With no stored credentials no login can succeed, so the account creation page is
            // shown first.
            if (!accountDataExists()) {

                page = CreateAccountPage.getInstance();

            }
            else {

                // Pick the login page for either the licensing or the server info area based on the URI.

                if (uri.indexOf("Licensing") != -1) {

                    page = LicenseLoginPage.getInstance();

                }

                if (uri.indexOf("Info") != -1) {

                    page = ServerInfoLoginPage.getInstance();

                }

            }

            template = page.next(req, res, context);

        }
        else {

            // Validate the current page. If the user has a valid session the next page is displayed. Otherwise,
            // the user stays on the current page.

            if ("CreateAccountPage".equals(currentPage)) {

                page = CreateAccountPage.getInstance();

                template = page.next(req, res, context);

            }
            else if ("LicenseLoginPage".equals(currentPage)) {

                page = LicenseLoginPage.getInstance();

                template = page.next(req, res, context);

            }
            else if ("MainPage".equals(currentPage)) {

                page = MainPage.getInstance();

                template = page.next(req, res, context);

            }
            else if ("ServerInfoLoginPage".equals(currentPage)) {

                page = ServerInfoLoginPage.getInstance();

                template = page.next(req, res, context);

            }
            else if ("ServerInfoPage".equals(currentPage)) {

                page = ServerInfoPage.getInstance();

                template = page.next(req, res, context);

            }

        }

        return (template);

    }

}
