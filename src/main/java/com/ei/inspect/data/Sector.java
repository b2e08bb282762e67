/*
 * Fixed set of named sectors; a plain enum without fields or behavior.
 */
package com.ei.inspect.data;

public enum Sector {
	SILVER,
	RED,
	BLUE,
	YELLOW,
	GREEN,
	BROWN,
	PINK,
	INDIGO,
	TURQUOISE,
	ORANGE,
	GOLD,
	PURPLE,
	CYAN,
	MAGENTA,
	PLUM,
	FIRE_STATION;
}
