/*
 * Lets the user choose the Wi-Fi access point the camera should use for cloud mode, along with an
 * e-mail address and that AP's password, and writes the choice to the camera. Each onResume loads
 * the camera's current AP mode setting into apModeInfo to prefill the form, snapshots the phone's
 * own Wi-Fi scan, and starts a one-second camera status poll; onPause stops the poll. Tapping the
 * AP row asks the camera for the APs it can see and adds the APs saved in shared preferences. The
 * combined list appears in a dialog, and picking an entry fills the form fields. OK validates the
 * form, turns apModeInfo plus the chosen AP into an XML document, and sends it to the camera. When
 * the camera accepts it, the code asks the camera to go to cloud mode and then moves to the camera
 * list screen.
 */
package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.GalsaRio.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Jalvotro.smartphone.Adapter.CloudAPAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CloudAP;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.WifiConnect;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>
 * Title: APProfileSettingActivity.java
 * </p>
 * 
 * <p>
 * Description: This is for Setup AP about Camera detail setting. Such as
 * <BR>
 * 1.E-mail Address <BR>
 * 2.Cloud AP <BR>
 * 3.AP Password <BR>
 * </P>
 */
public class APProfileSettingActivity extends SmartphoneActivity {
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private EditText email_et, ap_password_et;
	private TextView cloudap_et;
	private LinearLayout cloudAPLL;
	private Button ok_btn;
	private String email, cloudap, apPassword;
	/**
	 * Camera AP mode setting, assigned by the background step of getCameraAllSetupSetting.
	 * getSiteforName and save2CameraDirectModeCloudsetting dereference it without a null check, so
	 * they need that load to have completed first.
	 */
	private APModeInfo2 apModeInfo;

	/**
	 * Response to the setup XML alone. The save task's handleException reads it to choose between
	 * the saved-OK and saved-NG toasts when a later step failed.
	 */
	private BaseResponse mBaseResponse0;
	private BaseResponse mBaseResponse;

	private TextView mItemHeaderTitle;
	private Button mItemHeaderLeft_Btn;
	private Button mReturnButton;

	private JSONArray jsonArrayIn;
	private JSONArray jsonArrayOut;
	/**
	 * Upper bound on AP entries written into the XML. If the list holds 21 entries after the
	 * chosen AP is put in front, only the first 20 are sent.
	 */
	private int MAX_CLOUD_AP_LIST_SIZE = 20;

	private ListView mCloudAPListView;
	private CloudAPAdapter mCloudAPAdapter;
	private List<CloudAP> mCloudAPList;
	/**
	 * Stops a second scan from starting while one is running or its dialog is open. It is cleared
	 * when the scan starts and restored by either dialog button, an item click or a failed scan.
	 */
	private boolean canGetApListStatu = true;

	/**
	 * True while no status request is in flight. GetCameraStatus clears it when its background
	 * step starts, and a new task cancels itself in its constructor when it finds the flag false,
	 * so one-second ticks do not stack up requests.
	 */
	private boolean loadCameraStatu;
	private CameraStatus mCameraStatus;
	/**
	 * Counts connection failures of the status poll. Nothing in this class resets it, so the first
	 * ten failures across the activity's life are passed over quietly.
	 */
	private int cntGetCameraStatusFail = 0;
	private Timer timer;
	private Handler handler;

	/**
	 * Raw list of APs the camera reported in its scan. ap3_scanList below is taken from it, and
	 * ap2_saveList holds the APs read back from shared preferences.
	 */
	APList apscanList;
	AlertDialog alertDialog;
	CloudAP mcloudAp;
	private EditText add_network_ssid;
	private EditText add_network_password;

	WifiManager wifiManager;
	WifiConnect wifi;
	List<AP3> ap3_scanList;
	List<AP3> ap3_scanListSorted;
	List<AP2> ap2_saveList;

	private InputMethodManager imm;
	private Dialog dialog;

	private Camera mCamera;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mNotMatchPNLogOutTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetCloudModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;

	/**
	 * Copies the three form values into fields, where the save task's Wi-Fi join code reads them
	 * later. bGoCloud is fixed at true, so the strict branch of checkCloudInfoSufficientOrNot
	 * always applies.
	 */
	private final View.OnClickListener clickOkBtnListener = new View.OnClickListener() {
		public void onClick(View v) {

			email = email_et.getText().toString();
			cloudap = cloudap_et.getText().toString();
			apPassword = ap_password_et.getText().toString();
			Log.d("ModaLog", "APProfileSettingActivity : email:" + email + ",cloudap:" + cloudap);

			boolean bGoCloud = true; // set fake true;

			if (checkCloudInfoSufficientOrNot(bGoCloud)) {
				callSetCameraSetupB30Api();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Only the views are built here. The camera data, the scan snapshot and the polling timer
		// are all set up in onResume, because onPause tears the timer down.
		setUpView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The camera is read again on each resume, so the header shows whichever camera the
		// application currently holds.
		mCamera = mSmartphoneApplication.getCamera();
		mItemHeaderTitle.setText(mCamera.getName());

		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifi = new WifiConnect(wifiManager);
		// Snapshot of the phone's own Wi-Fi scan, taken once per resume. checkWifiCipherType
		// searches only this snapshot, not the camera's scan.
		scanResult = wifiManager.getScanResults();

		getCameraAllSetupSetting();

		// Set to true so the first poll is not cancelled in the GetCameraStatus constructor.
		loadCameraStatu = true;

		// A new Timer is needed because onPause cancels the old one, and a cancelled
		// java.util.Timer cannot schedule again. setCameraView must run before setTimerTask: with
		// a delay of 0 the first tick can fire at once and send to the handler.
		timer = new Timer();
		setCameraView();
		setTimerTask(2, 0, 1000);

	}

	/**
	 * setUp Resource Layout by this Activity
	 */
	private void setUpView() {
		Locale.getDefault().getLanguage();
		setContentView(R.layout.page_wizard_setap_fourth_page_new);
		cloudAPLL = (LinearLayout) findViewById(R.id.cloudAPLL);
		// The whole row is the tap target, and the canGetApListStatu check drops taps while a scan
		// or its dialog is active.
		cloudAPLL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (canGetApListStatu) {
					getApScanListAndLoadCloudAPList();
				}

			}
		});

		mItemHeaderTitle = (TextView) findViewById(R.id.ItemHeader_Title);

		email_et = (EditText) findViewById(R.id.setup_ap_email);
		cloudap_et = (TextView) findViewById(R.id.cloudap_ssid);
		ap_password_et = (EditText) findViewById(R.id.setup_ap_password);
		ap_password_et.setTypeface(Typeface.SERIF);
		ok_btn = (Button) findViewById(R.id.setup_ok);
		// hide the keyboard when touching anywhere outside the text fields
		View mParentView = getOldestParent(email_et);
		setupUIforHideKeyboard(mParentView);

		mReturnButton = (Button) findViewById(R.id.ItemHeader_Left_Btn);
		mReturnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toPreviousActivityHandle();
			}
		});

		email_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Moving the cursor to the start when focus leaves keeps the beginning of a
					// long address in view. The password field below does the same.
					email_et.setSelection(0);

				}

			}
		});

		cloudap_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		ap_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					ap_password_et.setSelection(0);

				}
			}
		});

		ok_btn.setOnClickListener(clickOkBtnListener);
	}

	/**
	 * Plain alert with the inconsistent-password message and a single OK button that only
	 * dismisses it.
	 */
	private void showPasswordAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.ID_InconsistentPassword))
				.setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create();
		builder.show();

	}

	/**
	 * Returns true for Back and Home, so those keys are consumed here. Back goes to the previous
	 * wizard step and Home opens the launcher; every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toPreviousActivityHandle();

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent1 = new Intent(Intent.ACTION_MAIN);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent1);

		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	@Override
	protected void onPause() {
		// Timer and status task are both stopped so nothing polls the camera while the screen is
		// hidden. onResume creates both again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (mCameraStatusTask != null) {
			mCameraStatusTask.cancel(true);
			mCameraStatusTask = null;
		}
		super.onPause();
	}

	List<ScanResult> scanResult;
	View layout;

	/**
	 * setupAPListDialog must run first because it builds the layout view installed here. The
	 * button labelled OK and the one labelled Cancel do the same thing: restore canGetApListStatu
	 * and dismiss. The dialog cannot be cancelled, so it closes only through those buttons or an
	 * item click, and each of them restores the flag.
	 */
	public void showApListDialog() {

		setupAPListDialog();

		alertDialog = new AlertDialog.Builder(this).setNegativeButton(getString(R.string.ID_OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						canGetApListStatu = true;
						dialog.dismiss();
					}
				})

		.setPositiveButton(getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				canGetApListStatu = true;
				dialog.dismiss();
			}
		})

		.create();

		alertDialog.setView(layout, 0, 0, 0, 0);

		alertDialog.setCancelable(false);
		alertDialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

		// Dialog height is two thirds of the screen: with heightPixels = 1920, 1920 * 0.66 =
		// 1267.2, which truncates to 1267. The attributes are applied after show().
		params.height = (int) (metrics.heightPixels * 0.66);
		Log.d("ModaLog", "APProfileSettingActivity showApListDilog params.height:" + params.height + ",metrics.heightPixels:" + metrics.heightPixels);
		alertDialog.getWindow().setAttributes(params);
	}

	/**
	 * Builds the cloud AP list view shown in the AP list dialog
	 */
	private void setupAPListDialog() {
		Log.i("ModaLog", "APProfileSettingActivity setupAPListDialog");
		// A fresh list is made for each dialog so entries from an earlier one do not carry over.
		// The same object goes to the adapter and is indexed by position in the click handler
		// below.
		mCloudAPList = new ArrayList<CloudAP>();
		mCloudAPAdapter = new CloudAPAdapter(mSmartphoneApplication, this, mCloudAPList, ap3_scanList, ap2_saveList);

		layout = LayoutInflater.from(APProfileSettingActivity.this).inflate(R.layout.item_ap_list, null);
		ListView mCloudAPListView = (ListView) layout.findViewById(R.id.apList_ListView);
		mCloudAPListView.setAdapter(mCloudAPAdapter);
		mCloudAPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an entry unlocks the next scan, marks the row as selected, and copies
				// the entry's SSID and password into the form. Black text sets it apart from the
				// placeholder. It then closes the list and, for an OTHER_AP entry, opens the
				// manual-entry dialog.
				canGetApListStatu = true;
				mCloudAPAdapter.setSelectIndex(position);
				mcloudAp = mCloudAPList.get(position);
				Log.d("ModaLog", "APProfileSettingActivity mCloudAPListView position:" + position + ",mcloudAp:" + mcloudAp);

				cloudap_et.setText(mcloudAp.getSSID());
				cloudap_et.setTextColor(Color.BLACK);
				ap_password_et.setText(mcloudAp.getPassword());

				alertDialog.dismiss();

				showDialogButton(position);
			}
		});
	}

	/**
	 * Fetches the camera's AP scan in the background, then, on the UI thread, merges in the APs
	 * saved in shared preferences and opens the list dialog. On failure, the dialog opens with no
	 * scanned entries through justOnlyShowOtherAp, except for error -10.
	 */
	private void getApScanListAndLoadCloudAPList() {

		mGetCloudModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(APProfileSettingActivity.this, true) {
			@Override
			protected APModeInfo2 doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {

				canGetApListStatu = false;

				apscanList = mCameraService.getScannedAPList();
				Log.d("ModaLog", "APProfileSettingActivity getApScanListNLoadCloudAPList, apscanList: " + apscanList);
				// The returned value is apModeInfo, not the scan. doOnSuccess reads the scan from
				// the apscanList field and uses its result parameter only for logging.
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				canGetApListStatu = true;
				if (mSmartphoneApplication.getIsDebug()) {
					MyToast.makeText(getApplicationContext(), "DEBUG- getApScanListNLoadCloudAPList exception:" + ex,
							Toast.LENGTH_SHORT).show();
				}
				Log.e("ModaLog", "APProfileSettingActivity getApScanListNLoadCloudAPList, ex: " + ex);
				if (ex instanceof ResponseException) {
					ResponseException mResponseException = (ResponseException) ex;

					// Error code -10 shows the in-recording alert, and its button closes this
					// screen with RESULT_CANCELED. This path returns false without calling the
					// superclass. Every other error opens the reduced list dialog first and then
					// defers to super.handleException.
					if (mResponseException.getErrorResponse().getErrorCode().equals("-10")) {

						ItemUtil.showAlert(APProfileSettingActivity.this,
								getString(R.string.ID_InRecording), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										setResult(RESULT_CANCELED, null);
										finish();
									}
								});
						return false;
					} else {
						justOnlyShowOtherAp();
					}
				} else {
					justOnlyShowOtherAp();
				}
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				Log.d("ModaLog", "APProfileSettingActivity getApScanListNLoadCloudAPList, doOnSuccess result: " + result);
				String str_scan_ap = apscanList.toString();

				Log.i("ModaLog", str_scan_ap);

				if (mSmartphoneApplication != null) {

					ap3_scanList = apscanList.getAPList();
					ap3_scanListSorted = new ArrayList<AP3>();
					ap3_scanListSorted.clear();
					ap2_saveList = new ArrayList<AP2>();

					// The saved APs are a JSON array in shared preferences, each object with SSID,
					// Password, Cipher and CloudActive keys. An array of two objects yields two
					// AP2 entries. A missing key throws JSONException, which stops the loop but
					// keeps the entries already added.
					try {
						jsonArrayIn = new JSONArray();
						jsonArrayIn = JSONSharedPreferences.loadJSONArray(APProfileSettingActivity.this,
								"SMARTPHNOE_", "CLOUDAPLIST");
						Log.i("ModaLog",
								"APProfileSettingActivity getApScanListNLoadCloudAPList, jsonArrayIn: "
										+ String.valueOf(jsonArrayIn));
						if (mSmartphoneApplication.getIsDebug()) {
							MyToast.makeText(getApplicationContext(),
									"DEBUG- getApScanListNLoadCloudAPList jsonArrayIn:" + String.valueOf(jsonArrayIn),
									Toast.LENGTH_SHORT).show();
						}
						// make sure that JSONArray length isn't 0
						if (jsonArrayIn != null && jsonArrayIn.length() != 0) {
							for (int i = 0; i < jsonArrayIn.length(); i++) {

								AP2 apTemp = new AP2();
								apTemp.setSSID(jsonArrayIn.getJSONObject(i).getString("SSID"));
								apTemp.setPassword(jsonArrayIn.getJSONObject(i).getString("Password"));
								apTemp.setCipher(jsonArrayIn.getJSONObject(i).getString("Cipher"));
								apTemp.setCloudActive(jsonArrayIn.getJSONObject(i).getString("CloudActive"));

								ap2_saveList.add(apTemp);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("ModaLog",
							"APProfileSettingActivity getApScanListNLoadCloudAPList ap2_saveList:"
									+ ap2_saveList);

					// Total of scanned plus saved entries; for example, 5 scanned and 2 saved give
					// 7.
					Aptotalnum = ap3_scanList.size() + ap2_saveList.size();

					showApListDialog();
				} // end if (mSmartphoneApplication ! = null)

			} // end onSuccess
		};
		mGetCloudModeSettingTask.execute();

	}

	/**
	 * After a failed scan, opens the AP list dialog with no scanned APs: the saved ones and the
	 * OTHER_AP entry, the only entry type for which showDialogButton opens the manual-entry dialog.
	 */
	void justOnlyShowOtherAp() {
		// Any saved list already loaded by an earlier scan is kept; only a null one is replaced
		// with an empty list.
		ap3_scanList = new ArrayList<AP3>();
		if (ap2_saveList == null)
			ap2_saveList = new ArrayList<AP2>();
		showApListDialog();
	}

	private int Aptotalnum = 0;
	private int default_total = 100;

	/**
	 * 
	 * @param position
	 */

	private void showDialogButton(final int position) {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(APProfileSettingActivity.this);

		String str_AppName = mSmartphoneApplication.getAppName();
		String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if ((mCloudAPList.get(position).getType()).equals(Constants.CLOUD_AP_TYPE.OTHER_AP)) {

			dialog.setContentView(R.layout.item_message_dialog_addnetwork);

			add_network_ssid = (EditText) dialog.findViewById(R.id.item_login_dialog_ssid_input);
			add_network_password = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input_addnetwork);

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			// The 300 dp width and 20 dp vertical offset are converted to pixels with
			// DataUtil.dip2px before they are applied.
			lp.width = (int) DataUtil.dip2px(APProfileSettingActivity.this, 300);
			lp.y = (int) DataUtil.dip2px(APProfileSettingActivity.this, 20);

			dialogWindow.setAttributes(lp);
			dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
			TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
			final EditText mpassword = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			if ((mCloudAPList.get(position).getSSID()).equals(getString(R.string.ID_Other))) {
				mtitle.setText(getString(R.string.ID_Other));
			} else {
				mtitle.setText(mCloudAPList.get(position).getSSID());
			}

			final Button central_btn = (Button) dialog.findViewById(R.id.item_message_dialog_central);
			final Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
			final Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

			// OK starts disabled if a watched field is empty. Each watcher then enables or
			// disables OK from its own field alone, so typing one character into the SSID enables
			// OK even while another watched field is empty. Both fields are checked for null and
			// visibility because this layout may omit them.
			if ((mpassword != null) && (mpassword.getVisibility() == View.VISIBLE)) {
				if (mpassword.getText().toString().length() == 0) {
					ok_btn.setEnabled(false);
				}
				mpassword.addTextChangedListener(new TextWatcher() { // TextChange
																		// event
																		// listener
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (mpassword.getText().toString().length() == 0) {
							ok_btn.setEnabled(false);
						} else {
							ok_btn.setEnabled(true);
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					public void afterTextChanged(Editable s) {

					}

				});

				mpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Forces the soft keyboard to show while this field has focus inside
							// the dialog window. The SSID field below does the same.
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
			}

			if ((add_network_ssid != null) && (add_network_ssid.getVisibility() == View.VISIBLE)) {

				if (add_network_ssid.getText().toString().length() == 0) {
					ok_btn.setEnabled(false);
				}

				add_network_ssid.addTextChangedListener(new TextWatcher() { // ssidText
																			// listener
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (add_network_ssid.getText().toString().length() == 0) {
							ok_btn.setEnabled(false);
						} else {
							ok_btn.setEnabled(true);
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					public void afterTextChanged(Editable s) {

					}

				});

				add_network_ssid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
			}

			cancel_btn.setText(getString(R.string.ID_Cancel));
			central_btn.setText(getString(R.string.ID_Forget));
			ok_btn.setText(getString(R.string.ID_OK));

			cancel_btn.setVisibility(View.VISIBLE);
			// Button layout depends on the entry. An active AP shows Forget but not OK. An AP that
			// is neither saved, nor scanned-and-saved, nor starred shows OK only. Every other AP
			// shows both. Cancel is always visible.
			if ((mCloudAPList.get(position).getActiveState()).equals(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)) {
				ok_btn.setVisibility(View.GONE);
				central_btn.setVisibility(View.VISIBLE);
			} else if (!mCloudAPList.get(position).getState().equals(Constants.CLOUD_AP_STATE.SAVED)
					&& !mCloudAPList.get(position).getState().equals(Constants.CLOUD_AP_STATE.SCANNED_SAVED)
					&& !mCloudAPList.get(position).getStar()) {
				ok_btn.setVisibility(View.VISIBLE);
				central_btn.setVisibility(View.GONE);
			} else {
				ok_btn.setVisibility(View.VISIBLE);
				central_btn.setVisibility(View.VISIBLE);
			}

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					// Cancel puts the placeholder back into the AP field, so
					// checkCloudInfoSufficientOrNot again treats the form as having no AP chosen.
					cloudap_et.setText(getResources().getString(R.string.ID_Click2AddCloudAP));
					ap_password_et.setText("AP Password");
				}
			});

			central_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			// For an OTHER_AP entry, the typed SSID and password become the form values. The
			// adapter is then given the list again and refreshed so the dialog's rows reflect it.
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String ssid, pass;

					if (mCloudAPList.get(position).getType().equals(Constants.CLOUD_AP_TYPE.OTHER_AP)) {
						ssid = add_network_ssid.getText().toString();
						pass = add_network_password.getText().toString();

						cloudap_et.setText(ssid);
						ap_password_et.setText(pass);

					}
					dialog.dismiss();

					Log.i("ModaLog", "ok_btn listener, mCloudAPList: " + String.valueOf(mCloudAPList));

					mCloudAPAdapter.setCloudAPList(mCloudAPList);

					mCloudAPAdapter.notifyDataSetChanged(); // force to reload cloud AP
															// list.

				}
			});

			dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_BACK); // 當按下Back鍵的時候，不處理按鍵行為。這樣只能用ok_btn或cance_btn退出
				}

			});
		}
	}

	/**
	 * Builds the XML sent to the camera. An optional block for a named site is followed by a block
	 * that is always present, carrying the form's e-mail, and then the AP list. The chosen AP is
	 * taken from the form, given a cipher, and put at the front of the camera's list, replacing
	 * any entry with the same SSID. Example: camera list [A, B, C] with B chosen gives [B', A, C];
	 * choosing D, which is not in the list, gives [D, A, B, C].
	 */
	String save2CameraDirectModeCloudsetting() {
		StringBuilder sb = new StringBuilder();
		// The block for this site is written only when apModeInfo holds a site with that exact
		// name. Its username, access token and CVR flag are copied from it.
		Site baiduSite = getSiteforName("Baidu");
		sb.append("<CloudSetting>");
		if (baiduSite != null) {
			sb.append("<Baidu>");
			sb.append(CecString.makeXmlElement("USERNAME", baiduSite.getUsername()));
			sb.append(CecString.makeXmlElement("ACCESS_TOKEN", baiduSite.getAccessToken()));
			sb.append(CecString.makeXmlElement("REFRESH_TOKEN", "REFRESH_TOKEN"));
			sb.append(CecString.makeXmlElement("CVR_ACTIVE", baiduSite.getCvr_active()));
			sb.append("</Baidu>");
		}
		sb.append("<Chicony>");
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("EMAIL", email_et.getText().toString()));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERNAME", "user1"));
		sb.append(CecString.makeXmlElement("PASSWORD", "pas1"));
		sb.append(CecString.makeXmlElement("ACTIVE", "1"));
		sb.append("</Chicony>");

		// This is the list obtained from apModeInfo. The remove and add calls below edit it
		// directly.
		List<AP2> apList = apModeInfo.getAPList();

		Log.i("ModaLog", "APProfileSettingActivity save2CameraDirectModeCloudsetting apList:" + apList
				+ ",apList.size():" + apList.size());

		int i;
		int check_index = -1;

		AP2 ap = new AP2();
		ap.setSSID(cloudap_et.getText().toString());
		ap.setPassword(ap_password_et.getText().toString());
		Log.i("ModaLog", "APProfileSettingActivity save2CameraDirectModeCloudsetting ap3_scanList:" + ap3_scanList);

		// index stays -1 when the AP was not found in the scan list
		int index = -1;
		// The cipher is taken from the camera's scan first, by the first matching SSID. A cipher
		// of UNKNOWN is stored as an empty string.
		for (i = 0; (ap3_scanList != null) && i < ap3_scanList.size(); i++) {

			if (ap3_scanList.get(i).getSSID().equals(ap.getSSID())) {

				if (ap3_scanList.get(i).getCipher().equals("UNKNOWN")) {
					ap.setCipher("");
				} else {
					ap.setCipher(ap3_scanList.get(i).getCipher());
				}
				index = 0;
				break;
			}
		}
		ap.setCloudActive("1");

		// The first camera list entry with the chosen SSID is replaced by the new entry at index
		// 0. Its stored cipher is used only when the scan had no match, so a scanned cipher always
		// wins.
		for (i = 0; i < apList.size(); i++) {

			if (cloudap_et.getText().toString().equals(apList.get(i).getSSID())) {

				check_index = 0;
				if (index == -1) {

					if (apList.get(i).getCipher().equals("UNKNOWN")) {
						ap.setCipher("");
					} else {
						ap.setCipher(apList.get(i).getCipher());
					}
				}
				apList.remove(i);
				apList.add(0, ap);
				Log.d("ModaLog", "APProfileSettingActivity save2CameraDirectModeCloudsetting New apList:"
						+ apList);
				break;
			}
		}
		// No entry matched, so the chosen AP is simply put at the front and the list grows by one.
		if (check_index == -1) {
			apList.add(0, ap);
		}

		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

		int numAP;
		// Writes at most MAX_CLOUD_AP_LIST_SIZE entries; with 25 entries, only the first 20 are
		// written.
		if (apList.size() < (MAX_CLOUD_AP_LIST_SIZE)) {
			numAP = apList.size();
		} else {
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		}

		for (i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));

			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			} else {
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}

			// Only entries whose SSID equals the form's AP get CloudACTIVE 1, and the front entry
			// is always one of them. Every other entry gets 0.
			if (cloudap_et.getText().toString().equals(apList.get(i).getSSID())) {
				sb.append(CecString.makeXmlElement("CloudACTIVE", "1"));
			} else {
				sb.append(CecString.makeXmlElement("CloudACTIVE", "0"));
			}

			sb.append("</AP>\n");
		}

		sb.append("</APList>\n");
		sb.append("</CloudSetting>");
		String strXML_sb = sb.toString();
		Log.i("ModaLog", "APProfileSettingActivity save2CameraDirectModeCloudsetting:" + strXML_sb);
		return strXML_sb;
	}

	/**
	 * Scans the whole site list without stopping, so if several sites share the name, the last one
	 * wins. Returns null when none match.
	 */
	private Site getSiteforName(String siteName) {
		Site returnSite = null;
		List<Site> siteList = apModeInfo.getSiteList();
		for (Site site : siteList) {
			if (site.getSite_name().equals(siteName)) {
				returnSite = site;
			}
		}

		return returnSite;
	}

	/**
	 * Loads the camera's AP mode setting and fills in the e-mail, cloud AP
	 * and AP password fields.
	 */
	private void getCameraAllSetupSetting() {

		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(APProfileSettingActivity.this, true) {
			@Override
			protected APModeInfo2 doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// The background step assigns the shared apModeInfo field itself, not only the
				// result. The save path and getSiteforName rely on that field.
				apModeInfo = mCameraService.getAPModeSetting2();
				Log.d("ModaLog", "APProfileSettingActivity getCameraAllSetupSetting apModeInfo:"
						+ String.valueOf(apModeInfo));
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				Log.d("ModaLog", "APProfileSettingActivity getCameraAllSetupSetting doOnSuccess result:" + result);
				if (result != null) {
					// The e-mail comes from the site with this fixed name, if the camera has one.
					// Otherwise the field keeps whatever text it already had.
					Site site = getSiteforName("Chicony");
					if (site != null) {
						email_et.setText(site.getEmail());
					}

					List<AP2> apList = result.getAPList();

					// The first AP marked CloudActive "1" fills the AP and password fields. The
					// break makes the first match win when several are marked.
					for (int i = 0; i < apList.size(); i++) {
						AP2 ap = apList.get(i);
						if (ap.getCloudActive().equals("1")) {
							cloudap_et.setText(ap.getSSID());
							cloudap_et.setTextColor(Color.BLACK);
							ap_password_et.setText(ap.getPassword());
							break;
						}
					}
				}
			}
		};
		mGetAllSetupSettingTask.execute();
	}

	/**
	 * Runs two camera calls in sequence in the background. First it sends the setup XML; only if
	 * that returns OK does it request the switch to cloud mode. doOnSuccess checks the first
	 * response, not the second.
	 */
	private void callSetCameraSetupB30Api() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(APProfileSettingActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {

				String strXML = save2CameraDirectModeCloudsetting();
				Log.d("ModaLog", "APProfileSettingActivity : callSetCameraSetupB30Api:"
						+ strXML);
				mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
				if (mBaseResponse0.getResultStatus().equals("OK")) {
					try {
						mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
					} catch (ConnectionException ce) {
						ce.printStackTrace();
						Log.i("ModaLog",
								"APProfileSettingActivity doInBackground handleException, ce status code: "
										+ ce.getStatusCode());

						// A 500 or 404 on the cloud-mode request is caught here. The phone is
						// joined to the chosen AP and the task waits 5 seconds. The setup response
						// is still returned, so doOnSuccess sees OK and moves on. Other exceptions
						// from this call reach handleException.
						if (ce.getStatusCode() == 500
								|| ce.getStatusCode() == 404) {

							if (checkWifiCipherType(cloudap) == WifiConnect.WifiCipherType.WIFICIPHER_WEP) {
								wifi.Connect(APProfileSettingActivity.this, cloudap, apPassword,
										checkWifiCipherType(cloudap));

							} else {

								wifi.Connect(APProfileSettingActivity.this, cloudap, apPassword,
										checkWifiCipherType(cloudap));
							}

							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}
				} else {
					Log.i("ModaLog",
							"APProfileSettingActivity callSetCameraSetupB30Api: return mBaseResponse0"
									+ String.valueOf(mBaseResponse0));
				}
				return mBaseResponse0;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.d("ModaLog", "APProfileSettingActivity : callSetCameraSetupB30Api doOnSuccess:"
						+ result);
				// An OK result shows the saved toast and leaves for the camera list; anything else
				// shows the failure toast and stays on this screen.
				if (result.getResultStatus().equals("OK")) {
					MyToast.makeText(APProfileSettingActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG).show();
					toWaitResponseHandle();
				} else {
					MyToast.makeText(APProfileSettingActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected boolean handleException(Exception ex) {

				Log.e("ModaLog", "APProfileSettingActivity : callSetCameraSetupB30Api handleException ex:"
						+ ex);

				if (ex instanceof ConnectionException) {
					ConnectionException ce = (ConnectionException) ex;

					Log.i("ModaLog", "APProfileSettingActivity.handleException, ce status code: " + ce.getStatusCode());

					// A 500 or 404 that reaches here is treated as a successful save. The code
					// leaves for the camera list, joins the phone to the chosen AP, and returns
					// false without calling the superclass. Other connection errors fall through
					// to super.handleException without a toast.
					if (ce.getStatusCode() == 500
							|| ce.getStatusCode() == 404) {

						MyToast.makeText(APProfileSettingActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG)
								.show();
						toWaitResponseHandle();

						if (checkWifiCipherType(cloudap) == WifiConnect.WifiCipherType.WIFICIPHER_WEP) {
							wifi.Connect4Wep(APProfileSettingActivity.this, cloudap,
									apPassword, WifiConnect.WifiCipherType.WIFICIPHER_WEP);

						} else {
							wifi.Connect(APProfileSettingActivity.this, cloudap, apPassword,
									checkWifiCipherType(cloudap));
						}
						return false;
					}
				} else {
					// For errors other than connection errors, the toast says saved when the setup
					// XML itself had already been accepted, for example when only the cloud-mode
					// request failed.
					if (mBaseResponse0 != null && mBaseResponse0.getResultStatus().equals("OK")) {
						MyToast.makeText(APProfileSettingActivity.this, getString(R.string.ID_SaveOK), Toast.LENGTH_LONG)
								.show();
					} else {
						MyToast.makeText(APProfileSettingActivity.this, getString(R.string.ID_SaveNG), Toast.LENGTH_LONG)
								.show();
					}
				}
				return super.handleException(ex);
			}
		};

		mSetCameraSetupTask.execute();
	}

	/**
	 * Task TIMER
	 * 
	 * @param sid
	 * @param delayTime
	 * @param periodTime
	 */
	private void setTimerTask(final int sid, int delayTime, int periodTime) {
		if (sid == 2) {
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, delayTime, periodTime);
		}
	}

	/**
	 * setCamera View
	 */
	private void setCameraView() {
		// Handler() with no arguments binds to the looper of the calling thread. Because onResume
		// calls this method, status tasks are started from the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
					case 2:
						mCameraStatusTask = new GetCameraStatus(APProfileSettingActivity.this);
						mCameraStatusTask.execute();
						break;
				}
			}
		};
	}

	/**
	 * Get camera status ,check camera is recording or not
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
		public GetCameraStatus(Activity context) {
			super(context, false);
			// If the previous request has not finished, this task cancels itself before it is
			// executed.
			if (!loadCameraStatu) {
				this.cancel(true);
			}
		}

		@Override
		protected CameraStatus doInBackground(Void param) throws ConnectionException, ResponseException,
				InvalidNetworkException {
			// The flag is cleared as the request begins, so ticks that arrive while it runs create
			// tasks that cancel themselves.
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus();
			return mCameraStatus;
		}

		@Override
		protected boolean handleException(Exception ex) {
			boolean isEndTask = false;
			loadCameraStatu = true;
			Log.e("ModaLog", "APProfileSettingActivity Exception ex=" + ex);

			if (ex instanceof ResponseException) {
				ResponseException mResponseException = (ResponseException) ex;
				String errorCode = mResponseException.getErrorResponse().getErrorCode();
				Log.e("ModaLog", "APProfileSettingActivity Exception errorCode:" + errorCode);
				// Error codes -10, -2 and -4 end handling here with false, without calling the
				// superclass. Any other code goes to super.handleException.
				if (errorCode.equals("-10") || errorCode.equals("-2") || errorCode.equals("-4")) {
					return isEndTask;
				}
			} else if (ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) ex;

				Log.i("ModaLog", "APProfileSettingActivity CameraStatus.handleException, ce status code: "
						+ ce.getStatusCode());

				// ignore the first 10 connection failures before handling the error
				if (cntGetCameraStatusFail < 10) {
					loadCameraStatu = true;
					// Example: failures 1 to 10 only increment the counter. On the 11th failure
					// the counter is already 10, so the error goes to super.handleException on
					// this and every later failure.
					cntGetCameraStatusFail++;
					isEndTask = false;
					return isEndTask;
				}
			}

			return super.handleException(ex);
		}

		@Override
		protected void onFinishHandle() {
			// The flag is restored on every finish path, so the next tick can start a new request.
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu = true;

		}

	}

	/**
	 * Goes back to the previous wizard step, then finishes, so this screen is not left on the back
	 * stack.
	 */
	public void toPreviousActivityHandle() {
		Intent in = new Intent();
		in.setClass(APProfileSettingActivity.this, Preview8ActivityWizard.class);
		startActivity(in);
		finish();
	}

	/**
	 * Prepares the move to the camera list. It resets the service's HTTP count, sets FIRSTRUN to
	 * true, stops the background service and closes the datagram socket. It then starts the list
	 * activity with a FROM extra naming this file and finishes this one.
	 */
	public void toWaitResponseHandle() {
		mCameraService.resetHttpCount();

		SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		// commit() writes the preference synchronously before the next activity starts.
		settings.edit().putBoolean("FIRSTRUN", true).commit();

		mSmartphoneApplication.stopBackgroundService();
		mCameraService.closeDatagramSocket();

		Intent in = new Intent();
		in.putExtra("FROM", "APProfileSettingActivity.java");
		in.setClass(APProfileSettingActivity.this, CameraCloudNScanListActivityWizard.class);
		startActivity(in);
		this.finish();
	}

	/**
	 * Returns true only when the form can be saved; otherwise it shows one toast for the first
	 * problem found. In the strict branch, an AP must be chosen (not the placeholder), the e-mail
	 * must contain '@', and the password must be non-empty. "a@b" passes the e-mail test and "ab"
	 * does not.
	 */
	boolean checkCloudInfoSufficientOrNot(boolean bGoCloud) {
		boolean ret = false;
		int pos_email_et = email_et.getText().toString().indexOf('@');
		Log.d("ModaLog", "APProfileSettingActivity: checkCloudInfoSufficientOrNot bGoCloud:"
				+ bGoCloud + ",cloudap_et:" + cloudap_et.toString());
		if (bGoCloud) {
			if (cloudap_et.getText().toString().equals(getString(R.string.ID_Click2AddCloudAP))) {
				MyToast.makeText(this, getString(R.string.ID_SelectCloudAP), Toast.LENGTH_LONG).show();
			} else if (email_et.getText().toString().equals("") || pos_email_et == -1) {
				MyToast.makeText(this, getString(R.string.ID_AskEmail), Toast.LENGTH_LONG).show();
			} else if (ap_password_et.getText().toString().equals("")) {
				MyToast.makeText(this, getString(R.string.ID_AskPassword), Toast.LENGTH_LONG).show();
			} else {
				ret = true;

			}
		} else {
			// In the lenient branch, a form with no AP chosen is accepted without checking the
			// e-mail or the password.
			if (!cloudap_et.getText().toString().equals(getString(R.string.ID_Click2AddCloudAP))) {
				if (email_et.getText().toString().equals("") || pos_email_et == -1) {
					MyToast.makeText(this, getString(R.string.ID_AskEmail), Toast.LENGTH_LONG).show();
				} else if (ap_password_et.getText().toString().equals("")) {
					MyToast.makeText(this, getString(R.string.ID_AskPassword), Toast.LENGTH_LONG).show();
				} else {
					ret = true;

				}

			} else {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Looks up the SSID in the phone's scan snapshot from onResume, and the first matching result
	 * decides. WEP in its capabilities maps to WEP, and WPA maps to WPA. An SSID that is not in
	 * the snapshot maps to no password.
	 */
	public WifiConnect.WifiCipherType checkWifiCipherType(String ssid) {

		WifiConnect.WifiCipherType type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
		for (int i = 0; i < scanResult.size(); i++) {
			if (ssid.equals(scanResult.get(i).SSID)) {
				Log.d("ModaLog", "APProfileSettingActivity : checkWifiCipherType ssid:" + ssid
						+ ",scanResult.get(" + i + ").SSID:" + scanResult.get(i).SSID);

				if (scanResult.get(i).capabilities.contains("WEP")) {
					type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
					Log.d("ModaLog", "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
				} else if (scanResult.get(i).capabilities.contains("WPA")) {
					type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
					Log.d("ModaLog", "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
				} else if (scanResult.get(i).capabilities.contains("WPA2")) {
					type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
					Log.d("ModaLog", "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");

				} else {
					type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
					Log.d("ModaLog", "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
				}

				return type;
			}

		}
		Log.d("ModaLog", "APProfileSettingActivity : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
		return type;
	}

	/**
	 * With no focused view there is no window token to hide the keyboard from, so the method
	 * returns early.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity.getCurrentFocus() == null) {
			return;
		}

		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Walks the view tree depth-first from the given view. Every view that is not an EditText gets
	 * a listener that hides the keyboard, and EditTexts are left alone so touching them can still
	 * open it.
	 */
	public void setupUIforHideKeyboard(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(APProfileSettingActivity.this);
					// Returning false leaves the touch unconsumed, so the view's own click and
					// scroll handling still runs.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUIforHideKeyboard(innerView);
			}
		}
	}

	/**
	 * Follows getParent() upward until it returns null and returns the last view reached, the
	 * topmost one.
	 */
	private View getOldestParent(View self) {
		while (self.getParent() != null) {
			self = (View) self.getParent();
		}

		return self;
	}

	/**
	 * Asks the user to confirm leaving the Wi-Fi setup. The message has the application name
	 * formatted in, and the dialog cannot be cancelled, so only its two buttons close it. OK
	 * finishes this screen and then logs out of the camera.
	 */
	private void exitHandle() {
		Locale.getDefault().getLanguage();

		dialog = new Dialog(APProfileSettingActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String str_AppName = mSmartphoneApplication.getAppName();
		String str = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(APProfileSettingActivity.this, 280);
		lp.y = (int) DataUtil.dip2px(APProfileSettingActivity.this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();

		TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(str);

		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				callLogOutApi();

			}
		});

		dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_BACK); // 當按下Back鍵的時候，不處理按鍵行為。這樣只能用ok_btn或cance_btn退出
			}
		});

	}

	/**
	 * Asks the camera to log out. Success and failure are handled the same way: log out locally,
	 * then show the cannot-connect alert.
	 */
	private void callLogOutApi() {
		mNotMatchPNLogOutTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(APProfileSettingActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.d("ModaLog", "CameraCloudNScanListActivity : callLogOutApi doOnSuccess:"
						+ result);
				mSmartphoneApplication.logout();
				ItemUtil.showAlert(APProfileSettingActivity.this, getString(R.string.ID_CannotConnectCamera),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// In DIRECT mode, the phone is first sent back to the AP it used
								// before. The background service is then stopped, the launcher is
								// opened and the process is ended.
								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP(); // return to original ap
								}

								mSmartphoneApplication.stopBackgroundService();
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);
							}
						});
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "APProfileSettingActivity : callSetCameraSetupB30Api handleException ex:"
						+ ex);
				// A failed logout still logs out locally and offers the same exit path as a
				// successful one, before deferring to super.handleException.
				mSmartphoneApplication.logout();
				ItemUtil.showAlert(APProfileSettingActivity.this, getString(R.string.ID_CannotConnectCamera),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (mSmartphoneApplication.getCurrentMode().equals("DIRECT")) {
									CameraCloudNScanListActivity.exitConnectOrigAP(); // return to original ap
								}

								mSmartphoneApplication.stopBackgroundService();
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);
							}
						});
				return super.handleException(ex);
			}
		};

		mNotMatchPNLogOutTask.execute();
	}

}
