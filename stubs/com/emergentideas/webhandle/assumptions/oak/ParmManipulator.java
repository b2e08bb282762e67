// Stands in for the webhandle framework.
package com.emergentideas.webhandle.assumptions.oak;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class ParmManipulator {

	protected HttpServletRequest request;
	
	public ParmManipulator(HttpServletRequest request) {
		this.request = request;
	}
	
	public void inject(Object target, String[] names) {
		set(target, Arrays.asList(names), true);
	}
	
	public void injectExcept(Object target, String[] excluded) {
		set(target, Arrays.asList(excluded), false);
	}
	
	protected void set(Object target, List<String> names, boolean listed) {
		for(Field field : target.getClass().getDeclaredFields()) {
			String value = names.contains(field.getName()) == listed ? request.getParameter(field.getName()) : null;
			Object converted = value == null ? null : convert(value, field.getType());
			if(converted == null)
				continue;
			try {
				field.setAccessible(true);
				field.set(target, converted);
			}
			catch(IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Object convert(String value, Class<?> type) {
		if(type == String.class)
			return value;
		if(StringUtils.isBlank(value))
			return null;
		if(type == Integer.class || type == int.class)
			return Integer.valueOf(value.trim());
		if(type.isEnum())
			return Enum.valueOf((Class) type, value.trim());
		if(type == java.util.Date.class)
			return java.sql.Date.valueOf(value.trim());
		return null;
	}
}
