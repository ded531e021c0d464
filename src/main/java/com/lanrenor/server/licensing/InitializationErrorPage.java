/*
 * Shows the server initialization error, either as raw HTML written by print or as a Velocity
 * template returned from process. Both choose the same message: Controller.initErrorMsg when
 * Controller.showLicensePage is set, otherwise a fixed generic text pointing to the console and
 * error logs. One lazily created instance is used, and next renders the same page again.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.Controller;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public class InitializationErrorPage extends GenericHtmlPage {
	private static InitializationErrorPage instance = null;
	private InitializationErrorPage() {
		// Exists only to defeat instantiation.
	}
	
	public static synchronized InitializationErrorPage getInstance(){
		if(instance == null){
			instance = new InitializationErrorPage();
		}
		return(instance);
	}
	
	/**
	 * Writes the page straight to the response without depending on Velocity, then flushes and
	 * closes the writer.
	 */
	public void print(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		String errorMessage = null;
		if(Controller.showLicensePage) {
			errorMessage = Controller.initErrorMsg;
		}
		else {
	        errorMessage =  "There was a problem initializing Cisco Unified CVP VXML Server. Please refer to the application server console or the error logs for a full description of the error.";
		}
		out.println("<html><head><title>Initialization Error</title></head><body><H1>Initialization Error</H1><p>" + errorMessage + "</p></body></html>");
		out.println("</body></html>");
		out.flush();
		out.close();
	}
	
	public Template process(HttpServletRequest request, HttpServletResponse response, Context context) {
		Template template = null;
		String errorMessage = null;
		if(Controller.showLicensePage) {
			errorMessage = Controller.initErrorMsg;
		}
		else {
			errorMessage =  "There was a problem initializing Cisco Unified CVP VXML Server. Please refer to the application server console or the error logs for a full description of the error.";
		}
		context.put("ErrorMessage", errorMessage);
		try{
			template = Velocity.getTemplate("InitializationErrorPage.vm");
		}catch (Exception e){
			// Unlike the other pages, a template-load failure here goes only to standard error
			// rather than through EventFactory, and null is returned.
			System.err.println("Exception caught: " + e.getMessage());
		}

		return template;
	}
	
	public Template next(HttpServletRequest request, HttpServletResponse response, Context context){
		return process( request, response, context );
	}
}
