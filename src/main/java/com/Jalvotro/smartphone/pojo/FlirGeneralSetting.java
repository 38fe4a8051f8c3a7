/*
 * Holds the detection and temperature-alert settings as Strings in a nested Setting, beside the
 * inherited resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/** Detection and temperature-alert settings of the camera. */
public class FlirGeneralSetting extends BaseResponse
{
	/**
	 * Created once and final, so getFlirGeneralSetting never returns null and callers write into
	 * the same Setting.
	 */
	private final Setting setting = new Setting();
	public Setting getFlirGeneralSetting() { return setting; }

	/** The settings themselves. */
	public static class Setting
	{
		/**
		 * Audio and motion detection each have an enable String and a separate sensitivity String;
		 * a sensitivity is kept even while its detection is disabled.
		 */
		private String audiodetectionEnable;
		private String audiosensitivity;
		private String motiondetectionEnable;
		private String motionsensitivity;
		/**
		 * Alert enable, max and min are separate Strings, and nothing here checks that min stays
		 * at or below max.
		 */
		private String temp_alertEnable;
		/**
		 * To compare these limits with CameraStatus temperatures, both must be parsed, since they
		 * are Strings.
		 */
		private String temp_alertMax;
		private String temp_alertMin;

		public String getAudiodetectionEnable() { return audiodetectionEnable; }
		public void setAudiodetectionEnable(String audiodetectionEnable) { this.audiodetectionEnable = audiodetectionEnable; }
		public String getAudiosensitivity() { return audiosensitivity; }
		public void setAudiosensitivity(String audiosensitivity) { this.audiosensitivity = audiosensitivity; }
		public String getMotiondetectionEnable() { return motiondetectionEnable; }
		public void setMotiondetectionEnable(String motiondetectionEnable) { this.motiondetectionEnable = motiondetectionEnable; }
		public String getMotionsensitivity() { return motionsensitivity; }
		public void setMotionsensitivity(String motionsensitivity) { this.motionsensitivity = motionsensitivity; }
		public String getTemp_alertEnable() { return temp_alertEnable; }
		public void setTemp_alertEnable(String temp_alertEnable) { this.temp_alertEnable = temp_alertEnable; }
		public String getTemp_alertMax() { return temp_alertMax; }
		public void setTemp_alertMax(String temp_alertMax) { this.temp_alertMax = temp_alertMax; }
		public String getTemp_alertMin() { return temp_alertMin; }
		public void setTemp_alertMin(String temp_alertMin) { this.temp_alertMin = temp_alertMin; }
	}
}
