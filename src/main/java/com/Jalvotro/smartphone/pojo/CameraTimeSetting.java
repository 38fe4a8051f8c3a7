/*
 * Holds the camera's clock as Strings in a nested Setting, beside the inherited resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/** The camera's clock; Month is 1-based. */
public class CameraTimeSetting extends BaseResponse
{
	/**
	 * Final and never null, so the fields are filled in place.
	 */
	private final Setting setting = new Setting();
	public Setting getCameraTimeSetting() { return setting; }

	/** The time fields, numbers as Strings. */
	public static class Setting
	{
		private String year;
		/**
		 * Because java.util.Calendar counts months from 0, a month of "3" is Calendar.MARCH, which
		 * is 2.
		 */
		private String month;
		private String day;
		private String hour;
		private String minute;

		public String getYear() { return year; }
		public void setYear(String year) { this.year = year; }
		public String getMonth() { return month; }
		public void setMonth(String month) { this.month = month; }
		public String getDay() { return day; }
		public void setDay(String day) { this.day = day; }
		public String getHour() { return hour; }
		public void setHour(String hour) { this.hour = hour; }
		public String getMinute() { return minute; }
		public void setMinute(String minute) { this.minute = minute; }
	}
}
