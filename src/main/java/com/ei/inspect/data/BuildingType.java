/*
 * Categories a building can be classified as; a plain enum without behavior.
 */
package com.ei.inspect.data;

public enum BuildingType {
	COMMERCIAL,
	INDUSTRIAL,
	SINGLE_FAMILY,
	APARTMENT,
	TAX_FREE
}
