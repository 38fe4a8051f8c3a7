package com.GalsaRio.smartphone.activity.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.PhoneMainActivity;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ItemUtil;
import com.Jalvotro.smartphone.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SetupAllActivity extends SmartphoneActivity  {
	private PhoneMainActivity mPhoneMainActivity;
	List<AP2> global_apList;
	/**
	 * Upper bound on the number of AP entries written to either cloud XML.
	 */
	private int MAX_CLOUD_AP_LIST_SIZE = 20;
	private Dialog dialog;
	private APModeInfo2 apModeInfo;
	private List<HashMap<String, String>> fillMaps;
	private String[] from;
	private ImageView imagelock;
	private RadioButton yoics_rbtn;
	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;
	private EditText et_email;
	private boolean bsaveaplist_2orig; 
	private boolean bAnyModified_Cloud;
	private String back_cloudap_ssid, back_cloudap_password,
			back_cloudap_cipher, back_cloudap_cloudactive;
	private AP2 cloudAPtemp; 
	private int cloudErrorCode;
	
	private boolean canChangeTabFlag; 
	/**
	 * Static, so the value survives across activity instances. It is read and cleared by the
	 * cancel button in confirm2SaveR40All.
	 */
	static boolean savetoChangeTabflag = false;
	
	private EditText password_et_ustream;

	private EditText username_et_ustream;

	private EditText password_et_sensr;

	private EditText username_et_sensr;
	
	private EditText username_et_yoics; 	
	private EditText password_et_yoics;
	private EditText password_et_unieyecloud;
	
	private TextView cloudAP_ssid_text;
	
	/**
	 * Static, and it takes precedence over savetoChangeTabflag when the R40 save dialog is
	 * cancelled.
	 */
	static boolean savetoCameraCloudNScanListActivityflag = false;
		
	/**
	 * Builds the Bronci cloud XML. Only LOGINPASSWORD comes from the UI; the other Bronci fields
	 * are fixed, followed by the capped AP list.
	 */
	String save2camera_JalvotroCareCloudsetting() {
		StringBuilder sb = new StringBuilder();
		sb.append("<CloudSetting>\n");
		sb.append("<Bronci>\n");
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERID", ""));
		sb.append(CecString.makeXmlElement("LOGINID", ""));
		sb.append(CecString.makeXmlElement("LOGINPASSWORD", password_et_unieyecloud.getText().toString()));
		sb.append(CecString.makeXmlElement("ACTIVE", "0"));
		sb.append("</Bronci>\n");		
		
		List<AP2> apList = apModeInfo.getAPList();		
		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0")); 

		int numAP; 
		// Caps the APs written at MAX_CLOUD_AP_LIST_SIZE. For example, 25 APs write the first 20
		// and drop the rest, while 3 write all 3. An empty list yields an APList holding only
		// STATUS.
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE)
			numAP = apList.size();
		else 
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			// A cipher of "UNKNOWN" is written as an empty CIPHER element, never as the literal
			// word.
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			} 
			else {
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}
						
			// This test does not depend on i. When cloudAPtemp has an empty SSID and CloudActive
			// "0", every AP written gets CloudACTIVE "0"; otherwise each AP keeps its own value.
			if ((cloudAPtemp != null) && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0")) {
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			} else {
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));				
			}

			sb.append("</AP>\n");
		}
		sb.append("</APList>\n</CloudSetting>");

		return sb.toString();
	}

	
	/**
	 * Builds the direct-mode cloud XML as a Baidu block, then a Chicony block with EMAIL taken
	 * from et_email, then the capped AP list.
	 */
	String save2camera_B30DirectModeCloudsetting() {
		StringBuilder sb = new StringBuilder();
		
		// The Baidu block is written only when a site named "Baidu" exists; otherwise the XML
		// starts with Chicony.
		Site baiduSite = getSiteforName("Baidu"); 
		sb.append("<CloudSetting>");
		
		// write Baidu
		if (baiduSite != null) {
			sb.append("<Baidu>");
			sb.append(CecString.makeXmlElement("USERNAME", baiduSite.getUsername()));
			sb.append(CecString.makeXmlElement("ACCESS_TOKEN", baiduSite.getAccessToken()));
			sb.append(CecString.makeXmlElement("REFRESH_TOKEN", "REFRESH_TOKEN"));
			sb.append(CecString.makeXmlElement("FOLDER", "Jalvotro"));
			sb.append(CecString.makeXmlElement("CVR_ACTIVE", baiduSite.getCvr_active()));
			sb.append("</Baidu>");
		}
        
        // write camera cloud account
		sb.append("<Chicony>");
		sb.append(CecString.makeXmlElement("NEW", "0"));
		sb.append(CecString.makeXmlElement("EMAIL", et_email.getText().toString()));
		sb.append(CecString.makeXmlElement("STATUS", "0"));
		sb.append(CecString.makeXmlElement("USERNAME", "user1"));
		sb.append(CecString.makeXmlElement("PASSWORD", "pas1"));
		sb.append(CecString.makeXmlElement("ACTIVE", "1"));
		sb.append("</Chicony>");
		

		// write APList 		
		List<AP2> apList = apModeInfo.getAPList();		
		sb.append("<APList>\n");
		sb.append(CecString.makeXmlElement("STATUS", "0"));

		int numAP;
		if (apList.size() < MAX_CLOUD_AP_LIST_SIZE)
			numAP = apList.size();
		else 
			numAP = MAX_CLOUD_AP_LIST_SIZE;
		

		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append(CecString.makeXmlElement("SSID", apList.get(i).getSSID()));
			sb.append(CecString.makeXmlElement("PASSWORD", apList.get(i).getPassword()));
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append(CecString.makeXmlElement("CIPHER", ""));
			}
			else {
				sb.append(CecString.makeXmlElement("CIPHER", apList.get(i).getCipher()));
			}

			// Same override as the Bronci writer: an empty-SSID cloudAPtemp with CloudActive "0"
			// forces "0" onto every AP.
			if ((cloudAPtemp != null) && cloudAPtemp.getSSID().equals("") && cloudAPtemp.getCloudActive().equals("0")) {
				sb.append(CecString.makeXmlElement("CloudACTIVE", cloudAPtemp.getCloudActive()));
			} else {
				sb.append(CecString.makeXmlElement("CloudACTIVE", apList.get(i).getCloudActive()));
			}

			sb.append("</AP>\n");
		}
		sb.append("</APList>\n</CloudSetting>");

		String strXML_sb = sb.toString();
		// the XML holds AP passwords and access tokens, so only its size is logged
		Log.i("ModaLog", "debuglog: save2camera_B30DirectModeCloudsetting: " + strXML_sb.length() + " chars");

		// Returns the same text that was measured for the log line.
		return sb.toString();
	}
		
	/**
	 * Resets the cloud AP label, lock icon and the ustream, sensr and yoics credential fields to
	 * their unselected state.
	 */
	void reset_cloudsetting_ui() {
		cloudAP_ssid_text.setText(getString(R.string.ID_Click2AddCloudAP));
		cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.setup_unselectap_textcolor));
		
		imagelock.setVisibility(View.INVISIBLE);
		
		username_et_ustream.setText("");
		password_et_ustream.setText("");
		ustream_rbtn.setChecked(false);
		
		username_et_sensr.setText("");
		password_et_sensr.setText("");
		sensr_rbtn.setChecked(false);
		
		username_et_yoics.setText("");		
		password_et_yoics.setText("");
		yoics_rbtn.setChecked(false);
		
		// Set last, so the method always leaves the cloud settings marked unmodified.
		bAnyModified_Cloud = false;
	}
	
		
	// put the backed-up cloud AP entry back into fillMaps
    void ifneed2saveap_fromcloudap() {
    	// A null backup SSID leaves fillMaps unchanged.
    	if (back_cloudap_ssid != null) {
    		for (int i=0; i<global_apList.size(); i++) {
    			AP2 ap = global_apList.get(i);
    			if (!ap.getSSID().equals(back_cloudap_ssid)) { 
    				HashMap<String, String> map = new HashMap<String, String>();
    				map.put(from[0], ap.getSSID());
    				map.put(from[1], ap.getPassword());
    				map.put(from[2], "0");
    				map.put(from[3], ap.getCipher());
    				fillMaps.set(i, map);	
    			} else { 
    				HashMap<String, String> map = new HashMap<String, String>();
    				map.put(from[0], back_cloudap_ssid);
    				map.put(from[1], back_cloudap_password);
    				map.put(from[2], back_cloudap_cloudactive);
    				map.put(from[3], back_cloudap_cipher);
    				fillMaps.set(i, map);	
    				bsaveaplist_2orig = true;
    				break;
    			}    			
    		}    		
    		
    		// Appends the backup as a new row only when no match was found and bsaveaplist_2orig
    		// is still false. A true flag left from an earlier call also skips the append.
    		if (!bsaveaplist_2orig) {
	    		HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put(from[0], back_cloudap_ssid);
				map3.put(from[1], back_cloudap_password);
				map3.put(from[2], back_cloudap_cloudactive);
				map3.put(from[3], back_cloudap_cipher);
				fillMaps.add(map3);
    		}
    	}
    	
    	fillMaps.size(); 
    }	

		
	private void confirm2SaveId() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		// Android requires window features to be requested before setContentView, or it throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		// Dialog is 280 dp wide and offset 20 dp vertically. lp only takes effect once passed back
		// to setAttributes.
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		// Together with the key listener that consumes BACK, this means only the OK or Cancel
		// button can close the dialog.
		dialog.setCancelable(false);
		dialog.show();
		// These lookups work only after setContentView has inflated item_message_dialog.
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				// The dialog is already dismissed here. An address without "@", such as "abc",
				// only shows an alert and the camera ID is not sent; "a@b" goes on to the API
				// call.
				if (et_email.getText().toString().indexOf("@") == -1) {
					ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_AskEmail));
				} else {
					callSetCameraIdApi();
				}
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	private void confirm2SaveR40All() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			// Cancel still honours a pending navigation. The scan-list flag is checked before the
			// tab flag, and each flag is cleared before acting so the move happens once.
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (savetoCameraCloudNScanListActivityflag) {
					savetoCameraCloudNScanListActivityflag = false;
					toCameraCloudNScanListActivity();
				} else if (savetoChangeTabflag) {
					savetoChangeTabflag = false;
					mPhoneMainActivity.changeTab();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before the save call starts, so tab changes are refused while it runs.
				canChangeTabFlag = false; 
				dialog.dismiss();
				setSetupTextViewFocusDisable();
				callSetCameraSetupR40Api();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
		
	private void confirm2Save() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				callSetCameraSetupApi();				
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	
	private void confirm2SaveForCarCam() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		String text = getString(R.string.ID_AskSaveSetting);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callSetCarCamcorderSetupApi();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	/**
	 * Unlike the other confirm dialogs, no message text is set, so the layout's own text is shown.
	 */
	private void confirm2SaveCloudR40(){
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveCloudSettingR40();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
	
	/**
	 * No message text is set here either; the layout's own text is shown.
	 */
	private void confirm2SaveJalvotroCareCloud(){
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SaveJalvotroCareCloudSetting();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}
		
	/**
	 * A null result does nothing. AP_Status "-1" records -1 and alerts; any other non-"0" status
	 * is passed over silently. cloudErrorCode keeps its previous value whenever nothing below
	 * matches.
	 */
	private void checkCloudInfoIfError(APModeInfo2 result) {
		if (result != null) {
			if (!result.getAP_Status().equals("0")) {
				if (result.getAP_Status().equals("-1")) {
					cloudErrorCode = -1;
					ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
							         getString(R.string.ID_CannotConnectCloudAP), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			} else if (result.getAP_Status().equals("0")) {
				List<Site> siteList = result.getSiteList();
				// Only sites with Active "1" are checked. Each failing site raises its own alert,
				// so two failing sites show two alerts and cloudErrorCode ends as the later one's
				// code.
				for (int i = 0; i < siteList.size(); i++) {
					Site st = siteList.get(i);
					if (st.getActive().equals("1")) {
						if (st.getStatus().equals("-2")) {
							cloudErrorCode = -2;
							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
									         getString(R.string.ID_CannotAccessCloudServer), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
						else if (st.getStatus().equals("-3")) {
							cloudErrorCode = -3;
							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
									         getString(R.string.ID_IncorrectUsernameOrPassword), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
						else if (st.getStatus().equals("-4")) {
							cloudErrorCode = -4;
							ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.ID_CloudWarning),
									         getString(R.string.ID_UsernameAlreadyTaken), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
					}
				}			
			}
		} 
	}
	
}
