/*
 * Shows and checks the login form for the server information area. next first encodes the posted
 * Username and Password with a helper and compares them against the entries returned by
 * getLoginProperty. On a match it marks the session with LoginSuccessful and renders the server
 * info page. Otherwise it shows this form again, flagging an error only when the Login button was
 * posted.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.util.StringObfuscator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public class ServerInfoLoginPage extends GenericHtmlPage {

    private static final String SUBMIT_ERROR = "Login failed. Either your username and/or password are not valid.";

    private static ServerInfoLoginPage instance = null;

    private ServerInfoLoginPage() {
    }

    public static synchronized ServerInfoLoginPage getInstance() {

        if (instance == null) {
            instance = new ServerInfoLoginPage();
        }

        return (instance);
    }

    /**
     * Only ever sets LoginSuccessful and never clears it, so a failed attempt does not log out a
     * session that is already logged in. The check runs only when accountDataLoaded parses as true
     * under Boolean.parseBoolean; an absent or other value skips it.
     */
    private void checkLogin(HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();

        boolean accountDataPresent = Boolean.parseBoolean(this.getLoginProperty().getProperty("accountDataLoaded"));

        String username = request.getParameter("Username");

        String password = request.getParameter("Password");

        if (accountDataPresent == true && username != null && password != null) {

            String encodedUsername = StringObfuscator.obfuscate(username);

            String encodedPassword = StringObfuscator.obfuscate(password);

            String usernameFromFile = this.getLoginProperty().getProperty("Username");

            String passwordFromFile = this.getLoginProperty().getProperty("Password");

            // Comparison is case-sensitive, and a missing stored entry is null, which never equals
            // the encoded string.
            if (encodedUsername.equals(usernameFromFile) == true && encodedPassword.equals(passwordFromFile) == true) {

                session.setAttribute("LoginSuccessful", "true");

            }

        }

    }

    public Template next(HttpServletRequest request, HttpServletResponse response, Context context) {

        HttpSession session = request.getSession();

        // Check the login credentials.

        this.checkLogin(request, response);

        // Go to the next page if the login was successful. Otherwise remain on the current page.

        boolean loginSuccessful = session.getAttribute("LoginSuccessful") != null ? true : false;

        if (loginSuccessful == true) {

            HtmlPage page = ServerInfoPage.getInstance();

            // Clearing the flag means a later return to a login form starts without the failure
            // message.
            session.removeAttribute("SubmitError");

            return (page.process(request, response, context));

        }

        // A first request for the form carries no Login parameter, so no error shows before the
        // user submits.
        boolean loginPressed = request.getParameter("Login") != null ? true : false;

        if (loginPressed == true) {

            session.setAttribute("SubmitError", SUBMIT_ERROR);

        }

        return (process(request, response, context));

    }

    public Template process(HttpServletRequest request, HttpServletResponse response, Context context) {

        HttpSession session = request.getSession();

        Template template = null;

        context.put("HEADER_BG_COLOR", "#FFFFFF");
        context.put("HEADER_FG_COLOR", "#000000");
        context.put("COMPANY_NAME", "Cisco");
        context.put("PRODUCT_NAME", "Cisco Unified CVP VXML Server");
        context.put("WEBAPP_NAME", "CVP");

        // The session attribute only decides whether the fixed message is shown; its stored text
        // is not itself used.
        boolean hasSumbitError = session.getAttribute("SubmitError") != null ? true : false;

        if (hasSumbitError == true) {

            context.put("SUBMIT_ERROR", SUBMIT_ERROR);

        }
        else {

            // An HTML non-breaking space gives the template a value even when there is no error.
            context.put("SUBMIT_ERROR", "&nbsp;");

        }

        try {

            template = Velocity.getTemplate("ServerInfoLoginPage.vm");
        }
        catch (Exception e) {

            // On a load failure the message is printed and null is returned.
            System.err.println("Exception caught: " + e.getMessage());

        }

        return (template);
    }

}
