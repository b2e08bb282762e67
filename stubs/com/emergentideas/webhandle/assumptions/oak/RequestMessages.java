// Stands in for the webhandle framework.
package com.emergentideas.webhandle.assumptions.oak;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestMessages {

	protected HttpServletRequest request;
	protected List<String> infoMessages = new ArrayList<String>();
	protected List<String> successMessages = new ArrayList<String>();
	
	public RequestMessages(HttpServletRequest request) {
		this.request = request;
		HttpSession session = request.getSession(false);
		RequestMessages kept = session == null ? null : (RequestMessages) session.getAttribute("messages");
		if(kept != null) {
			infoMessages = kept.infoMessages;
			successMessages = kept.successMessages;
			session.removeAttribute("messages");
		}
	}
	
	public List<String> getInfoMessages() {
		return infoMessages;
	}
	
	public List<String> getSuccessMessages() {
		return successMessages;
	}
	
	public void persistMessages() {
		request.getSession().setAttribute("messages", this);
	}
}
