/*
 * JPA entity for a booking on a building with a start time; DataService splits bookings into past
 * and future around the current moment.
 */
package com.ei.inspect.data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Reservation {
	@Id
	@GeneratedValue
	protected Integer id;
	
	@ManyToOne
	protected Building building;
	
	protected Date startTime;
	
}
