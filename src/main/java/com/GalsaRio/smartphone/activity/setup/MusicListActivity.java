/*
 * Shows the camera's lullaby player (a fixed song list, a play/stop toggle, a repeat-mode button,
 * a volume bar and a playing-time counter) and keeps it in step with the camera. onResume builds
 * the message handler and starts a one-second timer whose ticks launch a status task;
 * GetCameraStatus copies the reported song, play state, mode, volume and times into fields and
 * then into the views. User actions go out through remoteControl (play state, volume, song) or
 * callSetCameraSetup (mode, song). The user* fields keep the chosen values so that polls arriving
 * before the camera applies them do not overwrite the screen at once. onPause cancels every timer
 * and status task, and onResume recreates them.
 */
package com.GalsaRio.smartphone.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.Adapter.MusicAdapter;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.APModeInfo2;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CloudAP;
import com.Jalvotro.smartphone.pojo.RemoteControlResponse;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class MusicListActivity extends SmartphoneActivity {

    private SmartphoneApplication mSmartphoneApplication;

    /**
     * Order sets the camera's song numbers: the entry at index i is song i + 1, because polled
     * songs are looked up with song - 1 and selections are sent as pos + 1.
     */
    private static final String[] mSongStrings = {
            "Bandari",
            "Canon",
            "Lullaby",
            "Piano",
            "Schubert",
            "Smile", 
    };
        
    /**
     * Display labels, in the same order as mRepeatCommands.
     */
    private static final String[] mRepeatStrings = {
            "Random",
            "Repeat All",
            "Repeat Single",
    };
    /**
     * Values sent as LULLABY_MODE and compared with the polled lullaby mode; repeatIndex and
     * userRepeatIndex index this array, so RANDOM is 0, ALL is 1 and ONE is 2 everywhere in the
     * class.
     */
    private static final String[] mRepeatCommands = {
            "RANDOM",
            "ALL",
            "ONE",
    };

    private Camera mCamera;
    private CameraService mCameraService;
    private CameraStatus mCameraStatus;
    private BaseResponse mBaseResponse;
    private CloudAP mCloudAP;
    APModeInfo2 apModeInfo;
    private RemoteControlResponse mRemoteControlResponse;

    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, APList> mGetAPListTask;
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetCloudModeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
    private SmartPhoneAsyncTask<Void, Void, RemoteControlResponse> mCameraremote;
    
    
    private List<Camera> mCameraList;
    private List<String> mMusicList;

    private EditText add_network_ssid;
    private EditText add_network_password;
    private int adapt;
    private JSONArray jsonArrayOut;
    private JSONArray jsonArrayIn;
    private Dialog dialog;
    private ImageView play_IV;
    private ToggleButton play_btn;
    private TextView song_TV;
    private ImageView repeat_IV;
    private Button repeat_btn;
    private Button back_btn;
    private LinearLayout back_ll;
    private TextView time_TV;
    private ToggleButton tibetanbow1_btn;
    private ToggleButton seagulls_btn;
    private ToggleButton overtherainbow_btn;
    private ToggleButton forest_btn;
    private ToggleButton beach_btn;
    private ToggleButton lullaby_btn;
    private ListView mMusicListView;
    private MusicAdapter mMusicAdapter;

    private Timer timer;
    private Timer seekBarTimer;
    private Handler handler;
    /**
     * True while no GetCameraStatus request is running: doInBackground clears it, onFinishHandle
     * sets it again, and the constructor cancels a new task while it is false, so one-second ticks
     * never stack requests.
     */
    private boolean loadCameraStatu;
    /**
     * Same guard for GetCameraStatus4in1, which also sets it back on success and on the tolerated
     * connection failures.
     */
    private boolean loadCameraStatu4in1;
    private GetCameraStatus mGetCameraStatus;
    private GetCameraStatus4in1 mGetCameraStatus4in1;

    private SeekBar mSeekBar;

    private Constants.RemoteControlAction mAction;

    /**
     * Set while a volume command from the drag timer is outstanding, and cleared when that command
     * succeeds or fails, so the 100 ms ticks keep at most one volume command in flight.
     */
    private boolean isDoingVolumeRemoteControl = false;
    /**
     * While true, the next status poll moves the seek bar to the camera's volume; dragging clears
     * it, and a poll sets it again only once it reports the level held in volumeTemp.
     */
    private boolean checkVolumeflag =true;

    /**
     * Volume level last sent, from 0 to mLullabyMaxVolume; -1 until the user first drags the bar.
     */
    private int userVolumePos = -1;
    /**
     * Level the bar currently stands for, as a string, so it can be compared with the polled
     * lullabyVolume.
     */
    String volumeTemp;

    /**
     * Connection failures the 4in1 status task has absorbed; the shown code only increments it, so
     * the allowance counts across the whole instance.
     */
    private int cntGetCameraStatusFail = 0;
    private int NEW_AP_PROFILE = 0;
    private int EDIT_AP_PROFILE = 1;
    private boolean bGetList = false;
    private boolean bAnyModified = false;
    private boolean bSaving = false;

    /**
     * Song number seen on the previous poll; -1 makes the first poll count as a change.
     */
    private int oldSong = -1;

    private AlertDialog alertDialog = null;
    
    private String notification2Show = "";
    private String temperature;
    private String temperatureMax;
    private String temperatureMin;
    private String notification;
    private String nightLight;
    private String repeat;
    private String lullabyPlay;
    private String cameraBattery;
    private boolean lullaby;
    private int lullabyVolume;
    private int lullabyTime;
    /**
     * Seconds already played, as the camera reports them; lullabyTime is the limit the on-screen
     * counter runs up to.
     */
    private int lullabyPlayingTime;
    private Timer lullabyCountTimer;
    private int newfirmwareevent = 0;
    private boolean motionevent = false;
    private boolean audioevent = false;
    private boolean temperatureevent = false;
    private int songIndex = 0;
    private int repeatIndex = 0;
    private int song;
    /**
     * Highest level the camera accepts, read from the application settings, and the seek-bar steps
     * per level (bar maximum / highest level); both are set in onResume.
     */
    private int mLullabyMaxVolume = 0;
    private int mLullabyMaxDegree = 0;

    /**
     * Values the user last asked for, kept apart from the polled state. -1 means they have not yet
     * been seeded from a poll, and userLullabyCnt counts consecutive polls that still disagree
     * with them.
     */
    private int userSongIndex = -1;
    private int userRepeatIndex = -1;
    private boolean userPlay = false;
    private int userLullabyCnt = 0;
    
    /**
     * Tells the first MSG_LULLABY_TIMER tick to load lullaby_timer from the polled playing time
     * and to show the time label.
     */
    private boolean isFirstEnterLullabyCountTimer = false;
    /**
     * Handler message ids; they must differ from 1 and 5, which the polling timer uses.
     */
    private final int MSG_LULLABY_TIMER = 18;
    private final int MSG_Volume_SeekBar = 20;
    /**
     * Seconds shown by the lullaby counter, advanced once per tick while playing.
     */
    private int lullaby_timer = 0;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartphoneApplication = (SmartphoneApplication)getApplication();
        // setUpView hands mSmartphoneApplication to the MusicAdapter, so the application and
        // service are fetched before it runs.
        mCameraService = mSmartphoneApplication.getCameraService();
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();

		// Camera and camera list are read again on every resume, because onPause stops all
		// polling.
		mCamera = mSmartphoneApplication.getCamera();
        mCameraList = mCameraService.getCameraList(false);
        // A java.util.Timer cannot schedule again once cancelled, and onPause cancels it, so each
        // resume needs a new one.
        timer = new Timer();

        loadCameraStatu = true;
        loadCameraStatu4in1 = true;
        bGetList = false;

        getIntent().getExtras();
        
        // Integer division: with a bar maximum of 120 and a highest level of 5, each level covers
        // 24 steps. This must be set before any poll or drag converts between levels and bar
        // positions.
        mLullabyMaxVolume = Integer.parseInt(mSmartphoneApplication.getLullabyMaxVolume());
        mLullabyMaxDegree = mSeekBar.getMax()/mLullabyMaxVolume; 

        
        // The handler has to exist before setTimerTask, because the first tick fires at once and
        // posts to it.
        setCameraView();
        // With cameras in the list, ticks run the 4in1 status task, which only re-enables polling.
        // Otherwise ticks run GetCameraStatus, which is the task that updates the player views.
        if(mCameraList != null && mCameraList.size() > 0){
            setTimerTask(5);
        }else{
            setTimerTask(1);
        }
    }

    private void setUpView() {
        Locale.getDefault().getLanguage();
        setContentView(R.layout.page_music_list);
        back_btn=(Button)findViewById(R.id.btnBack);
        play_IV = (ImageView) findViewById(R.id.music_play_IV);
        song_TV = (TextView) findViewById(R.id.music_song_TV);
        time_TV = (TextView) findViewById(R.id.music_time_TV);
        repeat_IV = (ImageView) findViewById(R.id.music_repeat_IV);
        repeat_btn = (Button) findViewById(R.id.music_repeat_btn);
        play_btn = (ToggleButton) findViewById(R.id.music_play_btn);
        
        mMusicListView=(ListView)findViewById(R.id.MusicList_ListView);
        // A zero cache colour hint stops the list from drawing a solid background while it
        // scrolls.
        mMusicListView.setCacheColorHint(0);
        mMusicList=new ArrayList<String>();
        // The list model is filled from mSongStrings, so a list position equals the song number
        // minus one.
        int len = mSongStrings.length;
        for(int i=0; i<len; i++) {
        	mMusicList.add(mSongStrings[i]);
        }
        
        mMusicAdapter=new MusicAdapter(mSmartphoneApplication, this, mMusicList);
        mMusicListView.setAdapter(mMusicAdapter);
        mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is highlighted at once; toMusicListHandle then records the choice and
				// sends it to the camera.
				mMusicAdapter.setSelectIndex(position);
				toMusicListHandle(position);
			}	
		});        
       
        play_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.i("ModaLog","mLullabyPlayBtn isChecked=" + play_btn.isChecked());
            	// Cancels any outstanding remote-control call so that an older play or volume
            	// command cannot finish after this one.
            	if(mCameraremote != null)
            		mCameraremote.cancel(true);
                if(play_btn.isChecked()){
    	        	// userPlay records the request so that polls still reporting the old play
    	        	// state are held off by the reconciliation in GetCameraStatus.doOnSuccess.
    	        	userPlay = true;     
            		mAction = Constants.RemoteControlAction.LULLABY;
            		remoteControl(mAction, CecString.makeXmlElement("Setting", "ON"));

                    play_btn.setBackgroundResource(R.drawable.btn_bg_music_stop);
                    play_IV.setImageResource(R.drawable.ico_music_play);
                }else{
                	userPlay = false;
                	mAction = Constants.RemoteControlAction.LULLABY;
            		remoteControl(mAction, CecString.makeXmlElement("Setting", "OFF"));

                    play_btn.setBackgroundResource(R.drawable.btn_bg_music_play);
                    play_IV.setImageResource(R.drawable.ico_music_play);

                }
            }
        });
        repeat_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.i("ModaLog","mLullabyRepeatBtn repeatIndex=" + repeatIndex);
            	// Cycles 0, 1, 2, 0: from Repeat Single (2) the next press gives (2 + 1) % 3 = 0,
            	// Random.
            	repeatIndex = (repeatIndex + 1) % mRepeatCommands.length;
                switch (repeatIndex)
                {              
                    case 0:
                        repeat_IV.setImageResource(R.drawable.ico_song_random);
                        repeat_btn.setBackgroundResource(R.drawable.btn_bg_music_repeat);
                        break;
                    case 1:
                        repeat_IV.setImageResource(R.drawable.ico_song_repeat_all);
                        repeat_btn.setBackgroundResource(R.drawable.btn_bg_music_repeat_single);
                        break;
                    case 2:    
                        repeat_IV.setImageResource(R.drawable.ico_song_repeat_single);
                        repeat_btn.setBackgroundResource(R.drawable.btn_bg_music_random);
                        break;
                    default:
                        break;
               
                }
                // Recorded before sending so that polls still reporting the previous mode are
                // tolerated for a while instead of resetting the icon.
                userRepeatIndex = repeatIndex;
                // The mode goes out through the general camera setup call wrapped in a CameraSetup
                // element, not through the LULLABY remote control.
                String strXML = "<CameraSetup>" + CecString.makeXmlElement("LULLABY_MODE", mRepeatCommands[repeatIndex]) + "</CameraSetup>";
            	callSetCameraSetup(strXML);
            }
        });
        
        back_btn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent it = new Intent();
    			setResult(RESULT_OK, it);
        		finish();
    		}
    	});
        
        mSeekBar=(SeekBar)findViewById(R.id.preview_musicVolume_SeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

    		@Override
    		public void onStopTrackingTouch(SeekBar arg0) {
                // The drag timer stops before the final value is sent, so no tick can follow the
                // release.
                if ( seekBarTimer != null )
                {
                    seekBarTimer.cancel();
                    seekBarTimer = null;
                }
                    
    			// Keeps the next polls from pulling the bar back to the camera's old level until
    			// the camera reports the new one.
    			checkVolumeflag = false;
    			
    			Log.i("ModaLog","MusicListActivity mSeekBar, onStopTrackingTouch, progress:"+mSeekBar.getProgress());
                mAction = Constants.RemoteControlAction.LULLABY;
                // The two ends map exactly to 0 and the highest level. Any other position uses
                // progress / steps per level + 1, so with 24 steps progress 50 gives 50 / 24 + 1 =
                // 3, and progress 1 already gives level 1.
                if (mSeekBar.getProgress() == 0) {
    	            userVolumePos = 0;
                } else  if (mSeekBar.getProgress() == mSeekBar.getMax()) {
    	            userVolumePos = mLullabyMaxVolume;
                } else {
                	userVolumePos = (mSeekBar.getProgress()/mLullabyMaxDegree)+1;
                }
    			remoteControl(mAction, CecString.makeXmlElement("Volume", userVolumePos));
    			// Saved so a later poll can tell when the camera has reached this level, and bar
    			// syncing can resume.
    			volumeTemp = String.valueOf(userVolumePos);
    		}

    		@Override
    		public void onStartTrackingTouch(SeekBar arg0) {
    			Log.i("ModaLog","MusicListActivity mSeekBar, onStartTrackingTouch, progress:"+mSeekBar.getProgress());
                // One repeating drag timer is created per touch; it sends the current level every
                // 100 ms while the finger is down.
                if ( seekBarTimer == null ) {
                    seekBarTimer = new Timer();
                    setTimerTask(MSG_Volume_SeekBar);                    
                }               
    		}

    		@Override
    		public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
    			// Uses fixed values: position 120 maps to the highest level, and any other
    			// non-zero position maps to progress / 24 + 1, so progress 73 gives level 4.
    			if(mSeekBar.getProgress() == 0){
    				volumeTemp = "0";
    			}else if(mSeekBar.getProgress() == 120){
    				volumeTemp = String.valueOf(mLullabyMaxVolume);
    			}else{
    				volumeTemp = String.valueOf(mSeekBar.getProgress()/24 + 1);
    			}
    			Log.i("ModaLog","MusicListActivity mSeekBar, onProgressChanged, progress:" + progress + ", fromUser:" + fromUser + ",volumeTemp:" + volumeTemp);
    		}
        	   	
    	});
        
    }
    
    private final View.OnClickListener clickBackBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			back2SetupAllWithJSONSharedPreference();
		}
    };
    private void back2SetupAllWithResult() {
    	finish();

    }
    private void back2SetupAllWithJSONSharedPreference() {
         }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	// Back leaves the page the same way as the back button, returning RESULT_OK.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent it = new Intent();
			setResult(RESULT_OK, it);
    		finish();
    	} else if (keyCode == KeyEvent.KEYCODE_HOME) {
    		Intent intent = new Intent(Intent.ACTION_MAIN);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.addCategory(Intent.CATEGORY_HOME);
    		startActivity(intent);
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
    
    private void toSetUpActivity(){
    	Intent intent = new Intent();
		intent.setClass(MusicListActivity.this, SetupAllActivity.class);
		startActivity(intent);
    }
    
	/**
	 * ActivityForResult回上個頁面的傳遞資料處理
	 * 
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the two AP profile request codes are handled, and both outcomes are only logged,
    	// with the returned SSID on success.
    	if (requestCode == NEW_AP_PROFILE || requestCode == EDIT_AP_PROFILE) {
    		String stateMsg;
    		
			switch (resultCode) {
			case RESULT_OK:
				stateMsg = (requestCode == NEW_AP_PROFILE) ? "NEW_AP_PROFILE" : "EDIT_AP_PROFILE";
				Log.i("ModaLog", stateMsg + " OK");
				if (data != null) {
					String ssid = data.getStringExtra("SSID");
					Log.i("ModaLog", "ssid: " + ssid);
				}
				break;
			case RESULT_CANCELED:
				stateMsg = (requestCode == NEW_AP_PROFILE) ? "NEW_AP_PROFILE" : "EDIT_AP_PROFILE";
				Log.i("ModaLog", stateMsg + " CANCELED");
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
    	}
	}

    /**
     * Each id starts a task that repeats at once and then posts a message with that id to the
     * handler. Ids 1 and 5 run on timer every second, the lullaby counter runs on
     * lullabyCountTimer every second, and the volume runs on seekBarTimer every 100 ms. Callers
     * must create lullabyCountTimer or seekBarTimer before asking for those ids.
     */
    private void setTimerTask(int sid) {
    	if ( sid == 1) {        	
            timer.schedule(new java.util.TimerTask(){
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;               
                    handler.sendMessage(message);
                }       
            }, 0, 1000);
    	} else if ( sid == 5) {
            timer.schedule(new java.util.TimerTask(){
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 5;               
                    handler.sendMessage(message);
                }       
            }, 0, 1000);
    	} else if ( sid == MSG_LULLABY_TIMER ) {
            lullabyCountTimer.schedule(new java.util.TimerTask(){
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = sid;
                    handler.sendMessage(message);
                }       
            }, 0, 1000);
    	} else if ( sid == MSG_Volume_SeekBar ) {
            seekBarTimer.schedule(new java.util.TimerTask(){
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = sid;
                    handler.sendMessage(message);
                }
            }, 0, 100);    		
    	}
    }

    private void setCameraView() {
        // A Handler created in onResume runs on the main thread, so ticks from the timer threads
        // become status tasks and view updates there.
        handler = new Handler() {   
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int msgId = msg.what;
                switch (msgId) {
                    // Each tick creates a new task; its constructor cancels it when the previous
                    // task has not yet finished.
                    case 1:
                        mGetCameraStatus = new GetCameraStatus(MusicListActivity.this);
                        mGetCameraStatus.execute();
                        break;
                    case 5:
                        mGetCameraStatus4in1 = new GetCameraStatus4in1(MusicListActivity.this);
                        mGetCameraStatus4in1.execute();
                        break;
                    case MSG_LULLABY_TIMER:
                    	if(isFirstEnterLullabyCountTimer) {
                    		isFirstEnterLullabyCountTimer = false;
                    		lullaby_timer = lullabyPlayingTime;
                    		time_TV.setVisibility(View.VISIBLE);
                    	}
                    	// Counts up from the polled playing time to lullabyTime and then cancels
                    	// itself. With a playing time of 10 and a limit of 12, the label shows
                    	// 00:10, 00:11 and 00:12, and the tick that finds 13 stops the timer;
                    	// while lullaby is false the count holds.
                    	if(lullaby_timer <= lullabyTime) {
	                    	if(lullaby) {
		                    	time_TV.setText(timeFormatTransferNoHour(lullaby_timer));
		                        lullaby_timer++;
	                    	}
                    	} else {
		                    if ( lullabyCountTimer != null ) {
		                    	lullabyCountTimer.cancel();
		                    	lullabyCountTimer = null;
		                    }                    		
                    	}
                    	break;
                    case MSG_Volume_SeekBar:
                        // Skipped while the previous volume command is outstanding, so a fast drag
                        // sends only the level that is current when the last command finishes.
                        if ( !isDoingVolumeRemoteControl ) {
			    			checkVolumeflag = false;
                        	isDoingVolumeRemoteControl = true;
                            mAction = Constants.RemoteControlAction.LULLABY;
                            if (mSeekBar.getProgress() == 0) {
                	            userVolumePos = 0;
                            } else  if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                	            userVolumePos = mLullabyMaxVolume;
                            } else {
                            	userVolumePos = (mSeekBar.getProgress()/mLullabyMaxDegree)+1;
                            }
                            remoteControl(mAction, "<Volume>" + userVolumePos + "</Volume>");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Stops every repeating timer and outstanding status task so nothing polls or posts to the
     * handler while the page is hidden; onResume starts polling again.
     */
    protected void onPause() {
        if(timer != null){
            timer.cancel();
        }
        if ( lullabyCountTimer != null ) {
            lullabyCountTimer.cancel();
            lullabyCountTimer = null;
        }
        if ( seekBarTimer != null ) {
            seekBarTimer.cancel();
            seekBarTimer = null;
        }
    	if(mGetCameraStatus != null)
            mGetCameraStatus.cancel(true);
    	if(mGetCameraStatus4in1 != null){
            mGetCameraStatus4in1.cancel(true);
            mGetCameraStatus4in1 = null;
    	}
    	if(mSaveAPModeSettingTask != null) {
    		mSaveAPModeSettingTask.cancel(true);
    	}
        super.onPause();
    }
  
    /**
     * Splits seconds into days, hours, minutes and seconds, pads each to two digits, drops the
     * days and shows hours only when they are non-zero. For example 125 gives 02:05, 3725 gives
     * 01:02:05, and 90000 gives 01:00:00 because the full day is dropped.
     */
    public static String timeFormatTransferNoHour(long unitsec) {
    	String time;
    	long day, hour, minute, second, Sunitsec;
    	int ss = 1;
    	int ii = ss * 60;
    	int hh = ii * 60;
    	int dd = hh * 24;
    	day = unitsec / dd;   //结果是天数
    	Sunitsec = unitsec - day * dd;
    	hour = Sunitsec / hh; //结果是小时
    	Sunitsec = Sunitsec - hour * hh;
    	minute = Sunitsec / ii;   //结果是分数
    	Sunitsec = Sunitsec - minute * ii;
    	second = Sunitsec / ss;
    	final String strHour, strMinute, strSecond;
    	if (hour < 10)
    		strHour = "0" + hour;
    	else
    		strHour = "" + hour;
    	if (minute < 10)
    		strMinute = "0" + minute;
    	else
    		strMinute = "" + minute;
    	if (second < 10)
    		strSecond = "0" + second;
    	else
    		strSecond = "" + second;
    	if (hour == 0) { //不滿1小時時不顯示開頭的00:
    		time = strMinute + ":" + strSecond;
    	} else {
    		time = strHour + ":" + strMinute + ":" + strSecond;
    	}
    	return time;
	}

    protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {
	    public GetCameraStatus(Activity context) {		
	        super(context, false);
	        // A false flag means the previous fetch is still running, so this task is cancelled as
	        // soon as it is built.
	        if(!loadCameraStatu)
	            cancel(true);	
	    }
	    
	    @Override
	    protected CameraStatus doInBackground(Void params) throws ConnectionException,
	            ResponseException, InvalidNetworkException {
	        // Cleared before the request so that further ticks cancel their tasks until
	        // onFinishHandle sets it again.
	        loadCameraStatu = false;
	        mCameraStatus = mCameraService.getCameraStatus(Constants.PAGE.VIEW);
	        return mCameraStatus;            
	    }
	
	    @Override
	    protected boolean handleException(Exception ex) {
	        return super.handleException(ex);
	    
	    }
	    @Override
	    protected void onFinishHandle(){
	        loadCameraStatu = true;
	        super.onFinishHandle();
	    }
	    @Override
	    protected void doOnSuccess(CameraStatus result) {
	    	if ( result != null ) {
		        temperature = result.getTemperature();
		        temperatureMax = result.getTemperatureMax();
		        temperatureMin = result.getTemperatureMin();
		        notification = result.getNotification();
		        // The status must carry these numeric fields as decimal strings; Integer.parseInt
		        // throws NumberFormatException on null or on other text.
		        newfirmwareevent = Integer.parseInt(result.getNewfirmwareEvent());
		        // Each event flag is true only when its value is exactly "1".
		        motionevent = (result.getMotionEvent() != null && result.getMotionEvent().equals("1") )?true:false;
		        audioevent = (result.getAudioEvent() != null && result.getAudioEvent().equals("1") )?true:false;
		        temperatureevent = (result.getTemperatureEvent() != null && result.getTemperatureEvent().equals("1") )?true:false;
		        nightLight = result.getNightLight();
		        song = Integer.parseInt(result.getLullabySong());
		        lullabyTime = Integer.parseInt(result.getLullabyTime());
		        lullabyPlayingTime = Integer.parseInt(result.getLullabyPlayingTime());
		        lullabyPlay = result.getLullabyPlay();
		        // Playing only when the play value is exactly "ON".
		        lullaby = (result.getLullabyPlay() != null && result.getLullabyPlay().equals("ON"))?true:false;
		        repeat  = result.getLullabyMode();
		        // The logged lullabyVolume is the previous poll's value, because it is updated
		        // only below.
		        String statusLog = String.format("temp(%s,%s_%s), nightlight(%s), lullaby(%d_%d_%d_%s_%s), newfwEV(%d), motionEV(%s), audioEV(%s), notification(%s),lullabyVolume(%d)",
		                temperature,
		                temperatureMax, temperatureMin,
		                nightLight,
		                song,
		                lullabyTime,
		                lullabyPlayingTime,
		                Boolean.toString(lullaby),
		                repeat,
		                newfirmwareevent,
		                Boolean.toString(motionevent),
		                Boolean.toString(audioevent),
		                notification,
		                lullabyVolume);
		        
		        Log.i("ModaLog", statusLog);
		        
			    	// Without a volume field, the last known level is kept.
			    	if (result.getLullabyVolume() != null) {
			    		lullabyVolume = Integer.parseInt(result.getLullabyVolume());
			    	}
			    	// The bar follows the camera only while checkVolumeflag is set. After a drag,
			    	// syncing resumes once a poll reports the level the user chose, and the poll
			    	// after that moves the bar.
			    	if ( checkVolumeflag ) {
			    		checkVolumeflag = false;
		    			// Turns a camera level back into a bar position: level 2 with 24 steps per
		    			// level gives progress 25.
		    			mSeekBar.setProgress((lullabyVolume > 0 && lullabyVolume < mLullabyMaxVolume) ? (lullabyVolume - 1) * mLullabyMaxDegree + 1 : lullabyVolume * mLullabyMaxDegree);
		    			Log.i("ModaLog", "MusicListActivity lullabyVolume=" + lullabyVolume + " mSeekBar.getProgress():"+mSeekBar.getProgress());
			    	} else if(volumeTemp != null && volumeTemp.equals(String.valueOf(lullabyVolume))){
			    		checkVolumeflag = true;
			    	}
			    
			    	// The first poll seeds the user choices from the camera so that both start out
			    	// equal.
			    	if (userSongIndex == -1) {
			    		userSongIndex = song - 1;
			    		userPlay = lullaby;
			    		if (repeat.equals("RANDOM"))
			    			userRepeatIndex = 0;
			    		else if (repeat.equals("ALL"))
			    			userRepeatIndex = 1;
			    		else if (repeat.equals("ONE"))
			    			userRepeatIndex = 2;
			    	}
			    	// A disagreement is tolerated for six consecutive polls, and each of those
			    	// returns before the view updates below, so the screen keeps the user's choice
			    	// while the camera applies it. On the seventh poll the counter resets and the
			    	// camera's values replace the user's; any agreeing poll resets the counter.
			    	if (userSongIndex != song - 1 
			    			|| userPlay != lullaby 
			    			|| (repeat.equals("RANDOM") && userRepeatIndex != 0)
			    			|| (repeat.equals("ALL") && userRepeatIndex != 1)
			    			|| (repeat.equals("ONE") && userRepeatIndex != 2)) {
			    		Log.d("ModaLog", "uSongIdx:"+userSongIndex+", song-1:"+(song - 1)
			    				+", uPlay:"+userPlay+", lullaby:"+lullaby
			    				+", uRepeatIdx:"+userRepeatIndex+", repeat:"+repeat
			    				+", userLullabyCnt:"+userLullabyCnt);
			    		userLullabyCnt++;
			    		if (userLullabyCnt <= 6)
			    			return;
			    		userLullabyCnt = 0;
			    		userSongIndex = song - 1;
			    		userPlay = lullaby;
			    		if (repeat.equals("RANDOM"))
			    			userRepeatIndex = 0;
			    		else if (repeat.equals("ALL"))
			    			userRepeatIndex = 1;
			    		else if (repeat.equals("ONE"))
			    			userRepeatIndex = 2;
			    	} else {
			    		userLullabyCnt = 0;
			    	}
			    
		    		// A new song drops the playing-time counter, which is recreated below from the
		    		// fresh playing time.
		    		if (oldSong != song) {
		    		    oldSong = song;
		                
		                if ( lullabyCountTimer != null ) {
		                	lullabyCountTimer.cancel();
		                	lullabyCountTimer = null;
		                }
		    		}
			            
			    	if ( lullabyPlay != null ) {
				    	if ( lullabyPlay.equals("ON") ) {        	
			                // Started only when some playing time is reported and no counter is
			                // running, so repeated polls do not stack timers.
			                if ( lullabyPlayingTime > 0 && lullabyCountTimer == null ) {
			                    lullabyCountTimer = new Timer();
			                    isFirstEnterLullabyCountTimer = true;
			                    setTimerTask(MSG_LULLABY_TIMER);			                    
			                }
				    	} else {
				    		if ( lullabyCountTimer != null ) {
			                	lullabyCountTimer.cancel();
			                	lullabyCountTimer = null;
				    		}
				    	}
			    	}
			    	
			    	// Camera songs are numbered from 1, so song - 1 is the list position; a song
			    	// outside 1 to the list size makes mMusicList.get throw.
			    	songIndex = song - 1;
			    	mMusicAdapter.setSelectIndex(songIndex);
			    	mMusicAdapter.notifyDataSetChanged();
			    	String strSong = mMusicList.get(songIndex);
			        song_TV.setText(strSong);
			        play_btn.setChecked(lullaby);
			        play_btn.setBackgroundResource(lullaby?R.drawable.btn_bg_music_stop:R.drawable.btn_bg_music_play);

			    	// Same mapping as mRepeatCommands. repeatIndex is synced here so the next
			    	// press of the repeat button advances from the camera's mode.
			    	if (repeat.equals("RANDOM")) {    	
                        repeatIndex = 0;
                        repeat_IV.setImageResource(R.drawable.ico_song_random);
                        repeat_btn.setBackgroundResource(R.drawable.btn_bg_music_repeat);
			        } else if (repeat.equals("ALL")) {
                        repeatIndex = 1;
                        repeat_IV.setImageResource(R.drawable.ico_song_repeat_all);
                        repeat_btn.setBackgroundResource(R.drawable.btn_bg_music_repeat_single);
			        } else if (repeat.equals("ONE")) {
						repeatIndex = 2;
						repeat_IV.setImageResource(R.drawable.ico_song_repeat_single);
						repeat_btn.setBackgroundResource(R.drawable.btn_bg_music_random);
			        }
	    	}
	    }
	}

	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

        public GetCameraStatus4in1(Activity context) {		
            super(context, false);
            Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1?" True":" False"));
            if(!loadCameraStatu4in1) {
                cancel(true);	
            }
        }

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
            
			loadCameraStatu4in1 = false;
			
            // Queries each listed camera in turn; each result overwrites mCameraStatus, so the
            // task returns the last camera's status.
            for(int i=0; i<mCameraList.size(); ++i) {
                String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
                String port = mSmartphoneApplication.getCamera4in1(i).getPort();
                String session = mSmartphoneApplication.getSessionKey4in1(i);
                mCameraStatus = mCameraService.getCameraStatus4in1(ip, port, session, Constants.PAGE.SETUP);
            }
            return mCameraStatus;            
		}
        
        @Override
        protected void getErrorCode(String errorCode) {
            	Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
            	super.getErrorCode(errorCode);
        }

        @Override
        protected boolean handleException(Exception ex) {
        	Log.i("ModaLog", "CameraStatus4in1.handleException, ex: "+ex);
        	// The first three connection failures (count 0, 1 and 2) re-enable polling and return
        	// false without the base handling. From the fourth on, and for any other exception,
        	// the base class handles it.
        	if (ex instanceof ConnectionException) {
        		ConnectionException ce = ((ConnectionException) ex);
        		Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());
        		if (cntGetCameraStatusFail < 3) {
        			loadCameraStatu4in1 = true;
        			cntGetCameraStatusFail++;
        			return false;
        		}
        	} else {
        		Log.i("ModaLog", "CameraStatus4in1.handleException, else");
        	}
            return super.handleException(ex);
        }
        @Override
        protected void onFinishHandle(){
        	Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
            loadCameraStatu4in1 = true;
            super.onFinishHandle();
        }
        @Override
        protected void doOnSuccess(CameraStatus result) {
        	// Success only re-enables polling; this task does not apply the status to the views.
        	loadCameraStatu4in1 = true;
        }
        
    }
	
	/**
	 * Sends a CameraSetup XML fragment through the general setup call. On an OK result the
	 * playing-time counter is dropped, so the next poll restarts it from the camera's new playing
	 * time.
	 */
	private void callSetCameraSetup(final String strXML) {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
	                if ( lullabyCountTimer != null ) {
	                	lullabyCountTimer.cancel();
	                	lullabyCountTimer = null;
	                }					
				}
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	}
    /**
     * Logs the clicked position and marks the page as modified.
     */
    class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView parent, View view, int position,
                long id) {
            Log.i("ModaLog", "View id: " + Integer.toString(view.getId())
                    + ", arg2: " + Integer.toString(position) + ", arg3: "
                    + Long.toString(id));
            if (position == 0) {
                System.out.println("0");
            } else {
                System.out.println("1");
            }
            bAnyModified = true;
        }
    }
    /**
     * Sends one LULLABY command with an XML parameter and keeps the task in mCameraremote so that
     * the play button and the song picker can cancel it. A success drops the playing-time counter
     * so the next poll restarts it.
     */
    private void remoteControl(final Constants.RemoteControlAction action,final String parameter){
        mCameraremote = new SmartPhoneAsyncTask<Void,Void,RemoteControlResponse>(this, true) {
            
            @Override
            protected RemoteControlResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                mRemoteControlResponse = mCameraService.remoteControl(action, parameter);
                return mRemoteControlResponse;
            }
    
            @Override
            protected void getErrorCode(String errorCode) {
                super.getErrorCode(errorCode);
                
            }
            @Override
            protected boolean handleException(Exception ex) {
            	// Both failure and success clear this flag, letting the drag timer send its next
            	// level.
            	isDoingVolumeRemoteControl = false;
                return super.handleException(ex);
            }
            @Override
            protected void doOnSuccess(RemoteControlResponse result) {
		    	isDoingVolumeRemoteControl = false;
                // Dropping the counter lets the next poll restart it from the playing time the
                // camera reports after the change.
                if ( lullabyCountTimer != null ) {
                	lullabyCountTimer.cancel();
                	lullabyCountTimer = null;
                }
            }
        };
    	mCameraremote.execute();
    }
    public void toMusicListHandle(int pos) {
        // The counter is stopped at once, because the time it shows belongs to the previously
        // playing song.
        if ( lullabyCountTimer != null ) {
        	lullabyCountTimer.cancel();
        	lullabyCountTimer = null;
        }
        
	    userSongIndex = pos;
	    // Picking a song always selects Repeat Single, matching the Mode ONE or LULLABY_MODE ONE
	    // sent below.
	    userRepeatIndex = 2;

    	mMusicAdapter.setSelectIndex(pos);
    	mMusicAdapter.notifyDataSetChanged();
    	String song = mMusicList.get(pos);
    	songIndex = pos;
        song_TV.setText(song);
        // Update camera
        if (!play_btn.isChecked() ) {
        	// Playback is off, so a single remote-control call turns it on with song pos + 1 and
        	// mode ONE; position 1, for example, sends song 2, Canon.
        	if(mCameraremote != null)
        		mCameraremote.cancel(true);
        	userPlay = true;     
    		mAction = Constants.RemoteControlAction.LULLABY;
    		remoteControl(mAction, CecString.makeXmlElement("Setting", "ON") + CecString.makeXmlElement("Song", pos+1) + CecString.makeXmlElement("Mode", "ONE"));

            play_btn.setBackgroundResource(R.drawable.btn_bg_music_stop);
            play_IV.setImageResource(R.drawable.ico_music_play);
        } else {
            // Already playing, so only the song and mode change, through the setup call and
            // without touching the play state.
            String strXML = "<CameraSetup>" + CecString.makeXmlElement("LULLABY_SONG", pos+1) + CecString.makeXmlElement("LULLABY_MODE", "ONE") + "</CameraSetup>";
        	callSetCameraSetup(strXML);
        }

    }
}
