package com.Jalvotro.smartphone;

/**
 * Where the camera is, and the camera's language codes.
 *
 * The camera's address is a setting: the code's 192.168.1.1, port 80, the broadcast address for
 * discovery and the cloud tunnel's port 8080 are the defaults; the system properties camera.ip,
 * camera.port, camera.discovery, camera.discovery.port and cloud.port point them at another
 * machine (this one, when the camera stand-in runs here).
 */
public class ApiConstant
{
	/** The camera's address on its own access point. */
	public static final String CAMERA_IP = System.getProperty("camera.ip", "192.168.1.1");
	/** The camera's HTTP port. */
	public static final String CAMERA_PORT = System.getProperty("camera.port", "80");
	/** Where the discovery request is sent, and the port the camera answers on. */
	public static final String DISCOVERY_ADDRESS = System.getProperty("camera.discovery", "255.255.255.255");
	public static final int DISCOVERY_PORT = Integer.getInteger("camera.discovery.port", 10000);
	/** The local HTTP port of the cloud link's tunnel to a cloud camera (on 127.0.0.1). */
	public static final String CLOUD_HTTP_PORT = System.getProperty("cloud.port", "8080");

	/** Base URL of the current camera; file URIs and thumbnails are relative to it. */
	public static String SP_DOMAIN = "http://" + CAMERA_IP + ":" + CAMERA_PORT;

	/** Cameras of the quad view, the selected one first. */
	public static String[] SP_4in1IP = new String[4];
	public static int CameraFound4in1 = 0;

	/** Camera language codes, in the order of the phone locales zh_CN, zh_TW, ja_JP, ko_KR, ru_RU, en_US, de_DE, fr_FR, es_ES. */
	public static final String[] mLanguage = { "CN", "TW", "JA", "KO", "RU", "EN", "DE", "FR", "ES" };
	/** The codes the camera takes; index 5 is English. Parallel to mLanguageStrings. */
	public static final String[] mLanguageAlpha2 = { "CN", "TW", "JA", "KO", "RU", "EN", "DE", "FR", "ES" };
	public static final String[] mLanguageStrings = { "简体中文", "繁體中文", "日本語", "한국어", "Русский", "English", "Deutsch", "Français", "Español" };

	/** Points the link at a camera: its own address in direct mode, the local tunnel in cloud mode. */
	public static void initLinkType(String ip, String httpPort, String rtspPort)
	{
		SP_DOMAIN = "http://" + ip + ":" + httpPort;
	}
}
