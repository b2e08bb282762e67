/*
 * JPA entity for a postal address with a generated id, read through getters; a Building holds two
 * of them, for its location and for the owner.
 */
package com.ei.inspect.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Address {
	@Id
	@GeneratedValue
	protected Integer id;
	
	protected String street1;
	protected String city;
	protected String state;
	protected String zip;
	
	public String getStreet1() {
		return street1;
	}
	public String getCity() {
		return city;
	}
	public String getState() {
		return state;
	}
	public String getZip() {
		return zip;
	}
	
}
