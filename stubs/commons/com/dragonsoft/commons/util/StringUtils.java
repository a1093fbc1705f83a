/*
 * Stand-in for the one method this library uses from the maker's commons library, which no
 * registry serves; written from SubTask's calls, not from the maker's code.
 */
package com.dragonsoft.commons.util;

public class StringUtils {

	/**
	 * Fills value with c up to width, after the text, or before it when leading is true. Null
	 * reads as ""; a value already at or over width comes back whole.
	 */
	public static String pad(String value, int width, char c, boolean leading) {
		StringBuffer sb = new StringBuffer(value == null ? "" : value);
		while (sb.length() < width) {
			if (leading) {
				sb.insert(0, c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
