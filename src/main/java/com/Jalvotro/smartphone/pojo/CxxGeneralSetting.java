/*
 * Holds the Cxx models' settings as Strings in a nested Setting, beside the inherited
 * resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/** Settings of the Cxx models. */
public class CxxGeneralSetting extends BaseResponse
{
	/**
	 * Final and never null; getCxxGeneralSetting returns the same instance each time, so it is
	 * filled in place.
	 */
	private final Setting setting = new Setting();
	public Setting getCxxGeneralSetting() { return setting; }

	/** The settings themselves. */
	public static class Setting
	{
		private String resolution;
		private String light;
		/**
		 * The slow-motion, night-mode, time-lapse and self-timer fields are each the camera's
		 * String, with no parsing or range check done here.
		 */
		private String slow_motion;
		private String night_mode;
		private String time_lapse;
		private String self_timer;

		public String getResolution() { return resolution; }
		public void setResolution(String resolution) { this.resolution = resolution; }
		public String getLight() { return light; }
		public void setLight(String light) { this.light = light; }
		public String getSlow_motion() { return slow_motion; }
		public void setSlow_motion(String slow_motion) { this.slow_motion = slow_motion; }
		public String getNight_mode() { return night_mode; }
		public void setNight_mode(String night_mode) { this.night_mode = night_mode; }
		public String getTime_lapse() { return time_lapse; }
		public void setTime_lapse(String time_lapse) { this.time_lapse = time_lapse; }
		public String getSelf_timer() { return self_timer; }
		public void setSelf_timer(String self_timer) { this.self_timer = self_timer; }
	}
}
