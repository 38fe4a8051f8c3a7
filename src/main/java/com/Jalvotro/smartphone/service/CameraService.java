/*
 * Declares the camera operations the app uses, in three groups: finding cameras on the network,
 * calls to one camera named by ip and port, and calls to the current camera. Discovery runs as a
 * cycle: refreshCameraList sends the request, receiveCameraList collects answers into the list
 * that getCameraList returns, and closeDatagramSocket ends it. The current-camera calls take no
 * address or key, and CameraServiceImpl reads the application's camera and session key at each
 * call. A network call can throw ConnectionException, InvalidNetworkException, or
 * ResponseException when the camera answers with an error.
 */
package com.Jalvotro.smartphone.service;

import android.graphics.Bitmap;

import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraFileInfo;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.RemoteControlResponse;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.List;

/**
 * The one door to the camera. The calls without an address go to the current camera
 * (SmartphoneApplication.getCamera()) with the current session key.
 */
public interface CameraService
{
	// discovery of the cameras on the network
	void clearCameraList();

	/**
	 * Can be called repeatedly. A receiveCameraList blocked in another thread returns once the
	 * socket closes.
	 */
	void closeDatagramSocket();

	/**
	 * Zeroes the counter that numbers each logged request.
	 */
	void resetHttpCount();

	/**
	 * Sends Refresh 1 or 0, following isApplyRefresh, and opens the socket that receiveCameraList
	 * reads. A send failure is logged, not thrown.
	 */
	void refreshCameraList(boolean isApplyRefresh);

	/**
	 * Call this after refreshCameraList, and again as often as needed. Each pass lasts until one
	 * second goes by with no answer.
	 */
	void receiveCameraList();

	/**
	 * Returns a live list that discovery appends to. CameraServiceImpl returns the same list from
	 * both overloads.
	 */
	List<Camera> getCameraList();

	List<Camera> getCameraList(boolean refresh);

	// one camera, by its address
	Bitmap getCameraIcon1(String ip, String port) throws ConnectionException, ResponseException, InvalidNetworkException;

	/**
	 * Addresses the given camera directly. On success the current camera link is pointed at it.
	 */
	LoginResponse loginCamera(Camera camera, String password, boolean bH264Path) throws ConnectionException, ResponseException, InvalidNetworkException;

	/**
	 * Takes the session key from the caller rather than from the application.
	 */
	BaseResponse dismissCamera4in1(String ip, String port, String sessionKey, Constants.RemoteControlAction action) throws ConnectionException, ResponseException, InvalidNetworkException;

	CameraStatus getCameraStatus4in1(String ip, String port, String sessionKey, Constants.PAGE page) throws ConnectionException, ResponseException, InvalidNetworkException;

	/**
	 * Sends no session key. The returned Camera holds ip and port plus whatever the reply fills
	 * in.
	 */
	Camera getCameraMacAndId(String ip, String port) throws ConnectionException, ResponseException, InvalidNetworkException;

	// the current camera
	CameraStatus getCameraStatus() throws ConnectionException, ResponseException, InvalidNetworkException;

	CameraStatus getCameraStatus(Constants.PAGE page) throws ConnectionException, ResponseException, InvalidNetworkException;

	CameraGeneralSetting getCameraGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException;

	CameraTimeSetting getCameraTimeSetting() throws ConnectionException, ResponseException, InvalidNetworkException;

	FlirGeneralSetting getFlirGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException;

	CxxGeneralSetting getCxxGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException;

	CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ConnectionException, ResponseException, InvalidNetworkException;

	/**
	 * The xml is posted unescaped, so it must already be well-formed.
	 */
	BaseResponse setCameraGeneralSetup(String xml) throws ConnectionException, ResponseException, InvalidNetworkException;

	APModeInfo2 getAPModeSetting2() throws ConnectionException, ResponseException, InvalidNetworkException;

	BaseResponse setAPModeSetting2(String xml) throws ConnectionException, ResponseException, InvalidNetworkException;

	APList getScannedAPList() throws ConnectionException, ResponseException, InvalidNetworkException;

	GoCloudInfo getGoCloudInfo() throws ConnectionException, ResponseException, InvalidNetworkException;

	BaseResponse remoteControl(Constants.RemoteControlAction action) throws ConnectionException, ResponseException, InvalidNetworkException;

	RemoteControlResponse remoteControl(Constants.RemoteControlAction action, String xmlParams) throws ConnectionException, ResponseException, InvalidNetworkException;

	BaseResponse remoteCameraSetup(Constants.SetupItem item, String value1, String value2) throws ConnectionException, ResponseException, InvalidNetworkException;

	/**
	 * start and end go into the query unchecked. The three list getters differ only in the type
	 * value, which is video, car or emergency.
	 */
	VideoInfo getVideoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException;

	VideoInfo getCarVideoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException;

	VideoInfo getCarEmergencyVideoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException;

	PhotoInfo getPhotoList(int start, int end) throws ConnectionException, ResponseException, InvalidNetworkException;

	/**
	 * Counts files of type video. The two methods below ask for car and emergency.
	 */
	CameraFileInfo totalFileNumber() throws ConnectionException, ResponseException, InvalidNetworkException;

	CameraFileInfo totalCarFileNumber() throws ConnectionException, ResponseException, InvalidNetworkException;

	CameraFileInfo totalEmergencyFileNumber() throws ConnectionException, ResponseException, InvalidNetworkException;
}
