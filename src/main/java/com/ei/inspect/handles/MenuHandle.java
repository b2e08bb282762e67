/*
 * Answers /menu for the administrators, staff and city roles. The returned string is a template
 * name, rendered and wrapped in app_page as its @Template and @Wrap annotations mark.
 */
package com.ei.inspect.handles;

import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Path;

@RolesAllowed({"administrators", "staff", "city"})
public class MenuHandle {

	@Path("/menu")
	@Template
	@Wrap("app_page")
	public Object getMenu() {
		return "menu";
	}
}
