/*
 * JPA entity for a person's name, phone and email, read back here only as one display name.
 */
package com.ei.inspect.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.apache.commons.lang.StringUtils;

@Entity
public class Contact {
	@Id
	@GeneratedValue
	protected Integer id;
	
	protected String firstName;
	protected String lastName;
	protected String phone;
	protected String email;
	
	public String getName() {
		// Null parts become empty before the join and trim removes the spare space, so a contact
		// with only a last name gives just that name.
		return StringUtils.trim(StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName));
	}
	
}
