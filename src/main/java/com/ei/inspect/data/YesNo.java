/*
 * Two-valued answer used for building flags and stored by its name.
 */
package com.ei.inspect.data;

public enum YesNo {
	YES,
	NO
}
