/*
 * Holds a list of inspections and, once createSummary has run, their total and one count per
 * result in InspectionResult declaration order. Until then total is 0 and counts is empty.
 */
package com.ei.inspect.data;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectionsConductedReport {
	protected List<Inspection> inspections;
	
	protected int total;
	protected List<Map.Entry<InspectionResult, Long>> counts = new ArrayList<Map.Entry<InspectionResult, Long>>();
	
	public InspectionsConductedReport(List<Inspection> inspections) {
		this.inspections = inspections;
	}
	
	public void createSummary() {
		total = inspections.size();
		// With one FAIL and one FOLLOWUP, counts becomes PASS 0, FAIL 1, FOLLOWUP 1; a result with
		// no matches still gets a zero entry.
		for(InspectionResult result : InspectionResult.values())
			counts.add(new SimpleEntry<InspectionResult, Long>(result, inspections.stream().filter(i -> i.getResult() == result).count()));
	}
	
}
