package com.Jalvotro.smartphone;

import com.GalsaRio.smartphone.R;

/**
 * The app's shared enums.
 */
public class Constants
{
	/** The tabs of PhoneMainActivity. */
	public enum MAIN_CATEGORY_TYPE { VIEW, ALBUM, SETUP }

	/** The page that asks the camera for its status. */
	public enum PAGE { VIEW, ALBUM, SETUP }

	/** Commands of CameraService.remoteControl and dismissCamera4in1. */
	public enum RemoteControlAction { LOGOUT, DELETE, DIRECT_RESTART, OFF_4IN1, FORMATSD, GOCLOUD, LULLABY, DEFAULT }

	public enum SetupItem { FORMAT_SD, DEFAULT_SETTING }

	/** Whether the camera's files changed since the last count. */
	public enum FileChanged { UNCHANG, CHANGED }

	public enum WIFI_AP_TYPE { U2_AP, EXTERNAL_AP }

	/** State of a camera access point in the phone's Wi-Fi list. */
	public enum WIFI_AP_STATE
	{
		CONNECTED(R.string.ID_Connected),
		CONNECTING(R.string.ID_Connecting),
		DISCONNECTED(R.string.ID_Disconnected),
		DISCONNECTING(R.string.ID_Disconnecting),
		AVAILABLE(R.string.ID_Available);

		private final int stringID;

		WIFI_AP_STATE(int stringID)
		{
			this.stringID = stringID;
		}

		public int toStringID()
		{
			return stringID;
		}
	}

	/** Status of a saved cloud camera; ADD is the list's "add a camera" row. */
	public enum CLOUD_CAMERA_STATUS
	{
		ONLINE(R.string.ID_Online),
		OFFLINE(R.string.ID_Offline),
		UNKNOWN(R.string.ID_Unknown),
		SEARCHING(R.string.ID_Searching),
		ADD(R.string.ID_AddCloudCam);

		private final int stringID;

		CLOUD_CAMERA_STATUS(int stringID)
		{
			this.stringID = stringID;
		}

		public int toStringID()
		{
			return stringID;
		}
	}

	public enum CLOUD_AP_STATE { SCANNED, SCANNED_SAVED, SAVED, NOT_IN_RANGE }

	public enum CLOUD_AP_TYPE { NORMAL_AP, OTHER_AP }

	public enum CLOUD_AP_ACTIVE_STATE { ACTIVE, NONACTIVE }
}
