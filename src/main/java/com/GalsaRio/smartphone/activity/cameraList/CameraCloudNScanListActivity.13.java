package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.chicony.jalvotro.libraries.CameraComm.CameraCommEventListener;
import com.chicony.jalvotro.libraries.CameraComm.MessageLoggerListener;

/**
 * Lists cameras and shows the three password dialogs used to join a camera's access point or log
 * in to it. All three dialogs share the dialog, imm and cached position fields below.
 */
public class CameraCloudNScanListActivity extends Activity implements
		CameraCommEventListener, MessageLoggerListener {
	/**
	 * Added to the dialog's y offset in every layout callback. It stays 0 unless assigned
	 * elsewhere in the class.
	 */
	private static int statusBarHeight = 0;
	/**
	 * Set on the first layout of the first dialog this activity shows. Later dialogs, including
	 * the ones reopened after bad input, reuse that first mDialogY_Pos and never measure again.
	 */
	private boolean bFirstGetDialogLocation = false;
	private int mDialogY_Pos;
	public static String Global_password = "";
	public static String gSharePreferencePassword = "";
	private Dialog dialog = null;
	private InputMethodManager imm;

	private Camera mCamer;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private CameraAdapter mCameraAdapter;
	private CameraAP mCameraAP;

	/**
	 * Asks for the Wi-Fi password of mCameraAP. If the application's current camera already has
	 * the selected camera's IP, it skips the dialog and goes straight to preview. mCamer must be
	 * non-null, and so must the current camera's IP.
	 */
	private void showPassWord4ConnectWifi_LoginDialog(){
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp()
				.equals(mCamer.getIp())) {
			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_login_dialog_addcheck);
			CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_login_dialog_Check);
            final ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onGlobalLayout() {

                    // Removed before the window is changed. setAttributes below causes another
                    // layout pass, and without this the callback would fire again.
                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

            		// Measures the decor view once, before any offset is applied. A later
            		// measurement would include the shift and move the dialog twice.
            		if(!bFirstGetDialogLocation){
            			int [] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);
                        int x = locations[0];
                        int y = locations[1];
                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
            		}

                	Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight()+" ,mDialogY_Pos:" + mDialogY_Pos);
            	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            	    Log.d("ModaLog", "dialog observer lp gravity:" + lp.gravity);
            	    // With CENTER gravity, lp.y is an offset from the centred position rather than
            	    // from the top of the screen.
            	    dialogWindow.setGravity(Gravity.CENTER);

            	    // 260 dp converted to pixels, so the width stays the same on screens of any
            	    // density.
            	    lp.width = (int)DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
            	    // Moves the dialog's top to just below the home page top item. Example: item
            	    // height 200 px, measured top 700 px, status bar 0. Then lp.y is -500, and the
            	    // top moves from 700 to 200.
            	    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
            	    dialogWindow.setAttributes(lp);

            	    Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);

            	}
            });
    		// Together with the key listener that consumes BACK, this means the dialog can only be
    		// closed with its cancel or OK button.
    		dialog.setCancelable(false);
    		// The layout listener is attached before show, so it catches the first layout pass.
    		dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			checktextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					((CheckedTextView) v).isChecked();
					// Saved on every toggle. Cancel resets it to false, so an abandoned dialog
					// never leaves remember switched on.
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
					Log.d("ModaLog", "CameraCloudNScanListActivity show_PassWord4WifiLoginDialog isChecked:" + ((CheckedTextView) v).isChecked() + ",getRememberPassSetting:" + mSmartphoneApplication.getRememberPassSetting());

				}
			});
			password_input_et.setTypeface(Typeface.SERIF);
			password_input_et.setOnFocusChangeListener( new OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    // Makes the keyboard appear as soon as a password field gains focus
		                    // inside the dialog window.
		                    dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
		 });
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// -1 clears the highlighted row, so the list no longer shows a camera as
					// selected.
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
					mSmartphoneApplication.setRememberPassSetting(false);
				}
			});

			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Stored in a static field so other code can read it after this dialog is
					// gone. Leading and trailing spaces are dropped before the length check. For
					// example, "  abcdefgh  " passes as 8 characters.
					Global_password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);

					// Accepts 8 to 32 characters inclusive. The upper bound comes from this check,
					// not from the message shown on failure.
					if(Global_password.length() >= 8 && Global_password.toString().length() <=32){

						gSharePreferencePassword = Global_password;
						connectCameraAP(mCameraAP.getSSID(),Global_password);
						// 60000 ms is one minute.
						setTimerTask(2,60000);
						MyToast.makeText(CameraCloudNScanListActivity.this,String.format(CameraCloudNScanListActivity.this.getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()),Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
							// Opens a fresh dialog, because this one was already dismissed. The
							// text the user typed is not carried over. The IP check runs again
							// first, so preview may open instead.
							showPassWord4ConnectWifi_LoginDialog();
						}
				}
			});

			dialog.setOnKeyListener(new OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes BACK so the key never reaches the dialog's default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else
						return false;
				}
			});
		}
	}


	/**
	 * Like showPassWord4ConnectWifi_LoginDialog, but OK logs in to mCamer instead of joining the
	 * access point. The toast still reads mCameraAP's SSID, so mCameraAP must be non-null here as
	 * well.
	 */
	private void showPassWord4OnlyLoginDialog(){
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp()
				.equals(mCamer.getIp())) {
			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			final WindowManager.LayoutParams dialog_lp = dialogWindow
					.getAttributes();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setContentView(R.layout.item_login_dialog_addcheck);
			CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_login_dialog_Check);
            final ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onGlobalLayout() {

                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

            		if(!bFirstGetDialogLocation){
            			int [] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);
                        int x = locations[0];
                        int y = locations[1];
                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
            		}

                	Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight() + ", mDialogY_Pos:" + mDialogY_Pos);
            	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            	    dialogWindow.setGravity(Gravity.CENTER);
            	    lp.width = (int)DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
            	    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
            	    dialogWindow.setAttributes(lp);
            	    Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);

            	}
            });
    		dialog.setCancelable(false);

    		dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog
					.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog
					.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog
					.findViewById(R.id.item_login_dialog_password_input);

			checktextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					((CheckedTextView) v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
					Log.d("ModaLog", "CameraCloudNScanListActivity show_NeedPassWord4LoginDialog isChecked:" + ((CheckedTextView) v).isChecked());

				}
			});
			password_input_et.setTypeface(Typeface.SERIF);
			password_input_et.setOnFocusChangeListener( new OnFocusChangeListener()
		        {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    dialog.getWindow().setSoftInputMode(
		                                          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
		 });
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
					mSmartphoneApplication.setRememberPassSetting(false);
				}
			});

			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Global_password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					if (Global_password.length() >= 8 && Global_password.toString().length() <= 32) {

						gSharePreferencePassword = Global_password;
						// Receives the dialog that was already dismissed above.
						callLoginCameraApi(mCamer, dialog, Global_password);
						setTimerTask(2, 60000);
						MyToast.makeText(CameraCloudNScanListActivity.this,String.format(CameraCloudNScanListActivity.this.getString(R.string.ID_ConnectingTo),mCameraAP.getSSID()),Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								CameraCloudNScanListActivity.this,
								CameraCloudNScanListActivity.this
										.getString(R.string.ID_PasswordLength8to63),
								Toast.LENGTH_LONG).show();
						showPassWord4OnlyLoginDialog();
					}
				}
			});
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else
						return false;
				}
			});
		}
	}

	/**
	 * Asks the user to choose a new password and type it twice. It uses its own layout and view
	 * ids, but has the same IP shortcut, placement, cancel and BACK handling as the other dialogs.
	 */
	private void showAddNewPassWordOnlyLoginDialog(){

		Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog mCamer:"+mCamer);
		if (mSmartphoneApplication.getCamera() != null
				&& mSmartphoneApplication.getCamera().getIp()
				.equals(mCamer.getIp())) {
			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			final WindowManager.LayoutParams dialog_lp = dialogWindow
					.getAttributes();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setContentView(R.layout.item_new_password_dialog_addchecked);
			CheckedTextView checktextView = (CheckedTextView)dialog.findViewById(R.id.item_addnew_login_dialog_Check);

            final ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	@SuppressWarnings("deprecation")
				@Override
            	public void onGlobalLayout() {

                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

            		if(!bFirstGetDialogLocation){
            			int [] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);
                        int x = locations[0];
                        int y = locations[1];
                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
            		}

                	Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():" + getHomePageTopItemHeight() + ", mDialogY_Pos:" + mDialogY_Pos);
            	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            	    dialogWindow.setGravity(Gravity.CENTER);
            	    lp.width = (int)DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
            	    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
            	    dialogWindow.setAttributes(lp);
            	    Log.d("ModaLog", "dialog observer statusBarHeight:" + statusBarHeight + ", lp.y:" + lp.y);
            	}
            });
    		dialog.setCancelable(false);
    		dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_dialog_new_password);
			final EditText confirm_input_et = (EditText) dialog.findViewById(R.id.item_dialog_confirm);

			checktextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					((CheckedTextView) v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
					Log.d("ModaLog", "CameraCloudNScanListActivity show_NewPassWord4WifiLoginDialog isChecked:" + ((CheckedTextView) v).isChecked());
				}
			});

			password_input_et.setTypeface(Typeface.SERIF);
			confirm_input_et.setTypeface(Typeface.SERIF);
			password_input_et.setOnFocusChangeListener( new OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus)
		            {
		                if (hasFocus)
		                {
		                    dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		                }
		            }
		 });
			confirm_input_et.setOnFocusChangeListener( new OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus)
	            {
	                if (hasFocus)
	                {
	                    dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	                }
	            }
	        });
			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
					mSmartphoneApplication.setRememberPassSetting(false);
				}
			});

			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Global_password = password_input_et.getText().toString().trim();
					String confirm = confirm_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					// Logs only the length and whether the two entries match, never the password
					// text.
					Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog Global_password length:"+ Global_password.length()+ ", confirm matches:"+Global_password.equals(confirm));

					// Length is checked before the match. A short entry therefore gets the length
					// message even if both fields differ.
					if(Global_password.length() >=8 && Global_password.toString().length() <=32){
						if(Global_password.equals(confirm)){

							gSharePreferencePassword = Global_password;
							// The typed password is not passed to this call. It remains only in
							// Global_password and gSharePreferencePassword.
							call4NoPassAutoLoginCameraApi(mCamer,"");
							setTimerTask(2,60000);
							MyToast.makeText(CameraCloudNScanListActivity.this,String.format(CameraCloudNScanListActivity.this.getString(R.string.ID_ConnectingTo), mCameraAP.getSSID()),Toast.LENGTH_SHORT).show();
						}else{
							MyToast.makeText(getApplicationContext(), CameraCloudNScanListActivity.this.getString(R.string.ID_InconsistentPassword),Toast.LENGTH_LONG).show();
							// Reopens an empty dialog, so both fields must be typed again.
							showAddNewPassWordOnlyLoginDialog();
						}
				}else{
					Toast.makeText(CameraCloudNScanListActivity.this, CameraCloudNScanListActivity.this.getString(R.string.ID_PasswordLength8to63), Toast.LENGTH_LONG).show();
					showAddNewPassWordOnlyLoginDialog();
				}
			}
		});
			dialog.setOnKeyListener(new OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						return true;
					else return false;
				}
		});
	}
}
}
