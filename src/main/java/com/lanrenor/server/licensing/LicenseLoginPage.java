package com.lanrenor.server.licensing;

import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.util.StringObfuscator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

/**
 * The LicenseLoginPage class encapsulates the default temporary HTML page
 *  that is presented to the user during the license retrieval
 *  process. It inherits from the {@link GenericHtmlPage} class and performs either
 *   retrieval of user input or redirection to the main page
 *   based on the value entered.
 * 
 *
 */
public final class LicenseLoginPage extends GenericHtmlPage
{
	/**
	 * The value used to display messages to users when they are unable to log  in
	 *  to the login page.
	 */
	private static final String SUBMIT_ERROR = "Login failed. Either your username and/or password are not valid.";

	private static LicenseLoginPage instance = null;

	private LicenseLoginPage()
	{
		// No-op
	}

	public static synchronized LicenseLoginPage getInstance()
	{
		if (instance == null) 
		{
			instance = new LicenseLoginPage();
		}

		return instance;
	}

	/**
	 * process is responsible for initially placing elements in  the context to be
	 *  displayed on the {@link LicenseLoginPage}. The main elements added here is   the 
	 *  username input and the password input. Redirection of the input  is left up to
	 *  the <code>next</code> method.
	 *  
	 */
	@Override
	public Template process(HttpServletRequest request, HttpServletResponse response, Context context)
	{
		HttpSession session = request.getSession();
		Template template = null;

		//
		// Initialize the header and product values for this page.
		//
		context.put("HEADER_BG_COLOR", "#FFFFFF");
		context.put("HEADER_FG_COLOR", "#000000");
		context.put("COMPANY_NAME", "Cisco");
		context.put("PRODUCT_NAME", "Cisco Unified CVP VXML Server");
		context.put("WEBAPP_NAME", "CVP");

		//
		// Check if we have a submit error.
		//
		boolean hasSumbitError = (session.getAttribute("SubmitError") != null);
		// The flag is set only after a Login submit, so a first visit shows the placeholder
		// instead of the error.
		if (hasSumbitError)
		{
			context.put("SUBMIT_ERROR", SUBMIT_ERROR);
		} 
		else
		{
			// A non-breaking space gives the template a value to render when there is no error.
			context.put("SUBMIT_ERROR", "&nbsp;");
		}

		//
		// Get the login template.
		// 
		try
		{
			template = Velocity.getTemplate("LicenseLoginPage.vm");
		} catch (Exception e)
		{
			// On failure this returns null after reporting the error.
			EventFactory.handleGlobalSystemError("There was a problem loading the LicenseLoginPage template.", null);
		}

		return template;
	}

	/**
	 * Next handles processing after the {@link LicenseLoginPage} has been completed. It takes 
	 * the inputs provided by the user and either shows the main page on a successful login
	 *  or shows the login page again.
	 *  
	 */
	@Override
	public Template next(HttpServletRequest req, HttpServletResponse res, Context context)
	{
		HttpSession session = req.getSession();

		// Check the login
		checkLogin(req, res);

		// If we logged in,
		boolean LoginSuccessful = (session.getAttribute("LoginSuccessful") != null); 
		// The session flag is never removed here, so once it is set, every later submit goes
		// straight to the main page.
		if (LoginSuccessful)
		{
			// Reset the submit page error
			session.removeAttribute("SubmitError");

			// Create the main page
			HtmlPage page = MainPage.getInstance();
			// The main page fills the same context, which already holds this page's header values.
			return page.process(req, res, context);
		} 

		// Figure out if we need to set a flag to display an error for next time.
		Object loginPressed = req.getParameter("Login");
		if (loginPressed != null)
		{
			// A request without the Login parameter redisplays the page without flagging an error.
			session.setAttribute("SubmitError", SUBMIT_ERROR);
		}

		// Now, simply return the default page again
		return process(req, res, context);
	} // "next"


	/**
	 * Check the Login parameters
	 * 
	 */
	private void checkLogin(HttpServletRequest req, HttpServletResponse res)
	{
		// parseBoolean gives false for a missing value, so login is refused until the account data
		// reports it has loaded.
		HttpSession session = req.getSession();

		// Login is only possible if the account data has been loaded.
		boolean accountDataPresent = Boolean.parseBoolean(getLoginProperty().getProperty("accountDataLoaded"));

		String username = req.getParameter("Username");
		String password = req.getParameter("Password");

		// The parameters must be set too (unlikely, but if they are missing then login failure)
		if (accountDataPresent && username != null && password != null)
		{
			// The File properties are obfuscated, so do that on the values
			// we got from the parameter.
			String encodedUsername = StringObfuscator.obfuscate(username);
			String encodedPassword = StringObfuscator.obfuscate(password);

			//	Compare this username/password to what was loaded. 
			//
			// If they are the same, set the "LoginSuccessful" to true.
			String usernameFromFile = getLoginProperty().getProperty("Username");
			String passwordFromFile = getLoginProperty().getProperty("Password");

			if (encodedUsername.equals(usernameFromFile) && encodedPassword.equals(passwordFromFile))
			{
				session.setAttribute("LoginSuccessful", "true");
			}
		}
	}
}
