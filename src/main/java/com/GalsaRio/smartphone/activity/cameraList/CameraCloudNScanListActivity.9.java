package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartPhoneRunnable;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Locale;

/**
 * Lists cameras found by LAN discovery and camera access points found by Wi-Fi scan, and handles
 * login to the chosen camera.
 */
public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {

	private boolean isSearch;
	private boolean isApplyRefresh=true;
	private boolean isScanByApp=false;
	private boolean isKeyback;
	private boolean isFinderWorking=false;

	private int autoSeachCameraTime=10000;
	private int idxCurrentViewer=-1;
	private int loadRevolutionImagCount;

	//for slide camera back
	private int mDialogY_Pos; //confirm password dialog first time Y position for sliding camera
	/**
	 * Set once and then kept, so only the first dialog's position is recorded.
	 */
	private boolean bFirstGetDialogLocation=false;

	/**
	 * Static, so the scan state is shared by every instance and readable from other classes.
	 */
	public static boolean bStopScan=false;	//flag if stop scan
	public static long timeStartScan=0;
	private static WifiManager wifiManager;

	private static int statusBarHeight;

	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamer;
	private CloudCamera mCloudCamera;

	private CameraService mCameraService;
	private List<Camera> mCameraList;
	private CameraAdapter mCameraAdapter;
	private List<CameraAP> mCameraAPList;
	private CameraAPAdapter mCameraAPAdapter;

	private Dialog dialog;
	private InputMethodManager imm;

	private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;

	//related to refresh camera list
	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;

	private CameraComm m_CameraComm=null;
	private boolean m_Scanning=false;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
		}
	};


	/**
	 * Stops LAN discovery and starts a Wi-Fi scan for camera access points. A pending page task is
	 * cancelled first so it cannot navigate away during the rescan.
	 */
	private void DoRescan() {
		if(mGotoPageViewTask!=null){
			mGotoPageViewTask.cancel(true);
		}

		// Cleared so the refresh runnable sends a new request once discovery resumes.
		isSearch=false;
		// Teardown runs only while the finder is working, and the flag is then cleared. This keeps
		// unregisterReceiver from running twice, because Android throws for a receiver that is not
		// registered.
		if(isFinderWorking){
			mCameraList.clear();
			mCameraService.clearCameraList();

			mCameraAdapter.notifyDataSetChanged();

			mCameraService.closeDatagramSocket();
			refreshCameraListRunnable.setBreakThread(true);
			receiveCameraListRunnable.setBreakThread(true);
			unregisterReceiver(broadcastReceiver);
			isFinderWorking = false;
		}
		m_Scanning=true;

		showScannerLayout();
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();



		if (wifiManager.isWifiEnabled()) {
			bStopScan=false;
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();



			isScanByApp = true;

			// scan timeout
			setTimerTask(3,20000);
		}
		else{
			// With Wi-Fi off no scan can run, so the AP list is shown at once.
			showCameraAPListLayout();
		}
	}

	/**
	 * autoSeachCameraTime drops from its 10000 default to 5000 before it goes to the refresh
	 * runnable.
	 */
	private void refreshHandle(){
		autoSeachCameraTime =5000;
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {
			public void runLoop() {
				// Only one refresh request goes out until isSearch is cleared again.
				// isApplyRefresh is true only for the first request.
				if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};
		receiveCameraListRunnable = new SmartPhoneRunnable(1000) {
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}


	/**
	 * Back is consumed and asks to exit. It never reaches super, so the activity is not finished
	 * by the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.isKeyback = true;
			exitHandle();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void exitHandle() {
		String language = Locale.getDefault().getLanguage();
		
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		String str_AppName = mSmartphoneApplication.getAppName();
		String text = String.format(getString(R.string.ID_AskExitNoteWiFiSetup), str_AppName);

		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

		dialog.setCancelable(false);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				isKeyback = false;
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Listeners are detached before ForceRelease so no callback reaches this finishing
				// activity. The application's reference is cleared as well.
				if(m_CameraComm!=null){
					m_CameraComm.setEventListener(null);
					m_CameraComm.setMessageLogListener(null);
					m_CameraComm.ForceRelease();
					m_CameraComm=null;

					mSmartphoneApplication.setCameraComm(null);
				}
				
				
				
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();
				SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
				// Marks the next start as a first run.
				settings.edit().putBoolean("FIRSTRUN", true).commit();

				// The service and socket must be shut down before System.exit below, because
				// nothing after that line runs.
				mSmartphoneApplication.stopBackgroundService();

				// close datagram socket
				mCameraService.closeDatagramSocket();
				finish();

				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
		});


		// Together with setCancelable(false), this makes the buttons the only way to close the
		// dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Retries by recursion while the decoded bitmap is null. loadRevolutionImagCount is a field
	 * and is not reset here, so the limit counts every call, not just one URL. A first call sets
	 * it to 1, and a failing decode recurses at 2, 3 and 4. At 5 the result is forced to null even
	 * if that decode worked. Null bytes or any exception also give null, with no retry.
	 */
	private Bitmap getBitMap(String url) {
		++loadRevolutionImagCount;
		String imagUrl = url;
		Bitmap bitmap = null;

		try {
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl,this);
			if (bitmapByte != null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
				if (loadRevolutionImagCount < 5) {
					if (bitmap == null) {
						bitmap = getBitMap(imagUrl);
					}
				} else {
					bitmap = null;
				}
			}

		} catch (Exception e) {
		}
		return bitmap;
	}


	private void showPassWordDialog() {

		// If the application already holds a camera with the same IP, login is skipped and the
		// preview opens directly.
		if ((mSmartphoneApplication.getCamera() != null)&&(mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))) {

			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_arab_login_dialog);
			} else {
				dialog.setContentView(R.layout.item_login_dialog);
			}

			lp.width = (int) DataUtil.dip2px(this, 260);
			lp.y = (int) DataUtil.dip2px(this, 20);
			dialogWindow.setAttributes(lp);

			dialog.setCancelable(false);
			dialog.show();
			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCamer.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);			
			// Keeps the soft keyboard up while the password field has focus. OK hides it
			// explicitly.
			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        // 此处为得到焦点时的处理内容
                    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
			
			// Cancel clears the list selection and restarts discovery.
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Leading and trailing spaces are trimmed from the password.
					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					callLoginCameraApi(mCamer, dialog, password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
	}

	private void showATCCloudPassWordDialogNewAutoLogin() {

		// Same shortcut as showPassWordDialog: a camera already held with this IP goes straight to
		// preview.
		if ((mSmartphoneApplication.getCamera() != null)&&(mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))) {

			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
			final Window dialogWindow = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			
			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_login_dialog_addcheck);
			} else {
				dialog.setContentView(R.layout.item_login_dialog_addcheck);
			}

			final CheckedTextView checktextView = (CheckedTextView) dialog.findViewById(R.id.item_login_dialog_Check);


			// place the dialog once its layout is known
			ViewTreeObserver vto = dialogWindow.getDecorView().getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                	// Removed first so that setAttributes below, which lays the window out again,
                	// cannot call this listener again.
                	dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// bFirstGetDialogLocation is never cleared here, so mDialogY_Pos keeps the
					// position from this activity's first dialog. Later dialogs reuse it and are
					// not measured again.
					if(!bFirstGetDialogLocation){
						int[] location = new int[2];
						dialogWindow.getDecorView().getLocationOnScreen(location);
						int x = location[0];
						int y = location[1];
						mDialogY_Pos=y;
						bFirstGetDialogLocation=true;
					}

					Log.d("ModaLog","dialog observer getHomePageTopItemHeight():"+getHomePageTopItemHeight()+", mDialogY_Pos:"+mDialogY_Pos);
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
					// Moves the dialog from its centred spot to just under the home page top item,
					// using the Y it had on its first layout. For example, a top item height of
					// 300, a first Y of 600 and a status bar of 50 give lp.y = -250, which moves
					// it up.
					lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;
					dialogWindow.setAttributes(lp);

					Log.d("ModaLog","dialog observer statusBarHeight:"+statusBarHeight+", lp.y:"+lp.y);
					
                }
            });

			
			
			dialog.setCancelable(false);
			dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCloudCamera.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);

			// The remember-password setting is stored as soon as the box is toggled, even if the
			// dialog is then cancelled.
			checktextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((CheckedTextView)v).toggle();
					((CheckedTextView)v).isChecked();
					mSmartphoneApplication.setRememberPassSetting(((CheckedTextView)v).isChecked());

					Log.d("ModaLog","CameraCloudNScanListActivity showATCCloudPassWordDialogNewAutoLogin isChecked:"
							+((CheckedTextView)v).isChecked()+",getRememberPassSetting:"+mSmartphoneApplication.getRememberPassSetting());
				}
			});


			password_input_et.setTypeface(Typeface.SERIF);


			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						// 此处为得到焦点时的处理内容
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});

			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);
					// Dismissed before connecting, so the connect step opens over the list rather
					// than the dialog.
					dialog.dismiss();
					goATCCloudConnect(idxCurrentViewer,password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
	}



	/**
	 * Fixed-position variant of showATCCloudPassWordDialogNewAutoLogin with no remember box. It is
	 * placed at 20 dip instead of below the top item.
	 */
	private void showATCCloudPassWordDialog() {

		if ((mSmartphoneApplication.getCamera() != null)&&(mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))) {

			mCameraService.clearCameraList();
			toPreviewHandle();
		} else {
			String language = Locale.getDefault().getLanguage();
			dialog = new Dialog(this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (language.equals("ar")) {
				dialog.setContentView(R.layout.item_arab_login_dialog);
			} else {
				dialog.setContentView(R.layout.item_login_dialog);
			}

			lp.width = (int) DataUtil.dip2px(this, 260);
			lp.y = (int) DataUtil.dip2px(this, 20);
			dialogWindow.setAttributes(lp);


			dialog.setCancelable(false);
			dialog.show();

			TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);
			mtitle.setText(mCloudCamera.getName());

			Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
			Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);

			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
			
			
			password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
				public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        // 此处为得到焦点时的处理内容
                    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
			
			
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					DoRefreshCloudOrRescanDirect();
				}
			});
			ok_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String password = password_input_et.getText().toString().trim();
					imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);

					dialog.dismiss();
					goATCCloudConnect(idxCurrentViewer,password);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
	}
}
