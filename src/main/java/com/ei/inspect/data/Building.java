/*
 * JPA entity for one building in the inspection program: account and parcel numbers, notes, yes/no
 * flags and type enums, plus four one-to-one address and contact parts. Those parts start as new
 * empty objects and cascade every operation, so saving a new building also saves them. Inspections
 * are mapped from Inspection.building and sorted by inspection date, so the last element is the
 * most recent, which the report code depends on.
 */
package com.ei.inspect.data;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

@Entity
public class Building {
	@Id
	@GeneratedValue
	protected Integer id;
	
	protected String sanitationAccount;
	protected String sanitationAccountSecondary;
	protected String primaryParcelNumber;
	protected String secondaryParcelNumber;
	protected String password;
	protected String specialInstructions;
	protected String inspectorNotes;
	
	protected Integer constructed;
	
	/**
	 * STRING stores each constant's name, so reordering an enum leaves saved rows valid but
	 * renaming a constant does not.
	 */
	@Enumerated(EnumType.STRING)
	protected BuildingType buildingType;
	@Enumerated(EnumType.STRING)
	protected Sector sector;
	
	@Enumerated(EnumType.STRING)
	protected YesNo backupHistory;
	@Enumerated(EnumType.STRING)
	protected YesNo exteriorGradeTowardsBuilding;
	@Enumerated(EnumType.STRING)
	protected YesNo basement;
	/**
	 * A null value counts as included in the unresponsive report, while the excluded-buildings
	 * query matches only NO.
	 */
	@Enumerated(EnumType.STRING)
	protected YesNo includeInInspectionProgram;
	
	/**
	 * CascadeType.ALL applies persist, merge and remove on the building to this address too.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	protected Address buildingLocation = new Address();
	@OneToOne(cascade = CascadeType.ALL)
	protected Address ownerAddress = new Address();
	@OneToOne(cascade = CascadeType.ALL)
	protected Contact ownerContact = new Contact();
	@OneToOne(cascade = CascadeType.ALL)
	protected Contact residentContact = new Contact();
	
	@OneToMany(mappedBy = "building")
	@OrderBy("inspectionDate")
	protected List<Inspection> inspections;
	
	public Integer getId() {
		return id;
	}
	public String getSanitationAccount() {
		return sanitationAccount;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSpecialInstructions() {
		return specialInstructions;
	}
	public String getInspectorNotes() {
		return inspectorNotes;
	}
	public void setInspectorNotes(String inspectorNotes) {
		this.inspectorNotes = inspectorNotes;
	}
	public void setExteriorGradeTowardsBuilding(YesNo exteriorGradeTowardsBuilding) {
		this.exteriorGradeTowardsBuilding = exteriorGradeTowardsBuilding;
	}
	public void setBasement(YesNo basement) {
		this.basement = basement;
	}
	public YesNo getIncludeInInspectionProgram() {
		return includeInInspectionProgram;
	}
	public void setIncludeInInspectionProgram(YesNo includeInInspectionProgram) {
		this.includeInInspectionProgram = includeInInspectionProgram;
	}
	public Address getBuildingLocation() {
		return buildingLocation;
	}
	public Address getOwnerAddress() {
		return ownerAddress;
	}
	public Contact getOwnerContact() {
		return ownerContact;
	}
	public Contact getResidentContact() {
		return residentContact;
	}
	public List<Inspection> getInspections() {
		return inspections;
	}
	
}
