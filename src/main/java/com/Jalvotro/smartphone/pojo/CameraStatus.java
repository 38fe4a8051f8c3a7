/*
 * Holds what the camera reports when polled: event flags, temperatures, night light, lullaby
 * playback, SD card and format progress. Every field is a String as given and stays null when it
 * was not set, and the inherited resultStatus tells whether the poll succeeded.
 */
package com.Jalvotro.smartphone.pojo;

/** Status the camera reports when polled. */
public class CameraStatus extends BaseResponse
{
	private String notification;
	/**
	 * The motion, audio, temperature and new-firmware event fields are separate Strings, so each
	 * one is read and cleared on its own.
	 */
	private String motionEvent;
	private String audioEvent;
	private String temperatureEvent;
	private String newfirmwareEvent;
	/**
	 * Temperature and its limits are Strings, so comparing them needs parsing first; comparing
	 * them as text would order "9" after "10".
	 */
	private String temperature;
	private String temperatureMax;
	private String temperatureMin;
	private String nightLight;
	/**
	 * The lullaby fields are the song, time, playing time, play state, mode and volume, each kept
	 * as its own String.
	 */
	private String lullabySong;
	private String lullabyTime;
	private String lullabyPlayingTime;
	private String lullabyPlay;
	private String lullabyMode;
	private String lullabyVolume;
	/**
	 * The SD state and its total space are separate Strings; nothing here checks that they agree.
	 */
	private String sd;
	private String sdTotalSpace;
	/**
	 * Format progress, read while the SD card is being formatted.
	 */
	private String formatStatus;

	public String getNotification() { return notification; }
	public void setNotification(String notification) { this.notification = notification; }
	public String getMotionEvent() { return motionEvent; }
	public void setMotionEvent(String motionEvent) { this.motionEvent = motionEvent; }
	public String getAudioEvent() { return audioEvent; }
	public void setAudioEvent(String audioEvent) { this.audioEvent = audioEvent; }
	public String getTemperatureEvent() { return temperatureEvent; }
	public void setTemperatureEvent(String temperatureEvent) { this.temperatureEvent = temperatureEvent; }
	public String getNewfirmwareEvent() { return newfirmwareEvent; }
	public void setNewfirmwareEvent(String newfirmwareEvent) { this.newfirmwareEvent = newfirmwareEvent; }
	public String getTemperature() { return temperature; }
	public void setTemperature(String temperature) { this.temperature = temperature; }
	public String getTemperatureMax() { return temperatureMax; }
	public void setTemperatureMax(String temperatureMax) { this.temperatureMax = temperatureMax; }
	public String getTemperatureMin() { return temperatureMin; }
	public void setTemperatureMin(String temperatureMin) { this.temperatureMin = temperatureMin; }
	public String getNightLight() { return nightLight; }
	public void setNightLight(String nightLight) { this.nightLight = nightLight; }
	public String getLullabySong() { return lullabySong; }
	public void setLullabySong(String lullabySong) { this.lullabySong = lullabySong; }
	public String getLullabyTime() { return lullabyTime; }
	public void setLullabyTime(String lullabyTime) { this.lullabyTime = lullabyTime; }
	public String getLullabyPlayingTime() { return lullabyPlayingTime; }
	public void setLullabyPlayingTime(String lullabyPlayingTime) { this.lullabyPlayingTime = lullabyPlayingTime; }
	public String getLullabyPlay() { return lullabyPlay; }
	public void setLullabyPlay(String lullabyPlay) { this.lullabyPlay = lullabyPlay; }
	public String getLullabyMode() { return lullabyMode; }
	public void setLullabyMode(String lullabyMode) { this.lullabyMode = lullabyMode; }
	public String getLullabyVolume() { return lullabyVolume; }
	public void setLullabyVolume(String lullabyVolume) { this.lullabyVolume = lullabyVolume; }
	public String getSd() { return sd; }
	public void setSd(String sd) { this.sd = sd; }
	public String getSdTotalSpace() { return sdTotalSpace; }
	public void setSdTotalSpace(String sdTotalSpace) { this.sdTotalSpace = sdTotalSpace; }
	public String getFormatStatus() { return formatStatus; }
	public void setFormatStatus(String formatStatus) { this.formatStatus = formatStatus; }
}
