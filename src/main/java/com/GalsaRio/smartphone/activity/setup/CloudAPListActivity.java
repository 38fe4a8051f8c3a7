package com.GalsaRio.smartphone.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CloudAPAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.CloudAP;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.JSONSharedPreferences;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the camera's cloud access point for the Setup tab.
 *
 * SetupAllActivity starts it for result (CLOUDAP_SETTING) with the active access point, when it
 * knows one, in the extras SSID, PASSWORD, CIPHER and CloudACTIVE. The list shows the access
 * points the camera sees (CameraService.getScannedAPList) beside the saved ones (the
 * "SMARTPHNOE_"/"CLOUDAPLIST" preference) through CloudAPAdapter, which puts the active one first
 * and "Other" last. A tap asks for the password (for "Other" also the SSID); OK writes the list
 * back, as JSON objects {SSID, Password, Cipher, CloudActive}, with the chosen access point first
 * and the only active one, and ends with RESULT_OK. SetupAllActivity reloads the preference on
 * return. Cancel in the header or Back ends with RESULT_CANCELED and writes nothing.
 */
public class CloudAPListActivity extends Activity {

	static final String PREF_NAME = "SMARTPHNOE_";
	static final String PREF_KEY = "CLOUDAPLIST";
	/** The camera takes at most this many access points (SetupAllActivity sends no more). */
	private static final int MAX_CLOUD_AP_LIST_SIZE = 20;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;

	private TextView mStatusText;
	private ListView mListView;
	private CloudAPAdapter mCloudAPAdapter;
	private final List<CloudAP> mCloudAPList = new ArrayList<CloudAP>();
	private List<AP3> ap3_scanList = new ArrayList<AP3>();
	private final List<AP2> ap2_saveList = new ArrayList<AP2>();

	private SmartPhoneAsyncTask<Void, Void, APList> mGetScannedAPListTask;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		setUpView();
		loadSavedAPList();
		getScannedAPList();
	}

	private void setUpView() {
		setContentView(R.layout.page_setup_cloud_ap_list);
		((TextView) findViewById(R.id.ItemHeader_Title)).setText(getString(R.string.ID_SelectCloudAP));
		Button cancelBtn = (Button) findViewById(R.id.ItemHeader_Left_Btn);
		cancelBtn.setText(getString(R.string.ID_Cancel));
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mStatusText = (TextView) findViewById(R.id.CloudAPList_Status);
		mListView = (ListView) findViewById(R.id.CloudAPList_ListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCloudAPAdapter.setSelectIndex(position);
				showPasswordDialog(mCloudAPAdapter.getCloudAPList().get(position));
			}
		});
	}

	/**
	 * The saved access points, plus the active one of the extras when the preference lacks it.
	 */
	private void loadSavedAPList() {
		ap2_saveList.clear();
		try {
			JSONArray saved = JSONSharedPreferences.loadJSONArray(this, PREF_NAME, PREF_KEY);
			for (int i = 0; i < saved.length(); i++) {
				JSONObject o = saved.getJSONObject(i);
				AP2 ap = new AP2();
				ap.setSSID(o.getString("SSID"));
				ap.setPassword(o.optString("Password", ""));
				ap.setCipher(o.optString("Cipher", ""));
				ap.setCloudActive(o.optString("CloudActive", "0"));
				ap2_saveList.add(ap);
			}
		} catch (JSONException e) {
			Log.e("ModaLog", "CloudAPListActivity loadSavedAPList: " + e);
		}

		Intent in = getIntent();
		String ssid = in.getStringExtra("SSID");
		if (ssid != null && ssid.length() > 0 && findSaved(ssid) == null) {
			AP2 ap = new AP2();
			ap.setSSID(ssid);
			ap.setPassword(in.getStringExtra("PASSWORD") != null ? in.getStringExtra("PASSWORD") : "");
			ap.setCipher(in.getStringExtra("CIPHER") != null ? in.getStringExtra("CIPHER") : "");
			ap.setCloudActive(in.getStringExtra("CloudACTIVE") != null ? in.getStringExtra("CloudACTIVE") : "1");
			ap2_saveList.add(0, ap);
		}
		Log.i("ModaLog", "CloudAPListActivity saved APs: " + ap2_saveList);
	}

	private AP2 findSaved(String ssid) {
		for (AP2 ap : ap2_saveList) {
			if (ssid.equals(ap.getSSID()))
				return ap;
		}
		return null;
	}

	/** Asks the camera which access points it sees, then shows them with the saved ones. */
	private void getScannedAPList() {
		mGetScannedAPListTask = new SmartPhoneAsyncTask<Void, Void, APList>(this, true) {
			@Override
			protected APList doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				return mCameraService.getScannedAPList();
			}

			@Override
			protected void doOnSuccess(APList result) {
				Log.i("ModaLog", "CloudAPListActivity getScannedAPList: " + result);
				ap3_scanList = (result != null) ? result.getAPList() : new ArrayList<AP3>();
				showAPList(true);
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.e("ModaLog", "CloudAPListActivity getScannedAPList: " + ex);
				if (ex instanceof ResponseException
						&& "-10".equals(((ResponseException) ex).getErrorResponse().getErrorCode())) {
					// The camera is recording: it cannot scan now, so the list is left.
					ItemUtil.showAlert(CloudAPListActivity.this, getString(R.string.ID_InRecording),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									setResult(RESULT_CANCELED);
									finish();
								}
							});
					return false;
				}
				// Without the camera's scan the saved access points and "Other" can still be chosen.
				ap3_scanList = new ArrayList<AP3>();
				showAPList(false);
				return super.handleException(ex);
			}
		};
		mGetScannedAPListTask.execute();
	}

	private void showAPList(boolean scanned) {
		if (isFinishing())
			return;
		mCloudAPList.clear();
		mCloudAPAdapter = new CloudAPAdapter(mSmartphoneApplication, this, mCloudAPList, ap3_scanList, ap2_saveList);
		mListView.setAdapter(mCloudAPAdapter);
		mStatusText.setText(getString(scanned ? R.string.ID_SelectCloudAP : R.string.ID_CannotConnectCamera));
	}

	/**
	 * The password of the tapped access point (pre-filled with the saved one; none for an open
	 * network) and, for "Other", its SSID.
	 */
	private void showPasswordDialog(final CloudAP ap) {
		final boolean other = ap.getType() == Constants.CLOUD_AP_TYPE.OTHER_AP;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_setup_cloud_ap_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		final EditText ssidEt = (EditText) dialog.findViewById(R.id.CloudAPDialog_SSID);
		final EditText passwordEt = (EditText) dialog.findViewById(R.id.CloudAPDialog_Password);
		title.setText(ap.getSSID());
		if (other)
			ssidEt.setVisibility(View.VISIBLE);
		if ("NONE".equals(ap.getCipher()))
			passwordEt.setVisibility(View.GONE);
		else
			passwordEt.setText(ap.getPassword() != null ? ap.getPassword() : "");

		dialog.findViewById(R.id.item_message_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.item_message_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = other ? ssidEt.getText().toString().trim() : ap.getSSID();
				if (ssid.length() == 0)
					return;
				String password = passwordEt.getVisibility() == View.VISIBLE ? passwordEt.getText().toString() : "";
				String cipher = other ? cipherOf(ssid) : ap.getCipher();
				dialog.dismiss();
				if (saveChosenAP(ssid, password, cipher)) {
					Intent data = new Intent();
					data.putExtra("SSID", ssid);
					data.putExtra("PASSWORD", password);
					data.putExtra("CIPHER", cipher);
					data.putExtra("CloudACTIVE", "1");
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		dialog.show();
	}

	/** The cipher the camera's scan or the saved list gives a typed SSID, else none known (""). */
	private String cipherOf(String ssid) {
		for (AP3 ap : ap3_scanList) {
			if (ssid.equals(ap.getSSID()) && ap.getCipher() != null)
				return ap.getCipher();
		}
		AP2 saved = findSaved(ssid);
		return (saved != null && saved.getCipher() != null) ? saved.getCipher() : "";
	}

	/**
	 * Writes the chosen access point first and active, then the other saved ones inactive.
	 */
	private boolean saveChosenAP(String ssid, String password, String cipher) {
		try {
			JSONArray out = new JSONArray();
			out.put(apJson(ssid, password, cipher, "1"));
			for (AP2 ap : ap2_saveList) {
				if (out.length() >= MAX_CLOUD_AP_LIST_SIZE)
					break;
				if (!ssid.equals(ap.getSSID()))
					out.put(apJson(ap.getSSID(), ap.getPassword(), ap.getCipher(), "0"));
			}
			JSONSharedPreferences.saveJSONArray(this, PREF_NAME, PREF_KEY, out);
			Log.i("ModaLog", "CloudAPListActivity saved " + out.length() + " APs, active: " + ssid);
			return true;
		} catch (JSONException e) {
			Log.e("ModaLog", "CloudAPListActivity saveChosenAP: " + e);
			return false;
		}
	}

	private static JSONObject apJson(String ssid, String password, String cipher, String cloudActive)
			throws JSONException {
		JSONObject o = new JSONObject();
		o.put("SSID", ssid);
		o.put("Password", password != null ? password : "");
		o.put("Cipher", cipher != null ? cipher : "");
		o.put("CloudActive", cloudActive);
		return o;
	}

	@Override
	protected void onDestroy() {
		if (mGetScannedAPListTask != null) {
			mGetScannedAPListTask.cancel(true);
			mGetScannedAPListTask = null;
		}
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}
}
