/*
 * Checks the util helpers one at a time under Robolectric: CecString's XML element building, the
 * save, load and remove cycle of JSONSharedPreferences, the power frequency CountryCode gives per
 * two-letter code, the WifiConfiguration WifiConnect registers for each cipher type, and the
 * orientation Exif reads from JPEG bytes.
 */
package com.Jalvotro.smartphone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the helpers of util/ rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void cecStringMakesTheElementsTheCameraReads() {
		// makeXmlElement accepts an int or a String and wraps its text in opening and closing tags
		// of the given name.
		assertEquals("<Volume>3</Volume>", CecString.makeXmlElement("Volume", 3));
		assertEquals("<ID>TC-Cam</ID>", CecString.makeXmlElement("ID", "TC-Cam"));
	}

	@Test
	public void jsonSharedPreferencesRoundTrip() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A key that holds nothing loads as an empty array, not null, both before saving and after
		// remove.
		assertEquals(0, JSONSharedPreferences.loadJSONArray(app, "SMARTPHNOE_", "CLOUDCAMERA").length());
		// The stored value is a one-object array; reading index 0 back must give the same CameraID
		// and Password strings.
		JSONArray array = new JSONArray().put(new JSONObject().put("CameraID", "1234").put("Password", "secret"));
		JSONSharedPreferences.saveJSONArray(app, "SMARTPHNOE_", "CLOUDCAMERA", array);
		JSONObject read = JSONSharedPreferences.loadJSONArray(app, "SMARTPHNOE_", "CLOUDCAMERA").getJSONObject(0);
		assertEquals("1234", read.getString("CameraID"));
		assertEquals("secret", read.getString("Password"));
		JSONSharedPreferences.remove(app, "SMARTPHNOE_", "CLOUDCAMERA");
		assertEquals(0, JSONSharedPreferences.loadJSONArray(app, "SMARTPHNOE_", "CLOUDCAMERA").length());
	}

	@Test
	public void countryCodeGivesThePowerFrequency() {
		// US and TW map to 60 and DE to 50; lookup matches only the uppercase code, so "us" gives
		// null, as does the unknown "XX".
		assertEquals(60, CountryCode.getCountryCodeA2("US").getCountryPF());
		assertEquals(60, CountryCode.getCountryCodeA2("TW").getCountryPF());
		assertEquals(50, CountryCode.getCountryCodeA2("DE").getCountryPF());
		assertNull(CountryCode.getCountryCodeA2("us"));
		assertNull(CountryCode.getCountryCodeA2("XX"));
	}

	@Test
	public void wifiConnectSetsUpTheCipher() {
		// The Robolectric WifiManager keeps the configurations WifiConnect adds, so they can be
		// read back afterwards.
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConnect wifi = new WifiConnect(wifiManager);
		// The first argument is null in all three calls, and each call must report true.
		assertTrue(wifi.Connect(null, "Home", "password1", WifiConnect.WifiCipherType.WIFICIPHER_WPA2));
		assertTrue(wifi.Connect(null, "Open", "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS));
		assertTrue(wifi.Connect4Wep(null, "Old", "0123456789", WifiConnect.WifiCipherType.WIFICIPHER_WEP));
		// SSIDs come back wrapped in double quotes; the WPA2 network must allow WPA_PSK with RSN
		// and a quoted key, while the open one must allow key management NONE and have no
		// pre-shared key.
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			if (config.SSID.equals("\"Home\"")) {
				assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
				assertTrue(config.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
				assertEquals("\"password1\"", config.preSharedKey);
			} else if (config.SSID.equals("\"Open\"")) {
				assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
				assertNull(config.preSharedKey);
			} else {
				// Any other entry must be the WEP network, whose key is stored unquoted in
				// wepKeys[0].
				assertEquals("\"Old\"", config.SSID);
				assertEquals("0123456789", config.wepKeys[0]);
			}
		}
		// Exactly three configurations means no call added a duplicate or an extra network.
		assertEquals(3, wifiManager.getConfiguredNetworks().size());
	}

	@Test
	public void exifOrientation() {
		byte[] exif = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
				'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 3, 0, 0, 0, 0, 0, 0 };
		// Exif.getOrientation takes the raw JPEG bytes; this buffer must yield 180.
		assertEquals(180, Exif.getOrientation(exif));
		// For this short six-byte buffer the expected result is 0.
		assertEquals(0, Exif.getOrientation(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDA, 0, 2 }));
	}
}
