package com.GalsaRio.smartphone.activity.setup;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.SmartphoneActivity;
import com.Jalvotro.smartphone.item.ItemButton;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import java.util.Locale;
import java.util.Timer;

public class SetupAllActivity extends SmartphoneActivity {

	/**
	 * Spinner positions map to these strings, so index i holds the value 10 + i, matching the
	 * 10..40 range of MIN_TEMPERATURE and MAX_TEMPERATURE.
	 */
	private final static String[] mNumberStrings = {
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30", "31", "32", "33", "34", "35", "36", "37", "38", "39",
			"40" };
	private RatingBar audio_bar, motion_bar;
	private EditText camera_name_et, password_et, comfirm_password_et, et_email;
	CameraGeneralSetting cameraSetting;
	private  FlirGeneralSetting flircameraSetting;
	private Spinner spinMax, spinMin;
	private Button btnMax, btnMin;
	private ToggleButton audio_detection_btn, motion_detection_btn,temp_alert_btn,temp_usingDegreeC_btn, night_vision_btn_auto_off;
	
	/**
	 * Alert limits are always checked in Celsius, even while the dialog shows Fahrenheit.
	 */
	private int MAX_TEMPERATURE = 40;
	private int MIN_TEMPERATURE = 10;	
	/**
	 * Kept as strings in the unit given by bDegreeC; Integer.valueOf throws NumberFormatException
	 * if they are not whole numbers.
	 */
	private String curTemperMax, curTemperMin;
	/**
	 * The dialog's working value, in the unit given by bDegreeC_temp.
	 */
	private int tempTemper = 0;
	/**
	 * bDegreeC is the committed display unit; bDegreeC_temp is the dialog's unit, copied back only
	 * on OK, so Cancel drops a unit change.
	 */
	private boolean bDegreeC, bDegreeC_temp;
	private SmartphoneApplication mSmartphoneApplication;
	private Dialog dialog;	
	ItemButton tempUpBtn, tempDownBtn;
	TextView tempTxt;
	Button degreeCBtn, degreeFBtn;
	TextView degreeTxt;
	Button cancelBtn, okBtn;
	
	private boolean isDownLongClick = false;
	private boolean isUpLongClick = false;
	private Timer longTimer;
    private int longType;
    
    /**
     * Pushes the camera's settings into the toggles and the application. Any value other than "ON"
     * is treated as off and written back as "OFF".
     */
    void setJalvotroCareSetupUISetting(){
        boolean baudiodetection =  flircameraSetting.getFlirGeneralSetting().getAudiodetectionEnable().equals("ON")? true : false;
        boolean bmotiondetection = flircameraSetting.getFlirGeneralSetting().getMotiondetectionEnable().equals("ON")? true : false;


        boolean btempalert = flircameraSetting.getFlirGeneralSetting().getTemp_alertEnable().equals("ON")? true : false;

        Log.i("ModaLog", "debuglog: SetupAllActivity ===setJalvotroCareSetupUISetting ===");

		// Only "AUTO" and "OFF" are handled; any other value leaves the toggle and the stored IR
		// status unchanged.
		if (cameraSetting.getCameraGeneralSetting().getIr_led().equals("AUTO")){
			night_vision_btn_auto_off.setChecked(true);
			mSmartphoneApplication.setIrLedStatus("AUTO");
		}else if(cameraSetting.getCameraGeneralSetting().getIr_led().equals("OFF")){
			night_vision_btn_auto_off.setChecked(false);
			mSmartphoneApplication.setIrLedStatus("OFF");
		}
        audio_detection_btn.setChecked(baudiodetection);
        if (baudiodetection){
            flircameraSetting.getFlirGeneralSetting().setAudiodetectionEnable("ON");
            mSmartphoneApplication.setAudioDetection(true);
        }else{
            flircameraSetting.getFlirGeneralSetting().setAudiodetectionEnable("OFF");
            mSmartphoneApplication.setAudioDetection(false);
        }
        
        motion_detection_btn.setChecked(bmotiondetection);
        if (bmotiondetection){
            flircameraSetting.getFlirGeneralSetting().setMotiondetectionEnable("ON");
            mSmartphoneApplication.setMotionDectorType(true);
        }else{
            flircameraSetting.getFlirGeneralSetting().setMotiondetectionEnable("OFF");
            mSmartphoneApplication.setMotionDectorType(false);
        }

        temp_alert_btn.setChecked(btempalert);
        temp_usingDegreeC_btn.setChecked(mSmartphoneApplication.getIsCameraUsingDegreeC());
        if (btempalert){
            flircameraSetting.getFlirGeneralSetting().setTemp_alertEnable("ON");
            mSmartphoneApplication.setTempAlert(true);
        }else{
            flircameraSetting.getFlirGeneralSetting().setTemp_alertEnable("OFF");
            mSmartphoneApplication.setTempAlert(false);
        }
        // An empty string skips this block and keeps the previous curTemperMax. The spinner moves
        // only on an exact match with mNumberStrings.
        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMax().equals("")){


            for (int i = 0; i < mNumberStrings.length; i++) {
                if (flircameraSetting.getFlirGeneralSetting().getTemp_alertMax().equals(mNumberStrings[i]))
                    spinMax.setSelection(i);
            }
			curTemperMax = flircameraSetting.getFlirGeneralSetting().getTemp_alertMax();
			if (bDegreeC) {
				btnMax.setText(curTemperMax + getResources().getString(R.string.degree_celsius));
				mSmartphoneApplication.setTempAlertMax(curTemperMax);
			} else {
				// The camera reports Celsius, so the value is converted before it is shown and
				// stored in Fahrenheit.
				curTemperMax = temperC2F(curTemperMax);
				btnMax.setText(curTemperMax + getResources().getString(R.string.degree_fahrenheit));
				mSmartphoneApplication.setTempAlertMaxF(curTemperMax);
			}

        }
        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMin().equals("")){

            for (int i = 0; i < mNumberStrings.length; i++) {
                if (flircameraSetting.getFlirGeneralSetting().getTemp_alertMin().equals(mNumberStrings[i]))
                    spinMin.setSelection(i);
            }
			curTemperMin = flircameraSetting.getFlirGeneralSetting().getTemp_alertMin();
			if (bDegreeC) {
				btnMin.setText(curTemperMin + getResources().getString(R.string.degree_celsius));
				mSmartphoneApplication.setTempAlertMin(curTemperMin);
			} else {
				curTemperMin = temperC2F(curTemperMin);
				btnMin.setText(curTemperMin + getResources().getString(R.string.degree_fahrenheit));
				mSmartphoneApplication.setTempAlertMinF(curTemperMin);
			}

        }
        if(!flircameraSetting.getFlirGeneralSetting().getAudiosensitivity().equals("")){
            // Throws NumberFormatException if the value is not a whole number.
            int audiosennum = Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getAudiosensitivity());
            audio_bar.setRating(audiosennum);
            mSmartphoneApplication.setAudioDetectionSensitivity(audiosennum);
        }

        if(!flircameraSetting.getFlirGeneralSetting().getMotionsensitivity().equals("")){
            int motionsennum = Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getMotionsensitivity());
            motion_bar.setRating(motionsennum);
            mSmartphoneApplication.setMotionDetectionSensitivity(motionsennum);
        }


        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMax().equals("")){
            Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getTemp_alertMax());
        }
        if(!flircameraSetting.getFlirGeneralSetting().getTemp_alertMin().equals("")){
            Integer.parseInt(flircameraSetting.getFlirGeneralSetting().getTemp_alertMin());
        }

    }

    /**
     * Integer arithmetic truncates. 25 C gives 25 * 9 / 5 + 32 = 77 F, but 23 C gives 73 F, and 73
     * F gives back 22 C, so repeated unit switches can drift.
     */
    String temperC2F(String degreeC) {
    	
    	return String.valueOf(temperC2F(Integer.valueOf(degreeC)));
    }
    
    String temperF2C(String degreeF) {    	
    	return String.valueOf( (Integer.valueOf(degreeF) - 32) * 5/9 );
    }
    
    int temperC2F(int degreeC) {
    	// Multiplying before dividing keeps precision; 9/5 alone would evaluate to 1.
    	return ( (degreeC * 9/5) + 32);
    }
    
    int temperF2C(int degreeF) {
    	return ( (degreeF - 32) * 5/9);
    }
	/**
	 * Opens the up/down picker for the max (bMax) or min threshold. Nothing is committed until OK.
	 */
	private void handleTemperatureSelection(final boolean bMax)
    {
    	Locale.getDefault().getLanguage();
    	dialog = new Dialog(this);		
		Window dialogWindow = dialog.getWindow();
		// The attributes are read here and applied after setContentView, giving a window 240dp
		// wide moved 20dp down.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();		
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_temperature_dialog);
		lp.width = (int)DataUtil.dip2px(this, 240);
		lp.y = (int)DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
	
		tempUpBtn = (ItemButton) dialog.findViewById(R.id.TempUpBtn);
		tempDownBtn = (ItemButton) dialog.findViewById(R.id.TempDownBtn);
		tempTxt = (TextView) dialog.findViewById(R.id.TempTxt);
		degreeCBtn = (Button) dialog.findViewById(R.id.DegreeCBtn);
		degreeFBtn = (Button) dialog.findViewById(R.id.DegreeFBtn);		
		degreeTxt = (TextView) dialog.findViewById(R.id.DegreeTxt);
		
		cancelBtn = (Button) dialog.findViewById(R.id.item_cancel);
		okBtn = (Button) dialog.findViewById(R.id.item_ok);
		
		//initial value
		
		tempTemper = bMax ? Integer.valueOf(curTemperMax) : Integer.valueOf(curTemperMin);
		tempTxt.setText("" + tempTemper);
		bDegreeC_temp = bDegreeC;
		if (bDegreeC_temp) {
			degreeTxt.setText(getResources().getString(R.string.degree_celsius));
		} 
		else {
			degreeTxt.setText(getResources().getString(R.string.degree_fahrenheit));
		}
		
		//up
		tempUpBtn.setOnClickListener(new View.OnClickListener() 
		{                        
            public void onClick(View v) {
            	isUpLongClick = false;
            	// In Fahrenheit the value is converted to Celsius first. 103 F counts as 39 C, so
            	// one more step is allowed, up to 104 F.
            	if(MAX_TEMPERATURE> (bDegreeC_temp?  tempTemper : temperF2C(tempTemper))) 
            	{
            		tempTemper ++;
            		tempTxt.setText("" + tempTemper);	
            	}           					                   
            }		
        });
		//up longclick
		tempUpBtn.setOnLongClickListener(new View.OnLongClickListener() 
		{
			public boolean onLongClick(View v) 
			{
				isUpLongClick = true;
					if(MAX_TEMPERATURE>(bDegreeC_temp?  tempTemper : temperF2C(tempTemper)))
					{					
						// A new Timer is made for each long press. longType sets the step
						// direction, +1 up and -1 down.
						longTimer = new Timer();					
						longType = 1;
						setTimerTask(3, 200);
					}
				return true;
				
			}
		});
		tempUpBtn.setRealseListener(new ItemButton.OnRealseListener() {
			
			public void onRealseListener() 
			{
				// The flag is cleared by a plain click, so releasing after a short tap never
				// cancels the timer.
				if(isUpLongClick && longTimer != null)
				{
					longTimer.cancel();
				}
			}
		});
		
		//down
		tempDownBtn.setOnClickListener(new View.OnClickListener() 
		{                        
            public void onClick(View v) 
            {
            	isDownLongClick  = false;
            	if (MIN_TEMPERATURE<(bDegreeC_temp?  tempTemper : temperF2C(tempTemper))) 
            	{
            		tempTemper --;
            		tempTxt.setText("" + tempTemper);		
            	}            					              
            }		
        });
		//down longclick
		tempDownBtn.setOnLongClickListener(new View.OnLongClickListener() 
		{			
			public boolean onLongClick(View v) 
			{
				isDownLongClick = true;
					if (MIN_TEMPERATURE<(bDegreeC_temp?  tempTemper : temperF2C(tempTemper)))
					{					
						longTimer = new Timer();					
						longType = -1;
						setTimerTask(3, 200);
					}
				
				return true;
					
			}
		});			
		tempDownBtn.setRealseListener(new ItemButton.OnRealseListener() 
		{
			
			public void onRealseListener() 
			{
				if(isDownLongClick && longTimer != null)
				{
					longTimer.cancel();
				}
			}
		});			
		
		degreeCBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				// Both unit buttons toggle: pressing C while Celsius is showing switches to
				// Fahrenheit.
				if(!bDegreeC_temp)
				{
					tempTemper = (int)temperF2C(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_celsius));
					bDegreeC_temp = true;
					
				} 
				else 
				{
					tempTemper = (int)temperC2F(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_fahrenheit));				
					bDegreeC_temp = false;
				}
														
			}
		});
		degreeFBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				if(bDegreeC_temp)
				{
					tempTemper = (int)temperC2F(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_fahrenheit));
					bDegreeC_temp = false;
					
				}
				else
				{
					tempTemper = (int)temperF2C(tempTemper);
					tempTxt.setText("" + tempTemper);
					degreeTxt.setText(getResources().getString(R.string.degree_celsius));				
					bDegreeC_temp = true;
				}
														
			}
		});	
		
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				dialog.dismiss();							
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() 
		{					
			public void onClick(View v) 
			{	
				if(bMax)
				{
					curTemperMax = tempTemper+"";
				}
				else
				{
					curTemperMin = tempTemper+"";
				}
				// unit changed: convert the other threshold to the new unit
				if(bDegreeC != bDegreeC_temp)
				{
					bDegreeC = bDegreeC_temp;
					if(bMax)
						curTemperMin = bDegreeC?  temperF2C(curTemperMin) : temperC2F(curTemperMin);
					else
						curTemperMax = bDegreeC?  temperF2C(curTemperMax) : temperC2F(curTemperMax);
					// The unit choice is saved only when it actually changed.
					mSmartphoneApplication.saveIsCameraUsingDegreeC(bDegreeC_temp);
				}
				// The threshold that was not edited gives way. Setting max to 15 while min is 20
				// sets min to 15 as well.
				if(Integer.valueOf(curTemperMax) < Integer.valueOf(curTemperMin))
				{
					if(bMax) {
						curTemperMin = curTemperMax;
					} else {
						curTemperMax = curTemperMin;
					}
				}
				
				if(bDegreeC) 
				{
					btnMax.setText(curTemperMax + getResources().getString(R.string.degree_celsius));
					btnMin.setText(curTemperMin + getResources().getString(R.string.degree_celsius));
				} 
				else
				{
					btnMax.setText(curTemperMax + getResources().getString(R.string.degree_fahrenheit));
					btnMin.setText(curTemperMin + getResources().getString(R.string.degree_fahrenheit));
				}
				dialog.dismiss();
			}
		});
		
			
    }
    
	/**
	 * Walks the view tree and sets the asset font on every TextView leaf. Any exception, such as a
	 * missing asset, is swallowed and leaves the current font.
	 */
	private void overrideFonts(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(
						context.getAssets(), "fonts/Futura.otf"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears focus from the four edit fields.
	 */
	void setSetupTextViewFocusDisable() {
		camera_name_et.clearFocus();
		password_et.clearFocus();
		comfirm_password_et.clearFocus();
		et_email.clearFocus();
	}

}
