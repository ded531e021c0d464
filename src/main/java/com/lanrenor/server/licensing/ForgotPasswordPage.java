/*
 * Renders the forgot-password page from a Velocity template, filling the context with the shared
 * header colors and naming constants from GenericHtmlPage. One lazily created instance serves all
 * requests; next does no form handling and renders the same page again.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.logger.EventFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public final class ForgotPasswordPage extends GenericHtmlPage {

	  private static ForgotPasswordPage instance = null;
	  
	  private ForgotPasswordPage(){
	    // empty private construct per Singleton pattern
	  }
	  
	  public static synchronized ForgotPasswordPage getInstance(){
		if(instance == null){
			instance = new ForgotPasswordPage();
		}
		return(instance);
	  }
	  
	  public Template process(HttpServletRequest request, HttpServletResponse response, Context context) {
	    Template template = null;
	    context.put("HEADER_BG_COLOR", "#" + HEADER_BG_COLOR);
	    context.put("HEADER_FG_COLOR", "#" + HEADER_FG_COLOR);
	    context.put("COMPANY_NAME", COMPANY_NAME);
	    context.put("PRODUCT_NAME", PRODUCT_NAME);
	    // Unlike the account pages, this one passes WEBAPP_NAME and not the request URI.
	    context.put("WEBAPP_NAME", WEBAPP_NAME);
	    
	    try{
	    	template = Velocity.getTemplate("ForgotPasswordPage.vm");
	    }catch( Exception e ){
	    	// When the template cannot be loaded, the error is reported and null is returned to
	    	// the caller.
	    	EventFactory.handleGlobalSystemError("There was a problem loading the ForgotPasswordPage template.",null);
	    }
	    
	    return template;
	  }
	
	  public Template next(HttpServletRequest request, HttpServletResponse response, Context context){
	    return process( request, response, context );
	  }
}
