/*
 * Looks up buildings and reservations with JPQL through the @Resource entity manager. Every
 * building query goes through find, which left-joins location, owner and resident so buildings
 * without them can still match. find then appends the caller's where clause, binds the arguments
 * as ?1, ?2 and so on in order, and sorts by street, then id. The unique-address helpers reduce
 * street text to a key, so addresses typed by users can be matched to stored buildings.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.Reservation;
import com.ei.inspect.data.YesNo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

public class DataService {

	@Resource
	protected EntityManager entityManager;
	
	public String createBuildingAddressUniqueAddress(String address) {
		// Uppercases, drops periods, commas and #, collapses whitespace runs and trims: "St. 5,
		// #B" becomes "ST 5 B". A null argument throws NullPointerException.
		return address.toUpperCase().replaceAll("[.,#]", "").replaceAll("\\s+", " ").trim();
	}
	
	public Map<String, Building> createBuildingAddressUniqueAddressMap() {
		Map<String, Building> buildings = new HashMap<String, Building>();
		// Two buildings whose streets give the same key leave only the later one, in
		// street-then-id order, in the map.
		for(Building b : find("l.street1 is not null")) {
			buildings.put(createBuildingAddressUniqueAddress(b.getBuildingLocation().getStreet1()), b);
		}
		return buildings;
	}
	
	public List<Building> getBuildingsBySanitationAccount(String acct) {
		// ?1 appears twice and binds the same value, giving an exact match on either account.
		return find("b.sanitationAccount = ?1 or b.sanitationAccountSecondary = ?1", acct);
	}
	
	public List<Building> getBuildingsByName(String lastName) {
		// Case-insensitive prefix match on owner or resident last name: "qUI" becomes "QUI%".
		return find("upper(o.lastName) like ?1 or upper(r.lastName) like ?1", lastName.toUpperCase() + "%");
	}
	
	public List<Building> getBuildingsByHouseNumber(String houseNumber) {
		// The added space means "5" matches a street beginning "5 " but not one beginning "55".
		return find("l.street1 like ?1", houseNumber + " %");
	}
	
	public List<Building> getBuildingsExcludedFromInspectionProgram() {
		return find("b.includeInInspectionProgram = ?1", YesNo.NO);
	}
	
	public List<Building> getAllBuildings() {
		// A stored building always has an id, so this matches all of them; find needs some
		// condition because it always writes "where".
		return find("b.id is not null");
	}
	
	public List<Building> getBuildingsEverWithInspectionResult(List<InspectionResult> results) {
		return find("exists (select i from Inspection i where i.building = b and i.result in ?1)", results);
	}
	
	public List<Building> getBuildingsEverWithMultipleInspections() {
		// Two or more inspections; the reinspection query below needs three or more.
		return find("size(b.inspections) >= 2");
	}
	
	public List<Building> getBuildingsEverWithMultipleReinspections() {
		return find("size(b.inspections) >= 3");
	}
	
	public List<Building> getAllBuildingsWithInspections(Date start, Date end) {
		// A null start or end leaves that side open; both bounds are inclusive.
		return find("exists (select i from Inspection i where i.building = b and (?1 is null or i.inspectionDate >= ?1) and (?2 is null or i.inspectionDate <= ?2))", start, end);
	}
	
	public List<Reservation> findFutureReservationsForBuilding(Integer id) {
		return findReservations(id, ">=");
	}
	
	public List<Reservation> findPastReservationsForBuilding(Integer id) {
		return findReservations(id, "<");
	}
	
	protected List<Reservation> findReservations(Integer id, String comparison) {
		// comparison is pasted into the query text, not bound, so it must be an operator. With
		// ">=", a reservation starting right now counts as future. Results sort by start time,
		// earliest first.
		return entityManager.createQuery("select r from Reservation r where r.building.id = ?1 and r.startTime " + comparison + " ?2 order by r.startTime", Reservation.class)
				.setParameter(1, id)
				.setParameter(2, new Date())
				.getResultList();
	}
	
	protected List<Building> find(String where, Object... parameters) {
		TypedQuery<Building> query = entityManager.createQuery("select b from Building b left join b.buildingLocation l left join b.ownerContact o "
				+ "left join b.residentContact r where " + where + " order by l.street1, b.id", Building.class);
		// JPQL positional parameters here are numbered from 1, hence i + 1.
		for(int i = 0; i < parameters.length; i++)
			query.setParameter(i + 1, parameters[i]);
		return query.getResultList();
	}
}
