/*
 * Wraps one GregorianCalendar, set to the moment of construction, and reads it back as numbers or
 * as strings in several layouts. setDate replaces the held instant. The getPrv methods move it
 * with Calendar.add, so their shifts accumulate across calls and every later getter sees the moved
 * time. The DateFormat field is always rebuilt as the default locale's medium date-time form,
 * which getNowDayTime and the getPrv methods use for output. The 14-digit helpers and transTime
 * work on their own strings, independent of the held calendar.
 */
package com.zalmeren.pci.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DataFormat {
	/**
	 * Reassigned to the same medium date-time instance by many methods; getNowDayTime relies on
	 * the constructor having set it first.
	 */
	private DateFormat dateFormat = null;
	/**
	 * Package-visible and shared by every getter; nothing refreshes it to the current time after
	 * construction, so getNow reports the construction date unless setDate or a shift moved it.
	 */
	GregorianCalendar cal = null;

	public DataFormat() {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		cal = new GregorianCalendar();
		cal.setTime(new Date());
	}

	public String getNow() {
		String strMonth;
		String strDay;
		// Calendar.MONTH counts from 0, so 1 is added; months and days below 10 get a leading
		// zero, e.g. 5 March 2011 gives "2011-03-05".
		if (this.cal.get(Calendar.MONTH) + 1 < 10) {
			strMonth = "0" + (1 + this.cal.get(Calendar.MONTH));
		} else {
			strMonth = "" + (1 + this.cal.get(Calendar.MONTH));
		}
		if (this.cal.get(Calendar.DATE) < 10) {
			strDay = "0" + this.cal.get(Calendar.DATE);
		} else {
			strDay = "" + this.cal.get(Calendar.DATE);
		}
		return this.cal.get(Calendar.YEAR) + "-" + strMonth + "-" + strDay;
	}

	public Date getNowDate() {
		return cal.getTime();
	}

	public long getNowDateLong() {
		return cal.getTimeInMillis();
	}

	/**
	 * A null date makes setTime throw; the exception is swallowed and the calendar keeps its
	 * previous time.
	 */
	public void setDate(Date Datetm) {
		try {
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM);

			this.cal.setTime(Datetm);
		} catch (Exception ex) {
		}
	}

	/**
	 * Tries the locale's medium date-time form first; on failure retries with the locale's medium
	 * date form, which gives midnight; if both fail the calendar is left unchanged.
	 */
	public void setDate(String strDate) {
		try {
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM);

			this.cal.setTime(dateFormat.parse(strDate));
		} catch (Exception ex) {
			try {
				// 仅有日期部分时按日期格式解析，时间为零点
				dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.MEDIUM);
				this.cal.setTime(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(strDate));
			} catch (Exception ey) {
			}
		}
	}

	/**
	 * 星期：0 表示 星期日 1 表示 星期一 2 表示 星期二 3 表示 星期三 4 表示 星期四 5 表示 星期五 6 表示
	 * 星期六
	 * 
	 * @return
	 */
	public int getWeek() {
		// Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 yields the 0 to 6
		// range described above.
		return this.cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Moves the stored calendar by iDays, negative for the past, and formats it in the medium
	 * locale form.
	 */
	public String getPrvDate(int iDays) {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		cal.add(Calendar.DATE, iDays);

		return dateFormat.format(cal.getTime());

	}

	/**
	 * Shifts by years; adding 1 to 29 February gives 28 February because Calendar.add clamps the
	 * day to the target month.
	 */
	public String getPrvYear(int iYear) {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		cal.add(Calendar.YEAR, iYear);

		return dateFormat.format(cal.getTime());

	}

	/**
	 * Shifts by months; from 31 March, -1 lands on the last day of February since the day is
	 * clamped to the shorter month.
	 */
	public String getPrvMonth(int iMonth) {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		cal.add(Calendar.MONTH, iMonth);

		return dateFormat.format(cal.getTime());

	}

	public String getPrvHour(int iHour) {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		// Smaller fields carry into larger ones, so 23:30 plus 1 hour becomes 00:30 on the next
		// day.
		cal.add(Calendar.HOUR_OF_DAY, iHour);

		return dateFormat.format(cal.getTime());

	}

	public String getPrvMinute(int iMinute) {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		cal.add(Calendar.MINUTE, iMinute);

		return dateFormat.format(cal.getTime());

	}

	public String getPrvSecond(int iSecond) {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		cal.add(Calendar.SECOND, iSecond);

		return dateFormat.format(cal.getTime());

	}

	public int getMonth() {
		// Returns a 1-based month, unlike the raw Calendar.MONTH value.
		return 1 + this.cal.get(Calendar.MONTH);
	}

	public int getDay() {
		return this.cal.get(Calendar.DATE);
	}

	public int getYear() {
		return this.cal.get(Calendar.YEAR);
	}

	public int getHour() {
		// 24-hour clock value, 0 to 23.
		return this.cal.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return this.cal.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return this.cal.get(Calendar.SECOND);
	}

	/**
	 * Formats with whatever dateFormat currently holds, which every path leaves as the medium
	 * date-time form.
	 */
	public String getNowDayTime() {
		return dateFormat.format(cal.getTime());

	}

	/**
	 * Joins the year with zero-padded month, day, hour, minute and second, with no separators. For
	 * example, 5 September 2011 08:07:03 gives "20110905080703", the 14-digit layout that
	 * getNewDateStr and getGregorianCalendar read back.
	 */
	public String getNowDataTime() {
		String strMonth;
		String strDay;
		String strHour;
		String Minutes;
		String seconds;
		if (this.cal.get(Calendar.MONTH) + 1 < 10) {
			strMonth = "0" + (1 + this.cal.get(Calendar.MONTH));
		} else {
			strMonth = "" + (1 + this.cal.get(Calendar.MONTH));
		}
		if (this.cal.get(Calendar.DATE) < 10) {
			strDay = "0" + this.cal.get(Calendar.DATE);
		} else {
			strDay = "" + this.cal.get(Calendar.DATE);
		}
		strHour = "";
		if (this.cal.get(Calendar.HOUR_OF_DAY) < 10) {
			strHour = "0" + this.cal.get(Calendar.HOUR_OF_DAY);
		} else {
			strHour = "" + this.cal.get(Calendar.HOUR_OF_DAY);
		}
		Minutes = "";
		if (this.cal.get(Calendar.MINUTE) < 10) {
			Minutes = "0" + this.cal.get(Calendar.MINUTE);
		} else {
			Minutes = "" + this.cal.get(Calendar.MINUTE);
		}

		seconds = "";
		if (this.cal.get(Calendar.SECOND) < 10) {
			seconds = "0" + this.cal.get(Calendar.SECOND);
		} else {
			seconds = "" + this.cal.get(Calendar.SECOND);
		}

		return this.cal.get(Calendar.YEAR) + "" + strMonth + "" + strDay
				+ strHour + "" + Minutes + "" + seconds;
	}

	/**
	 * 获取时分秒，格式为HH:mm:ss
	 * 
	 * @return String
	 */

	public String getNowTime() {
		String strHour = "";
		String Minutes;
		String seconds;

		if (this.cal.get(Calendar.HOUR_OF_DAY) < 10)
			strHour = "0" + this.cal.get(Calendar.HOUR_OF_DAY);
		else
			strHour = "" + this.cal.get(Calendar.HOUR_OF_DAY);

		Minutes = "";
		if (this.cal.get(Calendar.MINUTE) < 10)

			Minutes = "0" + this.cal.get(Calendar.MINUTE);
		else
			Minutes = "" + this.cal.get(Calendar.MINUTE);

		seconds = "";
		if (this.cal.get(Calendar.SECOND) < 10)

			seconds = "0" + this.cal.get(Calendar.SECOND);
		else
			seconds = "" + this.cal.get(Calendar.SECOND);

		return strHour + ":" + Minutes + ":" + seconds;

	}

	/**
	 * 从14位字符串转换为以"-"号分割的日期字符串
	 * 
	 * @param dateStr
	 * @return
	 * @throws Exception
	 */
	public String getNewDateStr(String dateStr) throws Exception {
		// Only the length is checked; the slices are 4+2+2+2+2+2 characters, so "20110911120000"
		// becomes "2011-09-11 12:00:00" and non-digits pass through unchanged.
		if (dateStr.length() != 14) {
			throw new Exception("日期字符串位数错误,应该为14位,实际为" + dateStr.length()
					+ "位");
		}
		String year = dateStr.substring(0, 4);
		String month = dateStr.substring(4, 6);
		String day = dateStr.substring(6, 8);
		String hour = dateStr.substring(8, 10);
		String minute = dateStr.substring(10, 12);
		String second = dateStr.substring(12, 14);
		return year + "-" + month + "-" + day + " " + hour
				+ ":" + minute + ":" + second;
	}

	/**
	 * 从14位字符串转换为GregorianCalendar类型
	 * 
	 * @param dateStr
	 * @return
	 * @throws Exception
	 */
	public GregorianCalendar getGregorianCalendar(String dateStr)
			throws Exception {
		if (dateStr.length() != 14) {
			throw new Exception("日期字符串位数错误,应该为14位,实际为" + dateStr.length()
					+ "位");
		}
		// Integer.parseInt throws NumberFormatException on a non-digit slice. Out-of-range values
		// are accepted because GregorianCalendar is lenient by default, so month 13 rolls into
		// January of the next year.
		int year = Integer.parseInt(dateStr.substring(0, 4));
		int month = Integer.parseInt(dateStr.substring(4, 6));
		int day = Integer.parseInt(dateStr.substring(6, 8));
		int hour = Integer.parseInt(dateStr.substring(8, 10));
		int minute = Integer.parseInt(dateStr.substring(10, 12));
		int second = Integer.parseInt(dateStr.substring(12, 14));
		// GregorianCalendar的月份从0开始
		GregorianCalendar date = new GregorianCalendar(year, month - 1, day, hour,
				minute, second);

		return date;
	}

	/**
	 * 计算字符串日期与当前时间相差的毫秒数
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static long transTime(String date) throws ParseException {
		Date inDate = null;
		SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		inDateFormat.setLenient(true);
		inDate = inDateFormat.parse(date);
		// Positive when the parsed time lies ahead of now and negative once it has passed; lenient
		// parsing lets a value such as minute 75 roll into the next hour.
		long time = inDate.getTime() - System.currentTimeMillis();
		return time;
	}

	public static void main(String[] args) throws ParseException {
		System.out.println(new DataFormat().transTime("20110911120000"));
	}

}
