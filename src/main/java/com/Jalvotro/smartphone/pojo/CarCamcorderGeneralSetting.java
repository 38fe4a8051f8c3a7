/*
 * Holds the car camcorder models' settings as Strings in a nested Setting, beside the inherited
 * resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/** Settings of the car camcorder models. */
public class CarCamcorderGeneralSetting extends BaseResponse
{
	/**
	 * Created once and final, so getCarCamGeneralSetting always returns the same Setting, which is
	 * filled in place.
	 */
	private final Setting setting = new Setting();
	public Setting getCarCamGeneralSetting() { return setting; }

	/** The settings themselves. */
	public static class Setting
	{
		/**
		 * Each field is the camera's String for one option; null means the option was not set.
		 */
		private String autoRecording;
		private String motionDetector;
		private String voiceRecording;
		/**
		 * Timeouts and delays are Strings, so any number of seconds or minutes in them has to be
		 * parsed before use.
		 */
		private String lcdTimeOut;
		private String delayedShutdown;
		private String gsensor;
		/**
		 * Recording resolution, as given, with no check that it is one of the camera's offered
		 * values.
		 */
		private String resolution;

		public String getAutoRecording() { return autoRecording; }
		public void setAutoRecording(String autoRecording) { this.autoRecording = autoRecording; }
		public String getMotionDetector() { return motionDetector; }
		public void setMotionDetector(String motionDetector) { this.motionDetector = motionDetector; }
		public String getVoiceRecording() { return voiceRecording; }
		public void setVoiceRecording(String voiceRecording) { this.voiceRecording = voiceRecording; }
		public String getLcdTimeOut() { return lcdTimeOut; }
		public void setLcdTimeOut(String lcdTimeOut) { this.lcdTimeOut = lcdTimeOut; }
		public String getDelayedShutdown() { return delayedShutdown; }
		public void setDelayedShutdown(String delayedShutdown) { this.delayedShutdown = delayedShutdown; }
		public String getGsensor() { return gsensor; }
		public void setGsensor(String gsensor) { this.gsensor = gsensor; }
		public String getResolution() { return resolution; }
		public void setResolution(String resolution) { this.resolution = resolution; }
	}
}
