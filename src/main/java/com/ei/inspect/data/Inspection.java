/*
 * JPA entity for one inspection of a building: its date, its result stored by enum name, and an
 * optional due date. Both dates are stored as day-only DATE values. The many-to-one building field
 * holds the foreign key that Building.inspections is mapped by.
 */
package com.ei.inspect.data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.EnumType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Inspection {
	@Id
	@GeneratedValue
	protected Integer id;
	
	/**
	 * This side owns the relationship; its column is the building_id that the tests insert into
	 * directly.
	 */
	@ManyToOne
	protected Building building;
	
	@Temporal(TemporalType.DATE)
	protected Date inspectionDate;
	
	@Enumerated(EnumType.STRING)
	protected InspectionResult result;
	
	@Temporal(TemporalType.DATE)
	protected Date dueDate;
	
	public Date getInspectionDate() {
		return inspectionDate;
	}
	public InspectionResult getResult() {
		return result;
	}
	public Date getDueDate() {
		return dueDate;
	}
	
}
