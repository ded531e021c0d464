/*
 * Collects a username and a password entered twice, checks them, and writes them in encoded form
 * to the login properties file in the global config directory. The steps pass state through the
 * HTTP session: createAccount records either AccountCreated or CreateAccountError, next reads
 * those flags and either moves on to AccountConfirmationPage or copies the error into SubmitError,
 * and process shows that SubmitError when it renders the form again.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.util.StringObfuscator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public final class CreateAccountPage extends GenericHtmlPage {
	  private static final String PASSWORD_ERROR = "Password does not match.";
	  private static final String EMPTY_DATA = "Username and/or password cannot be empty.";
	  private static final Object FILE_SAVE_ERROR = "Could not save the login file. Please check whether disk is not full and there are proepr access rights granted.";
	  private static CreateAccountPage instance = null;
	  
	  private CreateAccountPage(){
	    // empty private construct per Singleton pattern
	  }
	  
	  public static synchronized CreateAccountPage getInstance(){
		  if(instance == null) {
		  		instance = new CreateAccountPage();
		  }
		  return(instance);
	  }
	  
	  public Template process(HttpServletRequest request, HttpServletResponse response, Context context) {
		// save the session state to streamline the code
		HttpSession session = request.getSession();
	    Template template = null;
	    context.put("HEADER_BG_COLOR", "#" + HEADER_BG_COLOR);
	    context.put("HEADER_FG_COLOR", "#" + HEADER_FG_COLOR);
	    context.put("COMPANY_NAME", COMPANY_NAME);
	    context.put("PRODUCT_NAME", PRODUCT_NAME);
	    context.put("REQUEST_PAGE", request.getRequestURI());
	    // Only SubmitError decides whether an error is shown; next sets it from
	    // CreateAccountError, and this method never sets it.
	    boolean hasSumbitError = session.getAttribute("SubmitError") != null? true:false;
	    if(hasSumbitError) {
	    	context.put("SUBMIT_ERROR", session.getAttribute("SubmitError"));
	    }
	    
	    try{
	    	template = Velocity.getTemplate("CreateAccountPage.vm");
	    }catch( Exception e ){
	    	EventFactory.handleGlobalSystemError("There was a problem loading the CreateAccountPage template.",null);
	    }
	    
	    return template;
	  }
	
	  public Template next(HttpServletRequest req, HttpServletResponse res, Context context){
	    // save the session state to streamline the code
		HttpSession session = req.getSession();
		
		// on every press next create an account and see if it was created
		// if not pass on error
		createAccount(req, res);
		// AccountCreated is not removed here, so once a session holds it, each later call to next
		// takes this branch.
		boolean accountCreated = session.getAttribute("AccountCreated") != null? true:false;
		if (accountCreated) { // account was created
			// remove the error messages
			session.removeAttribute("SubmitError");
			session.removeAttribute("CreateAccountError");
			HtmlPage page = AccountConfirmationPage.getInstance();
			return page.process(req, res, context);
		}
		// we did not create account so go back to account creation page
		boolean errorReceived = session.getAttribute("CreateAccountError") != null? true:false;
		if (errorReceived ) {
			session.setAttribute("SubmitError",session.getAttribute("CreateAccountError"));
		}
		return process( req, res, context );
	  }
	  
	  private void createAccount(HttpServletRequest req, HttpServletResponse res){
	    // save the session state to streamline the code
		HttpSession session = req.getSession();
		String username = null;
		String password = null;
		String password2 = null;

		username = req.getParameter("Username");
		password = req.getParameter("Password");
		password2 = req.getParameter("Password2");
					
		// If any of the three parameters is missing, no flag is set at all and next simply renders
		// the form again.
		if ( !(username == null) && !(password == null) && !(password2 == null) ) {
			// Only username and password are checked for emptiness; for example, password "a" with
			// an empty Password2 falls through to the mismatch error instead.
			if ( "".equals(username) || "".equals(password) ) {
				session.setAttribute("CreateAccountError", EMPTY_DATA);
			} else {  /* the password is entered twice for confirmation */
				if(!password.equals(password2)) {
					session.setAttribute("CreateAccountError",PASSWORD_ERROR);
				} else {
					String encodedUsername = StringObfuscator.obfuscate(username);
					String encodedPassword = StringObfuscator.obfuscate(password);
					String confDir = DirectoryStructure.getInstance().getGlobalConfigPath();
					String propPath = confDir + File.separator + LOGIN_FILE_NAME;
					File propFile = new File(propPath);
					Properties properties = new Properties();
					// Deleting the file first means the load below reads a new, empty file, so the
					// stored file ends up holding only the Username and Password entries.
					propFile.delete();
					try {
						propFile.createNewFile();
						FileInputStream fis = new FileInputStream(propFile);
						properties.load(fis);
						properties.setProperty("Username", encodedUsername);
						properties.setProperty("Password", encodedPassword);
						FileOutputStream fos = new FileOutputStream(propFile);
						properties.store(fos,"The Login Info for Licensing and Info pages");
						fis.close();
						fos.close();
						// The flag is set only after both streams are written and closed, so an
						// IOException at any earlier step leaves AccountCreated unset and records
						// FILE_SAVE_ERROR.
						session.setAttribute("AccountCreated", "true");
					} catch (IOException e) {
						session.setAttribute("CreateAccountError", FILE_SAVE_ERROR);
					}
				}
			}
		}
	  }
}
