/*
 * Produces the reports built from buildings and their inspections: a PDF per batch of buildings,
 * counts of inspections in a date range read through the @Resource entity manager, and several CSV
 * exports. Every CSV goes through write, which prints a fixed four-column building prefix, then
 * the columns an `about` function returns, for each building that passes a predicate. writeLatest
 * narrows that to buildings whose last inspection passes a test. last relies on Building ordering
 * inspections by date. describe and format turn one inspection into date, result and due-date
 * cells, which the PDF and the CSVs share.
 */
package com.ei.inspect.confservices;

import com.ei.inspect.data.Address;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.InspectionsConductedReport;
import com.ei.inspect.data.YesNo;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class InspectionReportService {

	/**
	 * Header cells matching, in order, the three values describe returns.
	 */
	protected static final String[] LATEST_HEADERS = {"Last Inspection", "Result", "Due Date"};
	
	@Resource
	protected EntityManager entityManager;
	
	public void generateReport(OutputStream out, List<Building> buildings, boolean includeNotes) {
		Document document = new Document();
		// setCloseStream(false) lets document.close() finish the PDF without closing out, so the
		// caller still owns the stream.
		PdfWriter.getInstance(document, out).setCloseStream(false);
		document.open();
		document.add(new Paragraph("Building inspection report"));
		for(Building b : buildings) {
			document.add(new Paragraph(b.getBuildingLocation().getStreet1() + ", " + StringUtils.defaultString(b.getBuildingLocation().getCity())));
			document.add(new Paragraph("Sanitation account: " + StringUtils.defaultString(b.getSanitationAccount())));
			document.add(new Paragraph("Owner: " + b.getOwnerContact().getName()));
			for(Inspection i : b.getInspections()) {
				// An inspection on 2019-03-01 that passed with no due date joins to "Inspection
				// 2019-03-01 PASS " with a trailing space, because the empty due-date cell still
				// gets a separator.
				document.add(new Paragraph("Inspection " + StringUtils.join(describe(i), " ")));
			}
			if(includeNotes) {
				document.add(new Paragraph("Special instructions: " + StringUtils.defaultString(b.getSpecialInstructions())));
				document.add(new Paragraph("Inspector notes: " + StringUtils.defaultString(b.getInspectorNotes())));
			}
		}
		document.close();
	}
	
	/**
	 * JPQL between includes both ends. The report comes back without a summary, so createSummary
	 * must run before total or counts are read.
	 */
	public InspectionsConductedReport getInspectionsConductedReport(Date start, Date end) {
		return new InspectionsConductedReport(entityManager.createQuery("select i from Inspection i where i.inspectionDate between ?1 and ?2", Inspection.class)
				.setParameter(1, start)
				.setParameter(2, end)
				.getResultList());
	}
	
	public InspectionsConductedReport getInspectionsEverConductedReport() {
		return new InspectionsConductedReport(entityManager.createQuery("select i from Inspection i", Inspection.class).getResultList());
	}
	
	/**
	 * Every building gets a row, and four owner-address cells make eight columns in all.
	 */
	public void writeMailingLabels(OutputStream out, List<Building> buildings) throws IOException {
		write(out, buildings, b -> true, b -> {
			Address a = b.getOwnerAddress();
			return Arrays.asList(a.getStreet1(), a.getCity(), a.getState(), a.getZip());
		}, "Owner Street", "Owner City", "Owner State", "Owner Zip");
	}
	
	public void writeUnresponsive(OutputStream out, List<Building> buildings) throws IOException {
		// Only an explicit NO leaves a building out; a null flag counts as in the program. No
		// extra columns are added.
		write(out, buildings, b -> b.getIncludeInInspectionProgram() != YesNo.NO && b.getInspections().isEmpty(), b -> new ArrayList<Object>());
	}
	
	public void writeViolation(OutputStream out, List<Building> buildings, boolean pastDue) throws IOException {
		// Truncating to midnight makes a due date of today not past due, because before(today) is
		// false, while yesterday's due date is.
		Date today = DateUtils.truncate(new Date(), Calendar.DATE);
		// With pastDue false, any latest failure qualifies, even one with no due date.
		writeLatest(out, buildings, i -> i.getResult() == InspectionResult.FAIL && (!pastDue || i.getDueDate() != null && i.getDueDate().before(today)));
	}
	
	public void writeFollowUpRequired(OutputStream out, List<Building> buildings, boolean current) throws IOException {
		// When current is false, any FOLLOWUP ever selects the building, yet the cells still
		// describe its last inspection, whatever that result was.
		if(current)
			writeLatest(out, buildings, i -> i.getResult() == InspectionResult.FOLLOWUP);
		else
			write(out, buildings, b -> b.getInspections().stream().anyMatch(i -> i.getResult() == InspectionResult.FOLLOWUP), b -> describe(last(b)), LATEST_HEADERS);
	}
	
	protected void writeLatest(OutputStream out, List<Building> buildings, Predicate<Inspection> include) throws IOException {
		// The emptiness test must come first: && then skips last(b), which would throw on an empty
		// list.
		write(out, buildings, b -> !b.getInspections().isEmpty() && include.test(last(b)), b -> describe(last(b)), LATEST_HEADERS);
	}
	
	protected Inspection last(Building b) {
		// An empty list throws IndexOutOfBoundsException here, so callers check for emptiness
		// first.
		return b.getInspections().get(b.getInspections().size() - 1);
	}
	
	protected List<Object> describe(Inspection i) {
		// A null date becomes an empty cell, and the result prints as its enum name.
		return Arrays.asList(format(i.getInspectionDate()), i.getResult(), format(i.getDueDate()));
	}
	
	protected void write(OutputStream out, List<Building> buildings, Predicate<Building> include, Function<Building, List<Object>> about, String... aboutHeaders) throws IOException {
		// Output is UTF-8 in the default CSV format of commas with CRLF line ends. The printer is
		// flushed, not closed, so out stays open.
		CSVPrinter printer = new CSVPrinter(new OutputStreamWriter(out, StandardCharsets.UTF_8), CSVFormat.DEFAULT);
		printer.printRecord(ArrayUtils.addAll(new String[] {"Street", "City", "Sanitation Account", "Owner"}, aboutHeaders));
		for(Building b : buildings) {
			if(include.test(b)) {
				// The copy into a new ArrayList is needed because a list from Arrays.asList has a
				// fixed size and addAll would throw on it.
				List<Object> row = new ArrayList<Object>(Arrays.asList(b.getBuildingLocation().getStreet1(), b.getBuildingLocation().getCity(), b.getSanitationAccount(), b.getOwnerContact().getName()));
				row.addAll(about.apply(b));
				printer.printRecord(row);
			}
		}
		// Without this flush, rows could stay in the writer's buffer and never reach out.
		printer.flush();
	}
	
	protected String format(Date date) {
		// Formats to the day only, as yyyy-MM-dd; a null date gives an empty string.
		return date == null ? "" : DateFormatUtils.format(date, "yyyy-MM-dd");
	}
}
