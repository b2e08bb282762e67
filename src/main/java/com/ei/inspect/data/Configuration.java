/*
 * JPA entity holding scheduling numbers: the padding between appointments in the same sector or in
 * different sectors, and five appointment lengths split by kind of building. It has plain getters
 * and setters and no checks, so zero or negative values are stored as given. The int fields start
 * at 0 until set.
 */
package com.ei.inspect.data;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Configuration {
	@Id
	protected Integer id;
	
	/**
	 * Both paddings are plain ints with no unit stated here; the code that reads them decides how
	 * they apply.
	 */
	protected int sameSectorAppointmentPadding;
	protected int differentSectorAppointmentPadding;
	
	/**
	 * Lengths are kept per kind of building, but nothing in this class maps BuildingType constants
	 * to these fields.
	 */
	protected int residentialAppointmentLength;
	protected int commercialAppointmentLength;
	protected int industrialAppointmentLength;
	protected int residentialApartmentAppointmentLength;
	protected int taxFreeAppointmentLength;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public int getSameSectorAppointmentPadding() {
		return sameSectorAppointmentPadding;
	}
	public void setSameSectorAppointmentPadding(int sameSectorAppointmentPadding) {
		this.sameSectorAppointmentPadding = sameSectorAppointmentPadding;
	}
	public int getDifferentSectorAppointmentPadding() {
		return differentSectorAppointmentPadding;
	}
	public void setDifferentSectorAppointmentPadding(
			int differentSectorAppointmentPadding) {
		this.differentSectorAppointmentPadding = differentSectorAppointmentPadding;
	}
	public int getResidentialAppointmentLength() {
		return residentialAppointmentLength;
	}
	public void setResidentialAppointmentLength(int residentialAppointmentLength) {
		this.residentialAppointmentLength = residentialAppointmentLength;
	}
	public int getIndustrialAppointmentLength() {
		return industrialAppointmentLength;
	}
	public void setIndustrialAppointmentLength(int industrialAppointmentLength) {
		this.industrialAppointmentLength = industrialAppointmentLength;
	}
	public int getCommercialAppointmentLength() {
		return commercialAppointmentLength;
	}
	public void setCommercialAppointmentLength(int commercialAppointmentLength) {
		this.commercialAppointmentLength = commercialAppointmentLength;
	}
	public int getResidentialApartmentAppointmentLength() {
		return residentialApartmentAppointmentLength;
	}
	public void setResidentialApartmentAppointmentLength(
			int residentialApartmentAppointmentLength) {
		this.residentialApartmentAppointmentLength = residentialApartmentAppointmentLength;
	}
	public int getTaxFreeAppointmentLength() {
		return taxFreeAppointmentLength;
	}
	public void setTaxFreeAppointmentLength(int taxFreeAppointmentLength) {
		this.taxFreeAppointmentLength = taxFreeAppointmentLength;
	}
	
}
