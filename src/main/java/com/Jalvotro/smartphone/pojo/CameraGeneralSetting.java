/*
 * Holds the camera's general settings as Strings in a nested Setting, beside the inherited
 * resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/** General settings of the camera. */
public class CameraGeneralSetting extends BaseResponse
{
	/**
	 * Created once and final, so getCameraGeneralSetting never returns null and callers fill or
	 * read the same Setting in place.
	 */
	private final Setting setting = new Setting();
	public Setting getCameraGeneralSetting() { return setting; }

	/** The settings themselves. */
	public static class Setting
	{
		private String sound;
		private String TVSystem;
		private String language;
		/**
		 * The languages the camera supports, kept apart from the one that is set, as one String.
		 */
		private String support_language;
		private String ir_led;
		/**
		 * Like every field here, a String exactly as given, so a percentage must be parsed before
		 * any arithmetic.
		 */
		private String SDPercentForCar;

		public String getSound() { return sound; }
		public void setSound(String sound) { this.sound = sound; }
		public String getTVSystem() { return TVSystem; }
		public void setTVSystem(String TVSystem) { this.TVSystem = TVSystem; }
		public String getLanguage() { return language; }
		public void setLanguage(String language) { this.language = language; }
		public String getSupport_language() { return support_language; }
		public void setSupport_language(String support_language) { this.support_language = support_language; }
		public String getIr_led() { return ir_led; }
		public void setIr_led(String ir_led) { this.ir_led = ir_led; }
		public String getSDPercentForCar() { return SDPercentForCar; }
		public void setSDPercentForCar(String SDPercentForCar) { this.SDPercentForCar = SDPercentForCar; }
	}
}
