package com.GalsaRio.smartphone.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAPAdapter;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CloudCamera;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.ImageUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.SmartPhoneRunnable;
import com.Jalvotro.smartphone.util.SmartphoneUtil;
import com.chicony.jalvotro.libraries.CameraComm;
import java.util.List;
import java.util.Locale;

public class CameraCloudNScanListActivityWizard extends Activity implements CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener{

	  private CameraAdapter mCameraAdapter;
	  private List<Camera> mCameraList;

	  private CloudCamera mCloudCamera;
	  
	  private CameraService mCameraService;

	  private SmartphoneApplication mSmartphoneApplication;

	  private SmartPhoneAsyncTask<Void, Void, Void> mGetCameraIconTask;
	  
	  private boolean isKeyback;

	  public static long timeStartScan = 0;
	  public static boolean bStopScan = false;
	  
	  private int loadRevolutionImagCount;
	  
	  private boolean cancelCameraThum;

	  private Dialog dialog;

	  private Camera mCamer;

	  private boolean isSearch;

	  private int autoSeachCameraTime = 10000;

	  private SmartPhoneRunnable refreshCameraListRunnable;

	  private SmartPhoneRunnable receiveCameraListRunnable;

	  private boolean isFinderWorking = false;

	  private boolean bWizard2ConnectCloudCamera = false;
	  private CameraComm m_CameraComm = null;

	  private InputMethodManager imm;
	  private WifiInfo wifiInfo;
	  private static WifiManager wifiManager;
	  private boolean m_Scanning = false;
	  private boolean isScanByApp = false;

	  private SmartPhoneAsyncTask<Void, Void, Void> mGotoPageViewTask;
	  private SmartPhoneAsyncTask<Void, String, Void> mRefreshATCCloudCameraStatusTask;
	  
	  private Thread statusThread = null;
	  private BusyRunnable statusRunnable = null;	
	  private boolean bCheckCloudCameraStatus = true;
	  /**
	   * Stays "0" unless changed elsewhere, and is forwarded unchanged by toGoCloudNGWizardHandle.
	   */
	  private String cloudErrorCode = "0";
	  
	  private boolean isApplyRefresh = true;
	  private CameraAPAdapter mCameraAPAdapter;
	  private List<CameraAP> mCameraAPList;

	  /**
	   * Stays -1 until a cloud entry is picked, and is passed as-is to goATCCloudConnect.
	   */
	  private int idxCurrentViewer = -1;

	  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	  {
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	  };
	  
	  /**
	   * Stops status polling and hands cloudErrorCode to the result screen as the "ERROR" extra.
	   * The thread reference is nulled so a second call skips the stop.
	   */
	  public void toGoCloudNGWizardHandle()
	  {
	    Log.d("ModaLog", "CameraCloudNScanListActivityWizard toGoCloudNGWizardHandle cloudErrorCode:" + cloudErrorCode);
	    bCheckCloudCameraStatus = false;
	    if(statusThread != null)
	    {
	    	statusRunnable.setBreakThread(true);
	    	statusThread.interrupt();
	    	statusThread = null;
	    }
	    
	    Intent in = new Intent();
	    in.putExtra("ERROR", cloudErrorCode);
	    in.setClass(CameraCloudNScanListActivityWizard.this, APProfileSettingActivityResult.class);
	    startActivity(in);
	    this.finish();
	    mCameraService.resetHttpCount();
	    mCameraService.closeDatagramSocket();
	  }
	  
	/**
	 * Asks for confirmation on the UI thread, so callers on other threads can use this method.
	 */
	public void toCloudSetupHandle(final int pos)
	{		
		Log.i("ModaLog", "toCloudSetupHandle pos:" + pos);

		boolean bDelete = true;
		if(bDelete)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(CameraCloudNScanListActivityWizard.this);
					builder.setMessage(getString(R.string.ID_AskDeleteCamera)).setPositiveButton(getResources().getString(R.string.ID_OK), new DialogInterface.OnClickListener()
					{
					    // Status polling and its task are stopped before the finder layout is
					    // shown and the delete starts.
					    public void onClick(DialogInterface dialog, int id)
					    {
			                		dialog.dismiss();
			      
			      			bCheckCloudCameraStatus = false;
			                		if(mRefreshATCCloudCameraStatusTask != null)
			                		{
			                	   			mRefreshATCCloudCameraStatusTask.cancel(true);
			                	   			mRefreshATCCloudCameraStatusTask = null;
			                		}
				
			                		if(statusThread != null)
			                		{
			                	   			statusRunnable.setBreakThread(true);
			                	   			statusThread.interrupt();
			                	   			statusThread = null;
			                		}
				
				    			showFinderLayout();
				                	goATCCloudDelete(pos);
					    }
					}).setNegativeButton(getResources().getString(R.string.ID_Cancel), new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int id)
					    {
						       dialog.dismiss();
					    }
					}).create();
					builder.setCancelable(false);
					builder.show();  
				}
			});
		}
		else
		{
			mSmartphoneApplication.setCurrentMode("CLOUD");
		}
	}
		  
	private void dealWithReceiver()
	{
		mCameraList = mCameraService.getCameraList();
		mCameraAdapter.setCameraList(mCameraList);
		mCameraAdapter.notifyDataSetChanged();
		
		 SmartphoneUtil.checkWifi(this);
	
		Log.i("CameraCloudNScanListActivity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size() " + mCameraList.size());
	
		if (mCameraList.size() != 0)
		{
			mSmartphoneApplication.stopBackgroundService();
	
			cancelCameraThum = true;
			if (mGetCameraIconTask != null)
			{
			 	mGetCameraIconTask.cancel(true);
			}
	
			mCameraService.closeDatagramSocket();
	
			if (refreshCameraListRunnable != null)
			{
			  	refreshCameraListRunnable.setBreakThread(true);
			}
			if (receiveCameraListRunnable != null)
			{
			  	receiveCameraListRunnable.setBreakThread(true);
			}
	
			boolean bFound = false;
			for (int i = 0; i < mCameraList.size(); i++)
			{
			  	if (mCameraList.get(i).getIp().equals("192.168.1.1"))
				{
					mCameraAdapter.setSelectIndex(i);
					mCameraAdapter.notifyDataSetChanged();
					mCamer =  mCameraList.get(i);
					bFound = true;
					break;
			  	}
			}
	
			if (!bFound)
			{
			  	mCamer = new Camera();
			  	mCamer.setIp("192.168.1.1");
	
			  	wifiInfo = wifiManager.getConnectionInfo();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				   
				if(mWifi.isConnected() && wifiInfo.getSSID() != null)
				{
					String ssid = wifiInfo.getSSID();
					// Strip the surrounding quotes that Android adds to the SSID
					if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\""))
					{
						ssid = ssid.substring(1, ssid.length() - 1);
					}
					mCamer.setName(ssid);
				}
				else
				{
					Log.e("ModaLog", "CameraScanListActivity, dealWithReceiver, UNKNOWN SSID");
					mCamer.setName("UNKNOWN SSID");
				}
	
			}

			callAutoLoginCameraApi(mCamer, "");
		}
		else
		{
			toNotFoundCameraHandle();
		}
	}
	
	  private void DoRescan()
	  {
		if (mGotoPageViewTask != null)
		{
			mGotoPageViewTask.cancel(true);
		}
	  
	    	isSearch = false;
	
	    	// The finder teardown and unregisterReceiver run only while isFinderWorking is set.
	    	// The flag is cleared afterwards, so the receiver is not unregistered twice, which
	    	// would throw IllegalArgumentException.
	    	if(isFinderWorking)
	    	{
			mCameraList.clear();
			mCameraService.clearCameraList();
			mCameraAdapter.notifyDataSetChanged();
	
			mCameraService.closeDatagramSocket();
	
			refreshCameraListRunnable.setBreakThread(true);
			receiveCameraListRunnable.setBreakThread(true); 
			
			unregisterReceiver(broadcastReceiver);
			isFinderWorking = false;
	    	}
	
	    	m_Scanning = true;
	
	    	showScannerLayout();
	
		mCameraAPList.clear();
		mCameraAPAdapter.notifyDataSetChanged();
	
	    	// A Wi-Fi scan records its start time in the static fields and arms timer 3 for 20000
	    	// ms. With Wi-Fi off, the AP list is shown at once.
	    	if(wifiManager.isWifiEnabled())
	    	{
	      		bStopScan = false;
	      		timeStartScan = System.currentTimeMillis();
	      		wifiManager.startScan();
	      		isScanByApp = true;

			int autoSwitchTimerTime = 20000;
			setTimerTask(3, autoSwitchTimerTime);
	    	}
	    	else
	    	{
	      		showCameraAPListLayout();
	    	}
	  }
	  
	  private void refreshHandle()
	  {
		autoSeachCameraTime = 5000;
	
		// autoSeachCameraTime is set to 5000 first because the value is passed to the runnable
		// when it is constructed.
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime)
	    {
	      @Override
	      public void runLoop()
	      {
		        // isSearch lets only one refresh request through until DoRescan clears it.
		        // isApplyRefresh is true only for the first request.
		        if (!isSearch)
		        {
		          mCameraService.refreshCameraList(isApplyRefresh);
				  isApplyRefresh = false;
		
		          isSearch = true;
		        }
	      }
	    };
	
	    receiveCameraListRunnable = new SmartPhoneRunnable(1000)
	    {
		@Override
		protected void runLoop()
		{
			mCameraService.receiveCameraList();
		}
	    };
	  }
	  
	  /**
	   * Back is never passed to super. It goes to the previous step, or to the exit dialog once
	   * bWizard2ConnectCloudCamera is set.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		boolean isBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
		  	isBack = false;
		
		  	if(!bWizard2ConnectCloudCamera)
		  	{
		    	toPreviousActivityHandle();
		  	}
		  	else
		  	{
		    	exitHandle();
		  	}			
		}
		else
		{
			isBack = super.onKeyDown(keyCode, event);
		}
	
		return isBack;
	}
	
	/**
	 * Shows a non-cancelable exit confirmation. The OK button tears down the connection, logs out
	 * and kills the process.
	 */
	private void exitHandle()
	{
		Locale.getDefault().getLanguage();
		    dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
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
	
		    cancel_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					dialog.dismiss();
					isKeyback = false;
				}
		    });
	
		    ok_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					// Listeners are cleared before Disconnect and ForceRelease so the connection
					// reports nothing back to this finishing activity. The application's reference
					// is then cleared too.
					if(m_CameraComm != null)
					{
						m_CameraComm.setEventListener(null);
						m_CameraComm.setMessageLogListener(null);
						m_CameraComm.Disconnect();
						m_CameraComm.ForceRelease();
						m_CameraComm = null;
						mSmartphoneApplication.setCameraComm(m_CameraComm);
					}
	
					mSmartphoneApplication.logout();
	
					mCameraService.resetHttpCount();
	
					final SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
					// commit() writes synchronously, so the FIRSTRUN flag is on disk before
					// System.exit below ends the process.
					settings.edit().putBoolean("FIRSTRUN", true).commit();
					
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					CameraCloudNScanListActivityWizard.this.finish();
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					System.exit(0);
				}
		    });
	
		    // The back key is swallowed. With setCancelable(false), only the two buttons close the
		    // dialog.
		    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
				    if (keyCode == KeyEvent.KEYCODE_BACK)
				    {
				    	return true;
				    }
				    else
				    {
				    	return false;
				    }
				}
		    });
	}

	/**
	 * Every call, including the recursive retries, adds one to the shared counter. While the count
	 * is still below 5, a failed decode fetches again. For example, if the first call finds the
	 * count at 0 and decoding keeps failing, calls 1 to 4 retry and call 5 fetches but returns
	 * null. A null byte array or any exception also yields null.
	 */
	private Bitmap getBitMap(String url)
	{
		loadRevolutionImagCount++;
		String imagUrl = url;
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapByte = ImageUtil.getByteByUrl(imagUrl, this);
			if (bitmapByte != null)
			{
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
				if (loadRevolutionImagCount < 5)
				{
					if (bitmap == null)
					{
						bitmap = getBitMap(imagUrl);
					}
				}
				else
				{
					bitmap = null;
				}
			}
		}
		catch (Exception e)
	    {
            
		}
		
		return bitmap;
	}
	
	  /**
	   * If the application already holds a camera with the chosen IP, no password is asked and
	   * preview opens directly.
	   */
	  private void showPassWordDialog()
	  {	 
		if (mSmartphoneApplication.getCamera() != null &&
	       mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))
		{
		  	// The chosen camera is already connected
		  	mCameraService.clearCameraList();
		  	toPreviewHandle();
		}
		else
		{  
			String language = Locale.getDefault().getLanguage();
		    dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
		    Window dialogWindow = dialog.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Arabic gets its own layout. Both layouts must define the same view ids looked up
			// below.
			if (language.equals("ar"))
			{
			    dialog.setContentView(R.layout.item_arab_login_dialog);
			} 
			else
			{
			    dialog.setContentView(R.layout.item_login_dialog);
		    }
		    lp.width = (int) DataUtil.dip2px(this, 260);
		    lp.y = (int) DataUtil.dip2px(this, 20);
		    dialogWindow.setAttributes(lp);
		    dialog.setCancelable(false);
		
		    dialog.show();
		
		    final TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);

		    mtitle.setText(mCamer.getName());
		
		    Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		    Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
		
		    password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		    {
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
				    {
						CameraCloudNScanListActivityWizard.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				    }
				}
		    });
		
		    cancel_btn.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v) 
				{
				    	dialog.dismiss();
	
					// Cancel clears the list selection (-1) and starts a new refresh or rescan.
					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();	
					
					DoRefreshCloudOrRescanDirect();
				}
		    });
		
		    ok_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					// The password is trimmed. The dialog is left open and passed to
					// callLoginCameraApi.
					final String password = password_input_et.getText().toString().trim();
				    imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					callLoginCameraApi(mCamer, dialog, password);
				}
		    });
		
		    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
				    if (keyCode == KeyEvent.KEYCODE_BACK)
				    {
					        return true;
					}
					else
					{
					        return false;
					}
				}
	    	    });
		}
	}
	
	/**
	 * Same flow as showPassWordDialog, but for a cloud camera. The title comes from mCloudCamera,
	 * and OK connects to the entry at idxCurrentViewer.
	 */
	private void showATCCloudPassWordDialog()
	{  
		if (mSmartphoneApplication.getCamera() != null &&
	       mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp()))
		{
		  	// The chosen camera is already connected
		  	mCameraService.clearCameraList();
		  	toPreviewHandle();
		}
		else
		{  
			String language = Locale.getDefault().getLanguage();
		    dialog = new Dialog(CameraCloudNScanListActivityWizard.this);
		    Window dialogWindow = dialog.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (language.equals("ar"))
			{
			    dialog.setContentView(R.layout.item_arab_login_dialog);
			} 
			else
			{
			    dialog.setContentView(R.layout.item_login_dialog);
		    }
		    lp.width = (int) DataUtil.dip2px(this, 260);
		    lp.y = (int) DataUtil.dip2px(this, 20);
		    dialogWindow.setAttributes(lp);
		    dialog.setCancelable(false);
		
		    dialog.show();
		
		    final TextView mtitle = (TextView) dialog.findViewById(R.id.item_login_dialog_title);

		    mtitle.setText(mCloudCamera.getName());
		
		    Button cancel_btn = (Button) dialog.findViewById(R.id.item_login_dialog_cancel);
		    Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
			final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
		
		    password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		    {
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
				    {
						CameraCloudNScanListActivityWizard.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				    }
				}
		    });
		
		    cancel_btn.setOnClickListener(new View.OnClickListener()
		    {
				public void onClick(View v) 
				{
				    	dialog.dismiss();

					mCameraAdapter.setSelectIndex(-1);
					mCameraAdapter.notifyDataSetChanged();
					
					DoRefreshCloudOrRescanDirect();
				}
		    });
		
		    ok_btn.setOnClickListener(new View.OnClickListener() 
		    {
				public void onClick(View v)
				{
					// Unlike the local login, this dialog is dismissed before the connect starts.
					final String password = password_input_et.getText().toString().trim();
				    imm.hideSoftInputFromWindow(password_input_et.getWindowToken(), 0);
					dialog.dismiss();
					
					goATCCloudConnect(idxCurrentViewer, password);
					
				}
		    });
		
		    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		    {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
				    if (keyCode == KeyEvent.KEYCODE_BACK)
				    {
					        return true;
					}
					else
					{
					        return false;
					}
				}
	    	    });
		}
	}
}
