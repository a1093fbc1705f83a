/*
 * Checks that setDate, given a medium-style date with no time part, stores midnight. The 08:07:05
 * in the calendar is lost in formatting, so getNowDataTime in yyyyMMddHHmmss ends in six zeros.
 */
package com.zalmeren.pci.util;

import static org.junit.Assert.assertEquals;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DataFormatTest {

	@Test
	public void setDateTakesADateWithoutTimeAsMidnight() {
		DataFormat format = new DataFormat();
		format.setDate(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2011, 8, 5, 8, 7, 5).getTime()));

		assertEquals("20110905000000", format.getNowDataTime());
	}
}
