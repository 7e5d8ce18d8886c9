/*
 * Two kinds of display, SPLIT and SHORT_BREAK, used by DisplayClockBreak.
 */
package com.pellenex.eld.rules;

public enum DisplayType {	
	SPLIT,
	SHORT_BREAK;
}
