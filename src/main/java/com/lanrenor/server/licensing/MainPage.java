/*
 * Renders the main licensing page through one shared instance. next checks the session for
 * LoginSuccessful. When it is set, process fills the Velocity context with header colours,
 * company, product and web-app names and the request URI, then loads MainPage.vm. Otherwise the
 * license login page is rendered instead.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.logger.EventFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public final class MainPage extends GenericHtmlPage {

    private static MainPage instance = null;

    private MainPage() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MainPage getInstance() {

        if (instance == null) {
            instance = new MainPage();
        }

        return (instance);
    }

    public Template process(HttpServletRequest request, HttpServletResponse response, Context context) {

        Template template = null;

        context.put("HEADER_BG_COLOR", "#FFFFFF");
        context.put("HEADER_FG_COLOR", "#000000");
        context.put("COMPANY_NAME", "Cisco");
        context.put("PRODUCT_NAME", "Cisco Unified CVP VXML Server");
        context.put("WEBAPP_NAME", "CVP");
        context.put("RequestURI", request.getRequestURI());

        try {

            template = Velocity.getTemplate("MainPage.vm");
        }
        catch (Exception e) {

            // On a load failure the error is reported and null is returned.
            EventFactory.handleGlobalSystemError("There was a problem loading the MainPage template.", null);

        }

        return (template);
    }

    public Template next(HttpServletRequest request, HttpServletResponse response, Context context) {

        HttpSession session = request.getSession();

        // Only the attribute's presence matters; any non-null value counts as logged in.
        boolean loginSucessful = session.getAttribute("LoginSuccessful") != null ? true : false;

        if (loginSucessful == true) {

            return (process(request, response, context));

        }

        // Calls process rather than next, so the login form is shown without checking credentials
        // or setting an error.
        HtmlPage page = LicenseLoginPage.getInstance();

        return (page.process(request, response, context));

    }

}
