/*
 * Serves report pages and downloads under the /report prefix set on the class. Download handlers
 * set the content type and an attachment filename, have InspectionReportService write PDF or CSV
 * data straight into the response stream, flush it, and return NoResponse. Page handlers return a
 * template name, and the two totals handlers also place an InspectionsConductedReport in the
 * location. Every handler widens the class-level administrators role to include city.
 */
package com.ei.inspect.handles;

import com.ei.inspect.confservices.InspectionReportService;
import com.ei.inspect.data.InspectionsConductedReport;
import com.ei.inspect.services.DataService;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.NoResponse;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.util.Date;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.apache.commons.lang.time.DateUtils;

@RolesAllowed("administrators")
@Path("/report")
public class ReportsHandle {

	@Resource
	protected InspectionReportService inspectionReportService;
	
	@Resource
	protected DataService dataService;
	
	/**
	 * startDate and endDate go unchanged to getAllBuildingsWithInspections; unlike the totals
	 * pages, no defaults are filled in here.
	 */
	@Path("/all-pdfs")
	@RolesAllowed({"administrators", "city"})
	public Object getAllBuildingsPDF(HttpServletResponse response, Date startDate, Date endDate) throws Exception {
		response.addHeader("Content-Type", "application/pdf");
		response.addHeader("Content-Disposition", "attachment; filename=\"all-buildings.pdf\"");
		inspectionReportService.generateReport(response.getOutputStream(), dataService.getAllBuildingsWithInspections(startDate, endDate), false);
		// Flushing pushes any buffered report bytes to the client before the handler returns.
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
	@Path("/all-pdfs-form")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "city"})
	public Object getAllBuildingsPDFForm() {
		
		return "mgmt/report/all-pdfs";
	}
	
	@Path("/all-mailing-labels-form")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "city"})
	public Object getAllMailingLabelsForm() {
		
		return "mgmt/report/all-mailing-labels";
	}
	
	@Path("/inspection-totals-form")
	@Template
	@GET
	@Wrap("app_page")
	@RolesAllowed({"administrators", "city"})
	public Object getReportTotalsForm(Location location) throws Exception {
		return "mgmt/report/totals-form";
	}
	
	/**
	 * A missing start defaults to ten years before now and a missing end to ten years after, so a
	 * request with neither covers a twenty-year window centered on today.
	 */
	@Path("/inspection-totals")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "city"})
	public Object getReportTotals(Location location, Date startDate, Date endDate) throws Exception {
		if(startDate == null)
			startDate = DateUtils.addYears(new Date(), -10);
		
		if(endDate == null)
			endDate = DateUtils.addYears(new Date(), 10);
		
		InspectionsConductedReport icr = inspectionReportService.getInspectionsConductedReport(startDate, endDate);
		location.put("start", startDate);
		location.put("end", endDate);
		location.put("fullReport", icr);
		// createSummary runs after the report has been placed in the location. This works because
		// the same object is stored there, and the template reads it only after this method
		// returns.
		icr.createSummary();
		return "mgmt/report/inspection-count";
	}
	
	@Path("/all-time-inspection-totals")
	@Template
	@Wrap("app_page")
	@RolesAllowed({"administrators", "city"})
	public Object getAllTimeReportTotals(Location location, Date startDate, Date endDate) throws Exception {
		if(startDate == null)
			startDate = DateUtils.addYears(new Date(), -10);
		
		if(endDate == null)
			endDate = DateUtils.addYears(new Date(), 10);
		
		InspectionsConductedReport icr = inspectionReportService.getInspectionsEverConductedReport();
		location.put("start", startDate);
		location.put("end", endDate);
		location.put("fullReport", icr);
		icr.createSummary();
		return "mgmt/report/all-time-inspection-count";
	}
	
	@Path("/all-mailing-labels")
	@RolesAllowed({"administrators", "city"})
	public Object getAllBuildingsMailingLabels(HttpServletResponse response, Date startDate, Date endDate) throws Exception {
		response.addHeader("Content-Type", "text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=\"mailing-labels.csv\"");
		// Uses the same date-filtered building list as the PDF download, written out as CSV
		// mailing labels.
		inspectionReportService.writeMailingLabels(response.getOutputStream(),dataService.getAllBuildingsWithInspections(startDate, endDate));
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
	@Path("/unresponsive-buildings")
	@RolesAllowed({"administrators", "city"})
	public Object getUnresponsiveBuildings(HttpServletResponse response) throws Exception {
		response.addHeader("Content-Type", "text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=\"unresponsive-buildings.csv\"");
		// Passes every building, leaving writeUnresponsive to decide which ones count as
		// unresponsive.
		inspectionReportService.writeUnresponsive(response.getOutputStream(), dataService.getAllBuildings());
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
	@Path("/current-violations")
	@RolesAllowed({"administrators", "city"})
	public Object getCurrentViolationsBuildings(HttpServletResponse response) throws Exception {
		response.addHeader("Content-Type", "text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=\"violations.csv\"");
		// The current and past-due violation exports differ only in the boolean passed to
		// writeViolation: false here and true below.
		inspectionReportService.writeViolation(response.getOutputStream(), dataService.getAllBuildings(), false);
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
	@Path("/violations-past-due")
	@RolesAllowed({"administrators", "city"})
	public Object getViolationsPastDueBuildings(HttpServletResponse response) throws Exception {
		response.addHeader("Content-Type", "text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=\"violations-past-due.csv\"");
		inspectionReportService.writeViolation(response.getOutputStream(), dataService.getAllBuildings(), true);
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
	@Path("/follow-up-required")
	@RolesAllowed({"administrators", "city"})
	public Object getFollowUpRequiredBuildings(HttpServletResponse response) throws Exception {
		response.addHeader("Content-Type", "text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=\"follow-up-required.csv\"");
		// The two follow-up exports differ only in the flag given to writeFollowUpRequired: true
		// for this one and false for follow-up-was-required.
		inspectionReportService.writeFollowUpRequired(response.getOutputStream(), dataService.getAllBuildings(), true);
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
	@Path("/follow-up-was-required")
	@RolesAllowed({"administrators", "city"})
	public Object getFollowUpWasRequiredBuildings(HttpServletResponse response) throws Exception {
		response.addHeader("Content-Type", "text/csv");
		response.addHeader("Content-Disposition", "attachment; filename=\"follow-up-required.csv\"");
		inspectionReportService.writeFollowUpRequired(response.getOutputStream(), dataService.getAllBuildings(), false);
		response.getOutputStream().flush();
		return new NoResponse();
	}
	
}
