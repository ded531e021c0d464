/*
 * Renders the server information page for a logged-in session. next sends the user back to the
 * server info login form when Logout is posted, which also removes LoginSuccessful, or when the
 * session is not logged in. Otherwise process fills the Velocity context with header values, the
 * license object and name/value row lists built by ServerInfoManager, then loads
 * ServerInfoPage.vm.
 */
package com.lanrenor.server.licensing;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public class ServerInfoPage extends GenericHtmlPage {

    private static ServerInfoPage instance = null;

    private ServerInfoPage() {
    }

    public static synchronized ServerInfoPage getInstance() {
        if (instance == null) {
            instance = new ServerInfoPage();
        }

        return (instance);
    }

    public Template next(HttpServletRequest request, HttpServletResponse response, Context context) {

        HttpSession session = request.getSession();

        boolean loginSucessful = session.getAttribute("LoginSuccessful") != null ? true : false;

        boolean logoutPressed = request.getParameter("Logout") != null ? true : false;

        // Logout is checked before login state, so a logged-in user who posts Logout is logged out
        // rather than shown the page.
        if (logoutPressed) {

            session.removeAttribute("LoginSuccessful");

            HtmlPage page = ServerInfoLoginPage.getInstance();

            // Calls process, not next, so the login form is shown without checking credentials.
            return (page.process(request, response, context));

        }

        if (loginSucessful) {

            return (process(request, response, context));

        }

        HtmlPage page = ServerInfoLoginPage.getInstance();

        return (page.process(request, response, context));

    }

    public Template process(HttpServletRequest request, HttpServletResponse response, Context context) {

        Template template = null;

        LicenseInfo license = LicenseInfo.getInstance();

        context.put("HEADER_BG_COLOR", "#FFFFFF");
        context.put("HEADER_FG_COLOR", "#000000");
        context.put("COMPANY_NAME", "Cisco");
        context.put("PRODUCT_NAME", "Cisco Unified CVP VXML Server");
        context.put("WEBAPP_NAME", "CVP");
        context.put("RequestURI", request.getRequestURI());

        context.put("LicenseInfo", license);

        context.put("RowGray", new Boolean(true));

        // Any exception while gathering data or loading the template is printed, and null is
        // returned; entries put into the context before the failure stay there.
        try {

            ServerInfoManager serverInfo = ServerInfoManager.getInstance();

            String[] names = serverInfo.getProductInfoNames();

            String[] values = serverInfo.getProductInfoValues();

            context.put("ProductInfoList", serverInfo.toList(names, values));

            String[] supportedBrowserNames = serverInfo.getSupporedBrowserNames();

            // Place into in the context.

            context.put("SupportedBrowserNames", Arrays.asList(supportedBrowserNames));

            String[] installedApplicationNames = serverInfo.getInstalledApplicationNames();

            // Place into in the context.

            context.put("InstalledApplicationNames", Arrays.asList(installedApplicationNames));

            // Place into in the context.

            names = getAppServerInfoNames();

            // Application server rows come from the inherited getAppServerInfoNames and
            // getAppServerInfoValues methods.
            values = getAppServerInfoValues(request, response);

            context.put("AppServerInfoList", serverInfo.toList(names, values));

            names = serverInfo.getSystemPropertyNames();

            values = serverInfo.getSystemPropertyValues();

            context.put("SystemPropertyList", serverInfo.toList(names, values));

            names = serverInfo.getJavaMemoryInfoNames();

            values = serverInfo.getJavaMemoryInfoValues();

            context.put("JavaMemoryInfoList", serverInfo.toList(names, values));

            template = Velocity.getTemplate("ServerInfoPage.vm");

        }
        catch (Exception e) {

            System.err.println("Exception caught: " + e.getMessage());

        }

        return (template);

    }
}
