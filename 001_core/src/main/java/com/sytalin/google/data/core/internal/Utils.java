/*
 * Static helpers for defaulting a null Integer and for naming spreadsheet columns.
 */
package com.sytalin.google.data.core.internal;

public class Utils {

	private Utils() {
	}

	public static int intValue(Integer integer, int defaultValue) {
		return integer != null ? integer.intValue() : defaultValue;
	}

	public static String getColumnName(int index) {
		final char firstLetter = 'A';
		StringBuilder columnName = new StringBuilder();
		while (index >= 0) {
			int charIndex = index % 26;
			// Uses bijective base 26, where 0 gives A and 27 gives B and then A, which makes "AB";
			// a negative index gives an empty string.
			index = index / 26 - 1;
			columnName.insert(0, (char) (firstLetter + charIndex));
		}
		return columnName.toString();
	}
}
