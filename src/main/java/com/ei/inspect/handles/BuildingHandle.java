/*
 * Serves the web pages for building records: searches and canned lists, creation, role-dependent
 * editing, the owner, resident and location sub-forms, bulk exclusion from the inspection program,
 * and a PDF for one building. Request values reach entities through ParmManipulator, either as an
 * explicit list of field names or as every field except id. Edits are made on entities loaded with
 * entityManager.find, and no merge or persist call follows, so saving them depends on those
 * instances staying managed; only creation calls persist. Handlers return a template name to
 * render, a Show to redirect after a POST, or NoResponse when they write the body themselves.
 */
package com.ei.inspect.handles;

import com.ei.inspect.confservices.InspectionReportService;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.YesNo;
import com.ei.inspect.services.DataService;
import com.emergentideas.utils.CryptoUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.ParmManipulator;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.output.NoResponse;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.lang.StringUtils;

/**
 * These class-level roles apply to any handler that has no RolesAllowed of its own; several
 * handlers widen the set to include city, and the exclusion handlers narrow it to administrators.
 */
@RolesAllowed({"administrators", "staff"})
public class BuildingHandle {

	// Loads buildings by id for every id-based handler, and persists new ones in createBuilding.
	@Resource
	protected EntityManager entityManager;
	
	@Resource
	protected DataService dataService;
	
	@Resource
	protected InspectionReportService inspectionReportService;
	
	// Renders a static page; nothing goes into the location and no app_page wrap is applied.
	@Path("/building")
	@Template
	public Object getBuilding(Location location) {
		return "mgmt/building/building-main";
	}
	
	@Path("/building/exclude-from-program")
	@Template
	@Wrap("app_page")
	@RolesAllowed("administrators")
	@GET
	public Object excludeFromProgramForm() {
		return "mgmt/building/exclude-from-program";
	}
	
	// Takes one address per line, normalizes each with the same routine that keys the building
	// map, and marks each match as excluded. addresses must not be null, because split is called
	// on it directly. Lines that are blank, or that normalize to blank, are skipped. Lines with no
	// matching building are dropped without any message.
	@Path("/building/exclude-from-program")
	@Template
	@Wrap("app_page")
	@RolesAllowed("administrators")
	@POST
	public Object excludeFromProgram(String addresses, String additionalMessage, RequestMessages messages) {

		List<String> toExclude = new ArrayList<String>();
		
		for(String s : addresses.split("\n")) {
			if(StringUtils.isBlank(s))
				continue;
			
			s = dataService.createBuildingAddressUniqueAddress(s);
			if(! StringUtils.isBlank(s))
				toExclude.add(s);
		}
		
		// Counts matches, not distinct buildings: an address listed twice is counted twice and
		// gets the message appended twice.
		int marked = 0;
		
		// Map keys come from the same normalization as toExclude, so containsKey compares like
		// with like.
		Map<String, Building> buildings = dataService.createBuildingAddressUniqueAddressMap();
		for(String s : toExclude) {
			if(buildings.containsKey(s)) {
				marked++;
				Building b = buildings.get(s);
				b.setIncludeInInspectionProgram(YesNo.NO);
				// Notes are appended on a new line rather than replaced. With notes "Gate locked"
				// and message "Per owner", the result is "Gate locked\nPer owner". Null notes
				// become the message alone.
				if(StringUtils.isNotBlank(additionalMessage)) {
					String notes = b.getInspectorNotes();
					b.setInspectorNotes(notes == null ? additionalMessage : notes + "\n" + additionalMessage);
				}
				System.out.println(buildings.get(s).getBuildingLocation().getStreet1());
			}
		}
		
		// persistMessages is called because the response is a redirect to /menu rather than a
		// rendered page.
		messages.getInfoMessages().add("Marked " + marked + " buildings as not included in program.");
		messages.persistMessages();
		
		return new Show("/menu");
	}
	
	// Uses only the first non-blank criterion, in the order account number, last name, house
	// number. For example, a blank acctNumber and lastName "Smith" searches by name and ignores
	// houseNumber.
	@Path("/building/search")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getSearchResults(String acctNumber, String lastName, String houseNumber, Location location, RequestMessages messages) {
		List<Building> found = null;
		
		if(StringUtils.isNotBlank(acctNumber)) {
			found = dataService.getBuildingsBySanitationAccount(acctNumber);
		}
		else if(StringUtils.isNotBlank(lastName)) {
			found = dataService.getBuildingsByName(lastName);
		}
		else if(StringUtils.isNotBlank(houseNumber)) {
			found = dataService.getBuildingsByHouseNumber(houseNumber);
		}
		
		// In this method found stays null only when all three criteria are blank, which brings
		// back the empty search form instead of a result list.
		if(found == null)
			return "mgmt/building/search-buildings";
		
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@Path("/building/excluded-buildings")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getExcludedBuildings(Location location, RequestMessages messages) {
		// A null list falls back to the search form; an empty list still shows the results page.
		List<Building> found = dataService.getBuildingsExcludedFromInspectionProgram();
		
		if(found == null)
			return "mgmt/building/search-buildings";
		
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	
	
	// Has no RolesAllowed of its own, so only administrators and staff reach it; it also has no
	// app_page wrap.
	@Path("/building/all")
	@Template
	public Object getAll(Location location, RequestMessages messages) {
		List<Building> found = dataService.getAllBuildings();
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@Path("/building/failed")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getAllFailed(Location location, RequestMessages messages) {
		// getBuildingsEverWithInspectionResult takes a list of results; this single-element list
		// asks for FAIL only.
		List<InspectionResult> types = new ArrayList<InspectionResult>();
		types.add(InspectionResult.FAIL);
		List<Building> found = dataService.getBuildingsEverWithInspectionResult(types);
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@Path("/building/followup")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getAllFollowup(Location location, RequestMessages messages) {
		// Same query as the failed list, with FOLLOWUP as the only result asked for.
		List<InspectionResult> types = new ArrayList<InspectionResult>();
		types.add(InspectionResult.FOLLOWUP);
		List<Building> found = dataService.getBuildingsEverWithInspectionResult(types);
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@Path("/building/multiple-inspections")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getAllMultipleInspections(Location location, RequestMessages messages) {
		List<Building> found = dataService.getBuildingsEverWithMultipleInspections();
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@Path("/building/multiple-reinspections")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getAllMultipleReinspections(Location location, RequestMessages messages) {
		List<Building> found = dataService.getBuildingsEverWithMultipleReinspections();
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@Path("/building/create")
	@Template
	@GET
	public Object getCreateBuildingForm(Location location) {
		return "mgmt/building/create";
	}
	
	
	// Copies the listed fields, and every building-location field except id, onto a new Building,
	// then persists it and redirects to its page. exteriorGradeTowardsBuilding and basement are
	// handled separately so that a blank submission is stored as null.
	@Path("/building/create")
	@Template
	@POST
	public Object createBuilding(
			ParmManipulator manip, 
			Location location,
			String exteriorGradeTowardsBuilding,
			String basement,
			YesNo includeInInspectionProgram
	) {
		Building building = new Building();
		String[] primaryFields = new String[] {
				"sanitationAccount",
				"constructed", 
				"buildingType", 
				"backupHistory", 
				"specialInstructions", 
				"inspectorNotes", 
				"exteriorGradeTowardsBuilding",
				"basement",
				"primaryParcelNumber",
				"secondaryParcelNumber",
				"sector",
				"sanitationAccountSecondary"
		};
		manip.inject(building, primaryFields);
		// Excluding id keeps a submitted id parameter from being written into the location's key.
		manip.injectExcept(building.getBuildingLocation(), new String[] {
				"id"
			});
		
		// A blank value means no answer: the field is set to null instead of keeping whatever the
		// earlier inject produced from an empty value.
		if(StringUtils.isNotBlank(exteriorGradeTowardsBuilding))
			manip.inject(building, new String[] {
					"exteriorGradeTowardsBuilding"
				});
		else
			building.setExteriorGradeTowardsBuilding(null);
		
		if(StringUtils.isNotBlank(basement))
			manip.inject(building, new String[] {
					"basement"
				});
		else
			building.setBasement(null);
		
		// A missing value leaves the Building's own default in place.
		if(includeInInspectionProgram != null)
			building.setIncludeInInspectionProgram(includeInInspectionProgram);
		
		
		// need to give the building a password
		if(StringUtils.isBlank(building.getPassword())) {
			building.setPassword(CryptoUtils.genNewPassword(4));
		}
		// The redirect reads the id after persist, and the path needs a number to match
		// /building/{id}.
		entityManager.persist(building);
		
		
		return new Show("/building/" + building.getId());
	}
	
	// id must name an existing building, because find returns null otherwise and getInspections
	// would throw. Users in the city role get the read-only show template. All others get the edit
	// template, and every caller also receives future and past reservations and whether any
	// inspections exist.
	@Path("/building/{id:\\d+}")
	@Template
	@GET
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getEditBuildingForm(Integer id, Location location, HttpServletRequest request) {
		Building building = entityManager.find(Building.class, id);
		location.add(building);
		
		location.put("hasInspections", building.getInspections().size() > 0);
		location.put("futureAppointments", dataService.findFutureReservationsForBuilding(id));
		location.put("pastAppointments", dataService.findPastReservationsForBuilding(id));
				
		if(request.isUserInRole("city"))
			return "mgmt/building/show";
		
		return "mgmt/building/edit";
	}
	
	@Path("/building/{id:\\d+}/pdf")
	@GET
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getPdf(Integer id, HttpServletResponse response) throws Exception {
		// Headers are added before anything is written to the output stream, because a committed
		// response no longer accepts them.
		response.addHeader("Content-Type", "application/pdf");
		response.addHeader("Content-Disposition", "attachment; filename=\"building.pdf\"");
		Building building = entityManager.find(Building.class, id);
		List<Building> buildings = new ArrayList<Building>();
		buildings.add(building);
		
		// The report service takes a list, so the single building is wrapped in one. NoResponse is
		// returned because the body has already been written to the stream.
		inspectionReportService.generateReport(response.getOutputStream(), buildings, true);
		return new NoResponse();
	}
	
	// The fields copied depend on the first matching role, checked in the order administrators,
	// staff, city, so a user with several roles gets the widest set. Staff and city can change
	// only specialInstructions and inspectorNotes. The page is rendered by calling
	// getEditBuildingForm directly rather than by redirecting, so the success message appears in
	// this same response.
	@Path("/building/{id:\\d+}")
	@Template
	@POST
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object editBuilding(
			ParmManipulator manip,
			Integer id,
			Location location,
			RequestMessages messages,
			HttpServletRequest request,
			String exteriorGradeTowardsBuilding,
			String basement,
			YesNo includeInInspectionProgram) {
		
		Building building = entityManager.find(Building.class, id);
		
		if(request.isUserInRole("administrators")) {
			manip.inject(building, new String[] {
					"sanitationAccount",
					"constructed",
					"buildingType",
					"specialInstructions",
					"inspectorNotes",
					"sanitationAccountSecondary"
					});
			
			// Same blank-to-null rule as in createBuilding.
			if(StringUtils.isNotBlank(exteriorGradeTowardsBuilding))
				manip.inject(building, new String[] {
						"exteriorGradeTowardsBuilding"
					});
			else
				building.setExteriorGradeTowardsBuilding(null);
			
			if(StringUtils.isNotBlank(basement))
				manip.inject(building, new String[] {
						"basement"
					});
			else
				building.setBasement(null);
			
			if(includeInInspectionProgram != null)
				building.setIncludeInInspectionProgram(includeInInspectionProgram);
		}
		else if(request.isUserInRole("staff")) {
			manip.inject(building, new String[] {
					"specialInstructions",
					"inspectorNotes"
					});
		}
		else if(request.isUserInRole("city")) {
			manip.inject(building, new String[] {
					"specialInstructions",
					"inspectorNotes"
					});
		}
		
		messages.getSuccessMessages().add("Building has been updated.");
		
		return getEditBuildingForm(id, location, request);
	}
	
	// Feeds the shared edit-contact template. actionPostfix matches the path suffix of the POST
	// handler below, and the flags turn on both the contact and the address sections.
	@Path("/building/{id:\\d+}/owner")
	@Template
	@GET
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getEditBuildingOwnerForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		
		location.put("actionPostfix", "owner");
		location.put("buildingId", id);
		location.put("title", "Edit Owner");
		location.put("showContact", true);
		location.put("showAddress", true);
		location.add(building.getOwnerAddress());
		location.add(building.getOwnerContact());
		
		
		return "mgmt/building/edit-contact";
	}
	
	@Path("/building/{id:\\d+}/owner")
	@Template
	@POST
	@RolesAllowed({"administrators", "staff", "city"})
	public Object editBuildingOwner(ParmManipulator manip, Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		
		manip.injectExcept(building.getOwnerAddress(), new String[] {"id"});
		manip.injectExcept(building.getOwnerContact(), new String[] {"id"});
		
		return new Show("/building/" + id);
	}
	
	@Path("/building/{id:\\d+}/resident")
	@Template
	@GET
	@Wrap("app_page")
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getEditBuildingResidentForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		location.put("title", "Edit Resident");
		location.put("actionPostfix", "resident");
		location.put("buildingId", id);
		location.put("showContact", true);
		location.put("showAddress", false);
		
		location.add(building.getResidentContact());
		
		return "mgmt/building/edit-contact";
	}
	
	@Path("/building/{id:\\d+}/resident")
	@Template
	@POST
	@RolesAllowed({"administrators", "staff", "city"})
	public Object editBuildingResident(ParmManipulator manip, Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		
		manip.injectExcept(building.getResidentContact(), new String[] {"id"});
		
		return new Show("/building/" + id);
	}
	
	@Path("/building/{id:\\d+}/building-location")
	@Template
	@GET
	@Wrap("app_page")
	public Object getEditBuildingLocationForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		
		location.put("actionPostfix", "building-location");
		location.put("buildingId", id);
		location.put("title", "Edit Building Location");
		location.put("showContact", false);
		location.put("showAddress", true);
		location.add(building);
		location.add(building.getBuildingLocation());
		
		return "mgmt/building/edit-contact-with-building-properties";
	}
	
	@Path("/building/{id:\\d+}/building-location")
	@Template
	@POST
	public Object editBuildingLocation(ParmManipulator manip, Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		
		manip.injectExcept(building.getBuildingLocation(), new String[] {"id"});
		manip.inject(building, new String[]{
					"primaryParcelNumber",
					"secondaryParcelNumber",
					"sector"
				});
		return new Show("/building/" + id);
	}
}
