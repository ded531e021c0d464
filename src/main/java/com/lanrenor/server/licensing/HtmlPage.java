/*
 * Contract for licensing pages: process fills the context and returns its template; next handles a
 * submission and returns the template to show next.
 */
package com.lanrenor.server.licensing;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.context.Context;

public interface HtmlPage {
	public Template process(HttpServletRequest request, HttpServletResponse response, Context context);
	public Template next(HttpServletRequest request, HttpServletResponse response, Context context);
}
