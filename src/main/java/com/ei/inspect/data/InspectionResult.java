/*
 * Outcomes of an inspection; they are stored by name, so renaming a constant strands saved rows.
 */
package com.ei.inspect.data;

public enum InspectionResult {
	PASS,
	FAIL,
	FOLLOWUP
}
