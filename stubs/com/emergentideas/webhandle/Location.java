// Stands in for the webhandle framework.
package com.emergentideas.webhandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Location {

	protected Map<String, Object> values = new HashMap<String, Object>();
	protected List<Object> scopes = new ArrayList<Object>(List.of(values));
	
	public void put(String name, Object value) {
		values.put(name, value);
	}
	
	public void add(Object o) {
		scopes.add(scopes.size() - 1, o);
	}
	
	public List<Object> getScopes() {
		return scopes;
	}
}
