// Stands in for the webhandle framework.
package com.emergentideas.webhandle.output;

public class Show {

	protected String path;
	
	public Show(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
}
