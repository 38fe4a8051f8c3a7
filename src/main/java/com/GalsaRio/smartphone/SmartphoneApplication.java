/*
 * Holds the process-wide state that the app's screens share while talking to one camera or to four
 * cameras at once. It keeps the session key, camera, password, decoder objects, stream buffers and
 * the many cached camera settings in plain fields. Most members are direct getters and setters. A
 * few values are written to SharedPreferences so that they outlive the process: per-camera
 * passwords, a launch count, the temperature unit and two device IDs. onCreate builds the
 * orientation service and empty thumbnail lists, logout releases them and ends the session, and
 * start/stopBackgroundService control ThreadService through its static isBreakThread flag.
 */
package com.GalsaRio.smartphone;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.PhotoRList;
import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoRList;
import com.Jalvotro.smartphone.rtsp.RTSPClient;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.service.ThreadService;
import com.Jalvotro.smartphone.service.WindowOrientationService;
import com.Jalvotro.smartphone.service.impl.CameraServiceImpl;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.WifiConnect;
import com.baidu.frontia.FrontiaApplication;
import com.chicony.jalvotro.libraries.CameraComm;

import java.util.ArrayList;
import java.util.List;

/**
 * Android creates one instance per process, so every activity that casts getApplication() to this
 * type sees the same fields. Apart from the preference-backed helpers, nothing here is saved, so
 * all of it is lost when the process ends.
 */
public class SmartphoneApplication extends Application {
	
	public static final String TAG = "SmartphoneApplication";
	
	/**
	 * Names the preference file used for camera passwords, the DegreeC flag and the two device
	 * IDs. It is not final, so assigning a new value sends all of those helpers to a different
	 * file from then on.
	 */
	public static String PREFS_NAME = "SMARTPHNOE_PREFS";
	
	private final String AppName = "JalvotroCare";
	
	/**
	 * Starts null and is built on the first call to getCameraService, not in onCreate.
	 */
	private CameraService cameraService;
	
	private WindowOrientationService windowOrientationService;
	
	/**
	 * The current session; isLoginStatus treats the app as logged in only while this is non-empty
	 * and camera is set.
	 */
	private String sessionKey; 
	
	/**
	 * Separate from sessionKey, and logout does not clear it.
	 */
	private String parentsessionKey; 
	
	/**
	 * Cleared to null by logout; a null value makes isLoginStatus return false.
	 */
	private Camera camera;
	
	private Camera parentcamera;
	
	/**
	 * In-memory copy for the active session only; the persistent per-camera copy is kept under the
	 * camera ID by saveCameraPassword.
	 */
	private String cameraPassword;
	
	private String parentcameraPassword;

	/**
	 * Resolution list for video; logout empties its inner list but keeps the object.
	 */
	private VideoRList mVideoRList;
	
	private PhotoRList mPhotoRList;
	
	/**
	 * Thumbnails whose native pixel memory logout frees with recycle() before clearing the list.
	 */
	private List<Bitmap> mVideoRBitmapList;
	
	private List<Bitmap> mPhotoRBitmapList;
	
	private CxxGeneralSetting cxxSetting;
	
	private CarCamcorderGeneralSetting carcamcorderSetting;
	
	private CameraGeneralSetting cameraSetting;
	
	private FlirGeneralSetting flirSetting;
	
	private boolean bSoundOn;
	
	private boolean b60HZ;
	
	private CameraTimeSetting TimeSetting;
	
	private APModeInfo2 APModeSetting;
	
	private Camera CameraMacAndId;
	
	private String Fwver;
	
	private String Model;
	
	private String Pn;
	
	private boolean bH264Path;
	
	private String CameraID;
	
	private String CameraName;
	
	private String MAC;
	
	//4in1
	private String[] sessionKey4in1 = new String[4];
	
	private Camera[] camera4in1 = new Camera[4];
	
	private String[] cameraPassword4in1 = new String[4];
	
	private String[] cameraFwVersion4in1 = new String[4];
	
	private String[] cameraModel4in1 = new String[4];
	
	private String[] Pn4in1 = new String[4];
	
	private String[] cameraId4in1 = new String[4]; 
	
	private Bitmap[] bitmap4in1 = new Bitmap[4];
	
	private boolean bTFromCameraScanList2Preview = false;
	
	private boolean bFirst2Quadview = false;
	
	private CameraComm cameraComm = null;
	
	private boolean bAutoRecordingOn;
	
	private boolean bMotionDectorOn;
	
	private String delayShutdown;
	
	private boolean bVoiceRecordingOn;
	
	private boolean bLcdTimeOutOn;
	
	private String gSensor;
	
	private boolean bLightOn;
	
	private boolean bNightModeOn;
	
	private boolean bSlowMotionOn;
	
	private boolean bTimeLapseOn;
	
	private boolean bSelfTimerOn;
	
	private boolean bRecord2MobileState;
	
	private boolean b4in1Record2MobileState;
	
	private boolean bMuteStatusOn = false;
	
	private CecFFMPEG ffmpeg;
	
	private CecFFMPEG cecffmpeg;
	
	/**
	 * Starts as a 56320-byte (55 × 1024) buffer. setVideoPacketData replaces the reference instead
	 * of copying into it, so after the first set this is whatever array the caller handed in.
	 */
	private byte[] videoPacketData = new byte[55*1024];
	
	/**
	 * Number of valid bytes at the start of videoPacketData; the array may be longer than the
	 * packet.
	 */
	private int videoPacketLen;
	
	private String ppsString;
	
	private String spsString;
	
	private String aacConfigString;
	
	/**
	 * Set together with sndIdRecord through setSoundPoolAndRecordSoundId; while it is null,
	 * getSoundIdRecordAndPlay plays nothing.
	 */
	SoundPool soundPool = null;
	
	MediaPlayer mediarecordsound = null;
	
	int sndIdRecord;
	
	private String video2phonefilepath;
	
	private String video2phone4in1filepath;
	
	private String mode;
	
	private String email;
	
	private String language;
	
	private int percentage;
	
	private String resolutionType;
	
	private int audioFrequency;
	
	private boolean is4in1;
	
	private boolean isExitAlbum;
	
	/**
	 * Both scale fields are float, but their setters take int, so only whole-number scales can be
	 * stored through them.
	 */
	private float widthScale;
	
	private float heightScale;
	
	private boolean rtspIsContect;
	
	private boolean bDebug = false;
	
	private boolean bEverShowLowBatteryNoExit = false;
	
	private boolean bPageAlbumSelectAllFlag = false;
	
	private boolean bMuteInCloudMode = false;
	
	private String apssid;
	
	private boolean bDoCloudLogin = true;
	
	private boolean firmwareEventTriggerstate = false;
	
	private String tempalertmax;
	
	private String tempalertmin;
	
	private String tempalertfmax;
	
	private String tempalertfmin;
	
	private boolean baudiodetection;
	
	private int audiodetectsensitivity;
	
	private int motiondetectsensitivity;
	
	private String irLedStatus;
	
	private boolean bCameraNamePassChangedFlag = false;
	
	private String wizard_ap_password;
	
	private String wizard_ap_ssid;
	
	private WifiConnect.WifiCipherType wizard_ap_ciphertype;
	
	private boolean bRememberPass = false;
	
	private boolean bFirstSetFlag = false;
	
	private boolean btempalert;
	
	private RTSPClient client = null;
	
	private Bitmap bitmap = null;
	
	private boolean iscloudapactive;
	
	private boolean iscloudapactivepasswordchange;
	
	private String iscloudapactivessid;
	
	private APModeInfo2 cloudInfo;
	
	private Bitmap[] bmpArray = null;
	
	private double streamFps;
	
	private String appassword;
	
	private String maxVolume;
	
	/**
	 * The three static lists belong to the class rather than the instance, yet they are read and
	 * written only through the instance methods below.
	 */
	static List<Video> mVideoListTmp;
	
	static List<Video> mCarVideoListTmp;
	
	private boolean bEverGo2PlayBack = false;
	
	private boolean bTFromQuadview2Preview = false;
	
	static List<Camera> mQuadViewCameraListTmp;
	
	private PhoneMainActivity mPhoneMainActivity;
	
	//For Log
	private Process logcatProcess = null;
	
	/**
	 * Zero until setRtpPort is called.
	 */
	private int rtpPort = 0;
	
	private long videoTimestamp = 0;
	
	private long audioTimestamp = 0;
	
	public int getRtpPort(){
		return this.rtpPort;
	}
	
	public void setRtpPort(int rtpport){
		this.rtpPort = rtpport;
	}
	
	public Process getLogcatProcess(){
		return this.logcatProcess;
	}
	
	public void setLogcatProcess(Process logcat){
		this.logcatProcess = logcat;
	}
	

	/**
	 * Runs once per process before any activity is created.
	 */
	public void onCreate() 
	{
		super.onCreate();
		
		//Add for know the first run
    	SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    	settings.edit().putBoolean("FIRSTRUN", true).commit();
    	
		windowOrientationService = new WindowOrientationService(this);
		
		// Created empty here so logout and the getters never see null, unless a setter later
		// stores null.
		mVideoRBitmapList = new ArrayList<Bitmap>();
		mPhotoRBitmapList = new ArrayList<Bitmap>();
		
		// Initialize Baidu Frontia
		FrontiaApplication.initFrontiaApplication(this);

	}
	
	/**
	 * Writes the same FIRSTRUN flag as onCreate, then stops the background service. The platform
	 * calls onTerminate only in emulated processes, so on devices this cleanup does not run when
	 * the process is killed.
	 */
	@Override  		  
    public void onTerminate() { 
		super.onTerminate();
		
		//Add for know the first run
    	SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
    	settings.edit().putBoolean("FIRSTRUN", true).commit();
    	
    	stopBackgroundService();
    }


	/**
	 * Stores the password under the camera ID as its key, so each camera keeps its own entry. The
	 * keys share a file with "DegreeC", "GCMDeviceID" and "BaiduUserId", so a camera ID equal to
	 * one of those would overwrite that entry.
	 */
	public void saveCameraPassword(String cameraPasswordStr, String cameraIdStr)
	{
		//Save the camera_StrPassword value to SharePreference
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(cameraIdStr, cameraPasswordStr);
		editor.commit();
	}
	
	/**
	 * Returns "" when nothing has been saved for this camera ID, so callers must test for an empty
	 * string, not for null.
	 */
	public String getCameraPassword(String cameraIdStr) 
	{
		//Get the camera_StrPassword value from SharePreference
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		String passwordStr = settings.getString(cameraIdStr, "");
		return passwordStr;    
	}
	
	/**
	 * Stores one more than the value passed in, so the caller hands in the current count. For
	 * example, getBootUpAppCount returns 0 on a first launch, and saveBootUpAppCount(0) then
	 * stores 1.
	 */
	public void saveBootUpAppCount(int bootupcount)
	{
		SharedPreferences settings = getSharedPreferences("count", 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("count",bootupcount+1);
		editor.commit();
	}
	
	/**
	 * Reads from a separate preference file named "count" and returns 0 when no value has been
	 * saved yet.
	 */
	public int  getBootUpAppCount() 
	{
		//Get the boot up count from SharePreference
		SharedPreferences settings = getSharedPreferences("count", 0);
		
		int count = settings.getInt("count", 0);
		return count;    
	}
	
	/**
	 * Creates the service on first use, passing this Application as its context. Later calls
	 * return the same instance.
	 */
	public CameraService getCameraService()
	{  
		if(cameraService == null)
		{
			cameraService = new CameraServiceImpl(this);
		}

	  return cameraService;
	}
	
	public String getParentSessionKey()
	{
		return parentsessionKey;
	}	
	
	public String getSessionKey()
	{
		return sessionKey;
	}	
	
	/**
	 * ch must be 0 to 3; slots that were never set return null.
	 */
	public String getSessionKey4in1(int ch)
	{
		return sessionKey4in1[ch];
	}	
 
	public void setParentSessionKey(String sessionKey)
	{
		this.parentsessionKey = sessionKey;
	}	
	
	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}	
	
	public void setSessionKey4in1(int ch, String sessionKey)
	{
		sessionKey4in1[ch] = sessionKey;
	}

	public Camera getCamera()
	{
		return camera;
	}
	
	public Camera getParentCamera()
	{
		return parentcamera;
	}
	
	public Camera getCamera4in1(int ch)
	{
		return camera4in1[ch];
	}
	
	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}		
	
	public void setParentCamera(Camera camera)
	{
		this.parentcamera = camera;
	}	
	
	/**
	 * Stores into the fixed four-slot array; ch outside 0 to 3 throws.
	 */
	public void setCamera4in1(int ch, Camera camera)
	{
		this.camera4in1[ch] = camera;
	}	

	public String getParentCameraPassword()
	{
		return parentcameraPassword;
	}
	
	public String getCameraPassword()
	{
		return cameraPassword;
	}
	
	public String getCameraPassword4in1(int ch)
	{
		return cameraPassword4in1[ch];
	}
	
	public void setParentCameraPassword(String cameraPassword)
	{
		this.parentcameraPassword = cameraPassword;
	}		
	
	public void setCameraPassword(String cameraPassword)
	{
		this.cameraPassword = cameraPassword;
	}		
	
	public void setCameraPassword4in1(int ch, String cameraPassword)
	{
		this.cameraPassword4in1[ch] = cameraPassword;
	}	
		
	public VideoRList getVideoRList()
	{
		return mVideoRList;
	}
	
	public void setVideoRList(VideoRList vlist)
	{
		 this.mVideoRList = vlist;
	}	
	
	public PhotoRList getPhotoRList()
	{
		return mPhotoRList;
	}
	
	public void setPhotoRList(PhotoRList plist)
	{
		 this.mPhotoRList = plist;
	}	
	
	public List<Bitmap> getVideoRBitmapList()
	{
		 return  mVideoRBitmapList;
	}
	
	public void setVideoRBitmapList(List<Bitmap> blist)
	{
		 this.mVideoRBitmapList = blist;
	}
	
	public List<Bitmap> getPhotoRBitmapList()
	{
		 return  mPhotoRBitmapList;
	}
	
	public void setPhotoRBitmapList(List<Bitmap> blist)
	{
		 this.mPhotoRBitmapList = blist;
	}
	
	public WindowOrientationService getWindowOrientationService()
	{
		return windowOrientationService;
	}
	
	public int getAudioFrequency()
	{
		return this.audioFrequency;
	}
	
	public void setAudioFrequency(int audioFrequency)
	{
		this.audioFrequency = audioFrequency;
	}

	public boolean isRtspIsContect() 
	{
		return rtspIsContect;
	}

	public void setRtspIsContect(boolean rtspIsContect) 
	{
		this.rtspIsContect = rtspIsContect;
	}
	
	public float getWidthScale() 
	{
		return widthScale;
	}

	/**
	 * The int is widened to float, so, for example, passing 2 stores 2.0f.
	 */
	public void setWidthScale(int widthScale) 
	{
		this.widthScale = widthScale;
	}
	
	public float getHeightScale() 
	{
		return heightScale;
	}

	public void setHeightScale(int heightScale) 
	{
		this.heightScale = heightScale;
	}
	
	public boolean isExitAlbum() 
	{
		return isExitAlbum;
	}

	public void setExitAlbum(boolean isExitAlbum) 
	{
		this.isExitAlbum = isExitAlbum;
	}
	
	public boolean is4in1() 
	{
		return is4in1;
	}

	public void set4in1(boolean is4in1) 
	{
		this.is4in1 = is4in1;
	}

	/**
	 * Clears the stop flag before starting, so a newly started thread does not read a stale true
	 * left by stopBackgroundService. If the service is already running, it is stopped first, so
	 * startService always begins a fresh instance. isServiceRunning is queried twice: once for the
	 * log line and once for the check.
	 */
	public void startBackgroundService()
	{
		Log.i("111", "【LOG:启动 Application <StartThreadService> 逻辑】是否正在运行？-->" + (isServiceRunning() ? "是" : "否"));
		ThreadService.isBreakThread = false;
		if (isServiceRunning()){
			stopService(new Intent(SmartphoneApplication.this, ThreadService.class));
		}
		startService(new Intent(SmartphoneApplication.this, ThreadService.class));
	}
	
	/**
	 * Sets the static stop flag before stopService, so the flag is already true by the time the
	 * service is told to stop.
	 */
	public void stopBackgroundService()
	{
		Log.i("111", "【LOG:停止 Application <stopThreadService> 逻辑】");
		ThreadService.isBreakThread = true;
		stopService(new Intent(SmartphoneApplication.this, ThreadService.class));
	}
	
	/**
	 * Scans every running service (the limit is Integer.MAX_VALUE) and compares class names as
	 * plain strings. The literal must be kept in step with ThreadService's real package and name,
	 * or this always returns false.
	 */
	private boolean isServiceRunning() {  
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
            if ("com.Jalvotro.smartphone.service.ThreadService".equals(service.service.getClassName())) {  
                return true;  
            }  
        }  
        return false;  
    }  
	
	/**
	 * Requires all three conditions. After logout, sessionKey and camera are null, so this returns
	 * false.
	 */
	public boolean isLoginStatus()
	{
		return (sessionKey != null && !sessionKey.equals("") && camera!= null);
	}
	
	/**
	 * Frees the session's in-memory resources and ends the login. The parent session, the 4in1
	 * arrays and the cached settings are left unchanged.
	 */
	public void logout()
	{
		if (mVideoRBitmapList != null)
		{
			for(int i = 0; i < mVideoRBitmapList.size(); i++)
			{
				// Skips null and already-recycled entries, because calling recycle twice is
				// harmless but touching a null slot would throw. Each freed slot is set to null
				// before the final clear().
				if ((mVideoRBitmapList.get(i) != null) && (!mVideoRBitmapList.get(i).isRecycled()))
				{
					mVideoRBitmapList.get(i).recycle();
					mVideoRBitmapList.set(i,null);
				}
			}
			mVideoRBitmapList.clear();
		}
		if (mPhotoRBitmapList != null)
		{
			for(int i = 0; i < mPhotoRBitmapList.size(); i++)
			{
				if ((mPhotoRBitmapList.get(i) != null) && (!mPhotoRBitmapList.get(i).isRecycled()))
				{
					mPhotoRBitmapList.get(i).recycle();
					mPhotoRBitmapList.set(i, null);
				}
			}
			mPhotoRBitmapList.clear();
		}
		// Empties the list held inside the resolution object; the object itself stays and is
		// reused.
		if (mVideoRList !=null)
		{
			mVideoRList.getVideoRevolutionList().clear();
		}
		if (mPhotoRList !=null)
		{
			mPhotoRList.getPhotoRevolutionList().clear();
		}
		
		// These three nulls are what make isLoginStatus return false afterwards.
		setCamera(null);
		setSessionKey(null);
		setCameraPassword(null);
		
		//For Log
		Log.i("ModaLog", "logout end, kill logcat process if need");
		// Destroys the logcat process only if one was registered, and clears the reference so a
		// second logout does nothing here.
		if(this.logcatProcess!=null){
			this.logcatProcess.destroy();
			this.logcatProcess = null;
		}
		
	}
	
	public void setCxx_GeneralSetting(CxxGeneralSetting cxxset)
	{
		this.cxxSetting = cxxset;
	}
	
	public CxxGeneralSetting getCxx_GeneralSetting()
	{
		return cxxSetting;
	}
	
	public void setCarCamcorder_GeneralSetting(CarCamcorderGeneralSetting carcamcorderset)
	{
		this.carcamcorderSetting = carcamcorderset;
	}
	
	public CarCamcorderGeneralSetting getCarCamcorder_GeneralSetting()
	{
		return carcamcorderSetting;
	}
	
	public void setCameraGeneralSetting(CameraGeneralSetting cameraset)
	{
		this.cameraSetting = cameraset;
	}
	
	public CameraGeneralSetting getCameraGeneralSetting()
	{
		return cameraSetting;
	}
	
	public boolean getSoundType()
	{
		return this.bSoundOn;
	}
	
	public void setSoundType(boolean bSoundOn)
	{
		this.bSoundOn = bSoundOn;
	}
	
	public boolean getTVSystemType()
	{
		return this.b60HZ;
	}
	
	public void setTVSystemType(boolean b60HZ)
	{
		this.b60HZ = b60HZ;
	}
	
	public void setTimeSetting(CameraTimeSetting TimeSetting)
	{
		this.TimeSetting = TimeSetting;
	}
	
	public CameraTimeSetting getTimeSetting()
	{
		return this.TimeSetting;
	}
	
	public void setCameraMacAndId(Camera CameraMacAndId)
	{
		this.CameraMacAndId = CameraMacAndId;
	}
	
	public Camera getCameraMacAndId()
	{
		return this.CameraMacAndId;
	}
	
	public void setAPModeSetting2(APModeInfo2 APModeSetting)
	{
		this.APModeSetting = APModeSetting;
	}
	
	public APModeInfo2 getAPModeSetting2()
	{
		return this.APModeSetting;
	}
	
	public String getFwVersion()
	{
		return this.Fwver;
	}
	
	public void setFwVersion(String Fwver)
	{
		this.Fwver = Fwver;
	}
	
	public String getCameraFwVersion4in1(int ch)
	{
		return this.cameraFwVersion4in1[ch];
	}
	
	public void setCameraFwVersion4in1(int ch, String cameraFwVersion)
	{
		this.cameraFwVersion4in1[ch] = cameraFwVersion;
	}

	public String getModel()
	{
		return this.Model;
	}
	
	public void setModel(String Model)
	{
		this.Model = Model;
	}
	
	public String getCameraModel4in1(int ch)
	{
		return this.cameraModel4in1[ch];
	}
	
	public void setCameraModel4in1(int ch, String cameraModel)
	{
		this.cameraModel4in1[ch] = cameraModel;
	}
	
	public String getPn4in1(int ch)
	{
		return this.Pn4in1[ch];
	}
	
	public void setPn4in1(int ch, String Pn)
	{
		this.Pn4in1[ch] = Pn;
	}
	
	public String getPn()
	{
		return this.Pn;
	}
	
	public void setPn(String Pn)
	{
		this.Pn = Pn;
	}
	
	public String getCameraID()
	{
		return this.CameraID;
	}
	
	public void setCameraID(String CameraID)
	{
		this.CameraID = CameraID;
	}
	
	public String getCameraName()
	{
		return this.CameraName;
	}
	
	public void setCameraName(String CameraName)
	{
		this.CameraName = CameraName;
	}
	
	public String getMAC()
	{
		return this.MAC;
	}
	
	public void setMAC(String MAC)
	{
		this.MAC = MAC;
	}
	
	public boolean getH264Path()
	{
		return this.bH264Path;
	}
	
	public void setH264Path(boolean bH264Path)
	{
		this.bH264Path = bH264Path;
	}
	
	public String getCameraID4in1(int ch)
	{
		return this.cameraId4in1[ch];
	}
	
	public void setCameraID4in1(int ch, String cameraId)
	{
		this.cameraId4in1[ch] = cameraId;
	}
	
	public Bitmap getCameraBmp4in1(int ch)
	{
		return this.bitmap4in1[ch];
	}
	
	public void setCameraBmp4in1(int ch, Bitmap cameraBmp)
	{
		this.bitmap4in1[ch]= cameraBmp;
	}

	public boolean getAutoRecordingType()
	{
		return this.bAutoRecordingOn;
	}
	
	public void setAutoRecordingType(boolean bAutoRecordingOn)
	{
		this.bAutoRecordingOn = bAutoRecordingOn;
	}
	
	public boolean getMotionDectorType()
	{
		return this.bMotionDectorOn;
	}
	
	public void setMotionDectorType(boolean bMotionDectorOn)
	{
		this.bMotionDectorOn = bMotionDectorOn;
	}
	
	public String getDelayedShutdownType()
	{
		return this.delayShutdown;
	}
	
	public void setDelayedShutdownType(String delayShutdown)
	{
		this.delayShutdown = delayShutdown;
	}
	
	public boolean getVoiceRecording()
	{
		return this.bVoiceRecordingOn;
	}
	
	public void setVoiceRecording(boolean bVoiceRecordingOn)
	{
		this.bVoiceRecordingOn = bVoiceRecordingOn;
	}
	
	public boolean getLcdTimeOut()
	{
		return this.bLcdTimeOutOn;
	}
	
	public void setLcdTimeOut(boolean bLcdTimeOutOn)
	{
		this.bLcdTimeOutOn = bLcdTimeOutOn;
	}
	
	public String getGSensor()
	{
		return this.gSensor;
	}
	
	public void setGSensor(String gSensor)
	{
		this.gSensor = gSensor;
	}
	
	public boolean getLightType()
	{
		return this.bLightOn;
	}
	
	public void setLightType(boolean bLightOn)
	{
		this.bLightOn = bLightOn;
	}
	
	public boolean getNightModeType()
	{
		return this.bNightModeOn;
	}
	
	public void setNightModeType(boolean bNightModeOn)
	{
		this.bNightModeOn = bNightModeOn;
	}
	
	public boolean getSlowMotionType()
	{
		return this.bSlowMotionOn;
	}
	
	public void setSlowMotionType(boolean bSlowMotionOn)
	{
		this.bSlowMotionOn = bSlowMotionOn;
	}
	
	public boolean getTimeLapseType()
	{
		return this.bTimeLapseOn;
	}
	
	public void setTimeLapseType(boolean bTimeLapseOn)
	{
		this.bTimeLapseOn = bTimeLapseOn;
	}
	
	public boolean getSelfTimerType()
	{
		return this.bSelfTimerOn;
	}
	
	public void setSelfTimerType(boolean bSelfTimerOn)
	{
		this.bSelfTimerOn = bSelfTimerOn;
	}
	
	public String getResolutionType()
	{
		return this.resolutionType;
	}
	
	public void setResolutionType(String resolutionType)
	{
		this.resolutionType = resolutionType;
	}
	
	public CameraComm getCameraComm()
	{
		return this.cameraComm;
	}
	
	public void setCameraComm(CameraComm comm)
	{
		this.cameraComm = comm;
	}
	
	public void setMuteStatus(boolean bMuteStatusOn)
	{
		this.bMuteStatusOn = bMuteStatusOn;
	}
	
	public boolean getMuteStatus()
	{
		return this.bMuteStatusOn;
	}
	
	/**
	 * Reads the localized app_name string resource each time it is called.
	 */
	public String getAppName()
	{
		return getString(R.string.app_name);
	}
	
	public void setFromCameraScanList2Preview(boolean bTFromCameraScanList2Preview)
	{
		this.bTFromCameraScanList2Preview = bTFromCameraScanList2Preview;
	}
	
	public boolean getFromCameraScanList2Preview()
	{
		return this.bTFromCameraScanList2Preview;
	}
	
	public void setFFMPEGObject(CecFFMPEG obj)
	{
		this.ffmpeg = obj;
	}
	
	public CecFFMPEG getFFMPEGObject()
	{
		return this.ffmpeg;
	}
	
	public void setChiconyFFMPEGObject(CecFFMPEG obj)
	{
		this.cecffmpeg = obj;
	}
	
	public CecFFMPEG getChiconyFFMPEGObject()
	{
		return this.cecffmpeg;
	}
	
	public void setRecord2MobileState(boolean bRecord2MobileState)
	{
		this.bRecord2MobileState = bRecord2MobileState;
	}
	
	public boolean getRecord2MobileState()
	{
		return this.bRecord2MobileState;
	}
	
	public void set4in1Record2MobileState(boolean b4in1Record2MobileState)
	{
		this.b4in1Record2MobileState = b4in1Record2MobileState;
	}
	
	public boolean get4in1Record2MobileState()
	{
		return this.b4in1Record2MobileState;
	}
	
	public void setPPSBase64String(String pps)
	{
		this.ppsString = pps;
	}
	
	public String getPPSBase64String()
	{
		return this.ppsString;
	}
	
	public void setSPSBase64String(String sps)
	{
		this.spsString = sps;
	}
	
	public String getSPSBase64String()
	{
		return this.spsString;
	}
	
	public void setaacConfigBase64String(String aacConfig)
	{
		this.aacConfigString = aacConfig;
	}
	
	public String getaacConfigBase64String()
	{
		return this.aacConfigString;
	}
	
	/**
	 * Keeps a reference to the caller's array, so later writes into that array show up through
	 * getVideoPacketDataArray. packetLen is stored as given and is not checked against
	 * readData.length.
	 */
	public void setVideoPacketData(byte[] readData, int packetLen)
	{
		this.videoPacketData = readData;
		this.videoPacketLen = packetLen;
	}
	
	public byte[] getVideoPacketDataArray()
	{
		return this.videoPacketData;
	}
	
	public int getVideoPacketDataLength()
	{
		return this.videoPacketLen;
	}
	
	public void setVideo2PhoneFilePathName(String fileName) 
	{
		this.video2phonefilepath = fileName;
	}
	
	public String getVideo2PhoneFilePathName()
	{
		return this.video2phonefilepath;
	}
	
	public void setVideo2Phone4in1FilePathName(String fileName) 
	{
		this.video2phone4in1filepath = fileName;
	}
	
	public String getVideo2Phone4in1FilePathName()
	{
		return this.video2phone4in1filepath;
	}
	
	public String getCurrentMode()
	{
		return this.mode;
	}
	
	public void setCurrentMode(String mode)
	{
		this.mode = mode;
	}
	
	public String getLanguage()
	{
		return this.language;
	}
	
	public void setLanguage(String language)
	{
		this.language = language;
	}
	
	public String getEmail()
	{
		return this.email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getApSsid()
	{
		return this.apssid;
	}
	
	public void setApSsid(String apssid)
	{
		this.apssid = apssid;
	}
	
	public int getPercentForCar()
	{
		return this.percentage;
	}
	
	public void setPercentForCar(int percentage)
	{
		this.percentage = percentage;
	}
	
	public boolean getIsDebug()
	{
		return this.bDebug;
	}
	
	public void setIsDebug(boolean debug)
	{
		this.bDebug = debug;
	}
	
	public boolean getIsMuteInCloudMode()
	{
		return bMuteInCloudMode;
	}
	
	public boolean getDoCloudLogin()
	{
		return bDoCloudLogin;
	}
	
	/**
	 * Starts playback only when a player has been registered. It returns true when start() was
	 * called and false when the player is null.
	 */
	public boolean getMediaPlayerRecordAndplay()
	{
		boolean ret = false;
		if (mediarecordsound !=null)
		{
			mediarecordsound.start();
			ret = true;
		}
		
		return ret;
	}
	
	public void setMediaPlayerRecord(MediaPlayer play)
	{
		this.mediarecordsound = play;
	}
	
	public MediaPlayer getMediaPlayerRecord()
	{
		return this.mediarecordsound;
	}
	
	/**
	 * Plays the stored sound ID at full left and right volume (1.0f), priority 1, no loop (0) and
	 * normal rate (1.0f). It returns false when no pool has been registered.
	 */
	public boolean getSoundIdRecordAndPlay()
	{
		boolean ret = false;
		if (soundPool !=null)
		{
			soundPool.play(sndIdRecord,
					1.0f, 1.0f, 
        			1, 
        			0,
        			1.0f);
			ret = true;
			// Logs at error level even though playback succeeded.
			Log.e("soundPool","getSoundIdRecordAndPlay Played record sound");
		}
		
		return ret;
	}
	
	/**
	 * The pool and the sound ID are always replaced together, so the ID stays tied to the pool
	 * that loaded it.
	 */
	public void setSoundPoolAndRecordSoundId(SoundPool sp, int sndIdReocrd)
	{
		this.soundPool = sp;
		this.sndIdRecord = sndIdReocrd;
	}
	
	public void setEverShowLowBatteryNoExit(boolean ever)
	{
		this.bEverShowLowBatteryNoExit = ever;
	}
	
	public boolean getEverShowLowBatteryNoExit()
	{
		return this.bEverShowLowBatteryNoExit;
	}
	
	public void setRtspClientObject(RTSPClient clientTmp)
	{
		this.client = clientTmp;
	}
	
	public RTSPClient getRtspClientObject()
	{
		return this.client;
	}
	
	public FlirGeneralSetting getFlirApplicationGeneralSetting()
	{
		return flirSetting;
	}
	
	public void setFlirApplicationGeneralSetting(FlirGeneralSetting flirset)
	{
		this.flirSetting = flirset;
	}
	
	public boolean getTempAlert()
	{
		return this.btempalert;
	}
	
	public void setTempAlert(boolean btempalert)
	{
		this.btempalert = btempalert;
	}
	
	public String getTempAlertMax()
	{
		return this.tempalertmax;
	}
	
	public void setTempAlertMax(String tempalertmax)
	{
		this.tempalertmax = tempalertmax;
	}
	
	public String getTempAlertMin()
	{
		return this.tempalertmin;
	}
	
	public void setTempAlertMin(String tempalertmin)
	{
		this.tempalertmin = tempalertmin;
	}
	
	public String getTempAlertMaxF()
	{
		return this.tempalertfmax;
	}
	
	public void setTempAlertMaxF(String tempalertfmax)
	{
		this.tempalertfmax = tempalertfmax;
	}
	
	public String getTempAlertMinF()
	{
		return this.tempalertfmin;
	}
	
	public void setTempAlertMinF(String tempalertfmin)
	{
		this.tempalertfmin = tempalertfmin;
	}
	
	public boolean getAudioDetection()
	{
		return this.baudiodetection;
	}
	
	public void setAudioDetection(boolean baudiodetection)
	{
		this.baudiodetection = baudiodetection;
	}
	
	public int getAudioDetectionSensitivity()
	{
		return this.audiodetectsensitivity;
	}
	
	public void setAudioDetectionSensitivity(int audiodetectsensitivity)
	{
		this.audiodetectsensitivity = audiodetectsensitivity;
	}
	
	public int getMotionDetectionSensitivity()
	{
		return this.motiondetectsensitivity;
	}
	
	public void setMotionDetectionSensitivity(int motiondetectsensitivity)
	{
		this.motiondetectsensitivity = motiondetectsensitivity;
	}
	
	/**
	 * Persists the temperature unit choice in the shared preference file under the fixed key
	 * "DegreeC".
	 */
	public void saveIsCameraUsingDegreeC(boolean bDegreeC)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("DegreeC", bDegreeC);
		editor.commit();
	}
	
	/**
	 * Defaults to true, that is degrees C, when no choice has been saved.
	 */
	public boolean getIsCameraUsingDegreeC() 
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		boolean bDegreeC = settings.getBoolean("DegreeC", true);
		return bDegreeC;
	}
	
	public void saveFirmwareEventTrigger(boolean state)
	{
		this.firmwareEventTriggerstate = state;
	}
	
	public boolean getIsFirmwareEventTrigger()
	{
		return this.firmwareEventTriggerstate;
	}
	
	/**
	 * Holds a single frame reference; the caller owns its lifetime, and logout does not recycle
	 * it.
	 */
	public Bitmap getStreamingBitmap()
	{
		return this.bitmap;
	}
	
	public void setStreamingBitmap(Bitmap bmp)
	{
		this.bitmap = bmp;
	}
	
	public Bitmap[] getStreamingBitmapArray()
	{
		return this.bmpArray;
	}
	
	public void setStreamingBitmapArray(Bitmap[] bmp)
	{
		this.bmpArray = bmp;
	}
	
	public void setStreamFPS(double fps)
	{
		this.streamFps = fps;
	}
	
	public double getStreamFPS()
	{
		return this.streamFps;
	}
	
	public String getApPassword()
	{
		return this.appassword;
	}
	
	public void setApPassword(String appassword)
	{
		this.appassword = appassword;
	}
	
	public boolean getIsCloudApActive()
	{
		return this.iscloudapactive;
	}
	
	public String getIsCloudApActiveSSID()
	{
		return this.iscloudapactivessid;
	}
	
	/**
	 * Sets the active flag and its SSID in one call, so the SSID always matches the most recent
	 * flag.
	 */
	public void setIsCloudApActive(boolean active, String apssid)
	{
		this.iscloudapactive = active;
		this.iscloudapactivessid = apssid;
	}
	
	public boolean getIsCloudApPasswordChange()
	{
		return this.iscloudapactivepasswordchange;
	}
	
	public void setIsCloudApPasswordChange(boolean appasswordchange)
	{
		this.iscloudapactivepasswordchange = appasswordchange;
	}
	
	public String getLullabyMaxVolume()
	{
		return this.maxVolume;
	}
	
	public void setLullabyMaxVolume(String maxVolume)
	{
		this.maxVolume = maxVolume;
	}
	
	/**
	 * Uses the same preference file as the camera passwords, under the fixed key "GCMDeviceID".
	 */
	public void saveGCMDeviceID(String id)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("GCMDeviceID", id);
		editor.commit();
	}
	
	/**
	 * Returns "" when no ID has been saved.
	 */
	public String getGCMDeviceID() 
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String id = settings.getString("GCMDeviceID", "");
		return id;
	}
	
	/**
	 * Stored in PREFS_NAME under the fixed key "BaiduUserId", next to the GCM ID.
	 */
	public void saveBaiduUserId(String id)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("BaiduUserId", id);
		editor.commit();
	}
	
	/**
	 * Returns "" when no ID has been saved.
	 */
	public String getBaiduUserId() 
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String id = settings.getString("BaiduUserId", "");
		return id;
	}
	
	public boolean getAlbumSelectAllFlag()
	{
		return this.bPageAlbumSelectAllFlag;
	}
	
	public void setAlbumSelectAllFlag(boolean bPageAlbumSelectAllFlag)
	{
		this.bPageAlbumSelectAllFlag = bPageAlbumSelectAllFlag;
	}
	
	/**
	 * Reads the static list, so the value is the last list passed to setCurrentVideoList, or null
	 * if none was set.
	 */
	public List<Video> getCurrentVideoList()
	{
		return mVideoListTmp;
	}
	
	/**
	 * Writes to the static field through the class name, which replaces the list for every reader.
	 */
	public void setCurrentVideoList(List<Video> videoListTmp)
	{
		 SmartphoneApplication.mVideoListTmp = videoListTmp;
	}
	
	public List<Video> getCurrentCarVideoList()
	{
		return mCarVideoListTmp;
	}
	
	public void setCurrentCarVideoList(List<Video> carvideoListTmp)
	{
		 SmartphoneApplication.mCarVideoListTmp = carvideoListTmp;
	}
	
	public void setGo2PlaybackActivity(boolean bEverGo2PlayBack)
	{
		this.bEverGo2PlayBack = bEverGo2PlayBack;
	}
	
	public boolean getGo2PlaybackActivity()
	{
		return this.bEverGo2PlayBack;
	}
	
	public void setFromQuadview2Preview(boolean bTFromQuadview2Preview)
	{
		this.bTFromQuadview2Preview = bTFromQuadview2Preview;
	}
	
	public boolean getFromQuadview2Preview()
	{
		return this.bTFromQuadview2Preview;
	}
	
	public List<Camera> getQuadViewCameraList()
	{
		return mQuadViewCameraListTmp;
	}
	
	/**
	 * Replaces the shared static camera list for the quad view; null is stored as given.
	 */
	public void setQuadViewCameraList(List<Camera> viewcameraListTmp)
	{
		 SmartphoneApplication.mQuadViewCameraListTmp = viewcameraListTmp;
	}
	
	/**
	 * A reference to a live activity kept in the long-lived Application; it stays set until
	 * setPhoneMainActivity replaces it.
	 */
	public PhoneMainActivity getPhoneMainActivity()
	{
		return this.mPhoneMainActivity;
	}
	
	public void setPhoneMainActivity(PhoneMainActivity activity)
	{
		this.mPhoneMainActivity = activity;
	}
	
	public void setFirst2QuadView(boolean bFirst2Quadview)
	{
		this.bFirst2Quadview = bFirst2Quadview;
	}
	
	public boolean getFirst2QuadView()
	{
		return this.bFirst2Quadview;
	}
	
	public String getIrLedStatus()
	{
		return this.irLedStatus;
	}
	
	public void setIrLedStatus(String irLedStatus)
	{
		this.irLedStatus = irLedStatus;
	}

	public APModeInfo2 getCloudInfo() 
	{
		return cloudInfo;
	}

	public void setCloudInfo(APModeInfo2 cloudInfo) 
	{
		this.cloudInfo = cloudInfo;
	}
	
	public boolean getWizardCameraNamePassChanged()
	{
		return this.bCameraNamePassChangedFlag;
	}
	
	public void setWizardCameraNamePassChanged(boolean bCameraNamePassChangedFlag)
	{
		this.bCameraNamePassChangedFlag = bCameraNamePassChangedFlag;
	}
	
	public String getWizardApPassword()
	{
		return this.wizard_ap_password;
	}
	
	public void setWizardApPassword(String appassword)
	{
		this.wizard_ap_password = appassword;
	}
	
	public String getWizardApSsid()
	{
		return this.wizard_ap_ssid;
	}
	
	public void setWizardApSsid(String apssid)
	{
		this.wizard_ap_ssid = apssid;
	}
	
	public WifiConnect.WifiCipherType getWizardApCipherType()
	{
		return this.wizard_ap_ciphertype;
	}
	
	public void setWizardApCipherType(WifiConnect.WifiCipherType ciphertype)
	{
		this.wizard_ap_ciphertype = ciphertype;
	}
	
	public void setRememberPassSetting(boolean bRememberPass)
	{
		this.bRememberPass = bRememberPass;
	}
	
	public boolean getRememberPassSetting()
	{
		return this.bRememberPass;
	}
	
	public void setFirstSetPasswordFalg(boolean bFirstSetFlag)
	{
		this.bFirstSetFlag = bFirstSetFlag;
	}
	
	public boolean getFirstSetPasswordFalg()
	{
		return this.bFirstSetFlag;
	}
	
	/**
	 * Both timestamps start at 0 and change only through their setters.
	 */
	public long getVideoTimestamp(){
		return this.videoTimestamp;
	}
	public void setVideoTimestamp(long timestamp){
		this.videoTimestamp = timestamp;
	}
	
	public long getAudioTimestamp(){
		return this.audioTimestamp;
	}
	public void setAudioTimestamp(long timestamp){
		this.audioTimestamp = timestamp;
	}
	
}
