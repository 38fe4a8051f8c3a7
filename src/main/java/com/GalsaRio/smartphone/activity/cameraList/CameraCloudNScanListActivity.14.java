package com.GalsaRio.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Adapter.CameraAdapter;
import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CameraAP;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.MyToast;
import com.Jalvotro.smartphone.util.SmartPhoneAsyncTask;
import com.chicony.jalvotro.libraries.CameraComm;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import java.util.Locale;

public class CameraCloudNScanListActivity extends Activity implements CameraComm.CameraCommEventListener , CameraComm.MessageLoggerListener {

    private SmartPhoneAsyncTask<Void, Void, Object> mSetAndSaveCameraPasswordTask;
    private BaseResponse mBaseResponse;
    private LinearLayout list_finder_bg_LL;

    private SmartphoneApplication mSmartphoneApplication;
    private CameraService mCameraService;

    private boolean bFirstGetDialogLocation = false;

    private int mDialogY_Pos;
    private int bottomOfDirectBtnPos;
    private float density;
    private static int statusBarHeight;

    private boolean bGotoCloudPreview = false;

    private Camera mCamer;
    private CameraAP mCameraAP;
    private Dialog dialog;
    private CameraAdapter mCameraAdapter;

    private InputMethodManager imm;

    /**
     * Static and public, so the last entered password is shared by every instance of this
     * activity.
     */
    public static String Global_password = "";

    private int DEFAULT_LANGUAGE_IDX = 5;   //English

    private void showAddNewPassWord4WifiLoginDialog(){
        Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog mCamer:"+mCamer);
        // If the selected camera has the same IP as the application's current camera, the password
        // dialog is skipped and preview opens directly. mCamer must be set before this call.
        if (mSmartphoneApplication.getCamera() != null
                && mSmartphoneApplication.getCamera().getIp().equals(mCamer.getIp())) {
            mCameraService.clearCameraList();
            toPreviewHandle();
        } else {
            dialog = new Dialog(this);
            final Window dialogWindow = dialog.getWindow();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.item_new_password_dialog_addchecked);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final CheckedTextView checktextView = (CheckedTextView) dialog.findViewById(R.id.item_addnew_login_dialog_Check);

            ViewTreeObserver vto =  dialogWindow.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the resize and reposition below run
                    // once per dialog and setAttributes cannot retrigger it.
                    dialogWindow.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The dialog position is captured only on the first layout of the first
                    // dialog; later dialogs reuse that value because the flag is never cleared
                    // here.
                    if(!bFirstGetDialogLocation){
                        int[] locations = new int[2];
                        dialogWindow.getDecorView().getLocationOnScreen(locations);

                        int x = locations[0];
                        int y = locations[1];

                        mDialogY_Pos = y;
                        bFirstGetDialogLocation = true;
                    }
                    Log.d("ModaLog", "dialog observer getHomePageTopItemHeight():"+getHomePageTopItemHeight()+", mDialogY_Pos:"+mDialogY_Pos);

                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // center the dialog
                    int dialogGravity = Gravity.CENTER;
                    dialogWindow.setGravity(dialogGravity);

                    lp.width = (int) DataUtil.dip2px(CameraCloudNScanListActivity.this, 260);
                    // With CENTER gravity lp.y shifts the dialog from the screen center, so the
                    // dialog's top lands near the bottom of the direct button. For example, a
                    // button bottom of 300, a first dialog top of 400 and a status bar of 60 give
                    // y = -40.
                    lp.y = getHomePageTopItemHeight() - mDialogY_Pos + statusBarHeight;

                    dialogWindow.setAttributes(lp);

                    Log.d("ModaLog", "dialog observer statusBarHeight:"+statusBarHeight+", lp.y:"+lp.y);
                }
            });

            dialog.setCancelable(false);
            dialog.show();

            TextView mtitle = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
            mtitle.setText(mCamer.getName());

            Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
            Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

            //ConfirmLoginPassword
            final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_dialog_new_password);
            final EditText confirm_input_et = (EditText) dialog.findViewById(R.id.item_dialog_confirm);


            checktextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((CheckedTextView) v).toggle();
                    ((CheckedTextView) v).isChecked();
                    // The stored setting follows the box state after the toggle.
                    mSmartphoneApplication.setRememberPassSetting(((CheckedTextView) v).isChecked());
                    Log.d("ModaLog", "CameraCloudNScanListActivity show_NewPassWord4WifiLoginDialog isChecked:"+((CheckedTextView) v).isChecked());
                }
            });

            password_input_et.setTypeface(Typeface.SERIF);
            confirm_input_et.setTypeface(Typeface.SERIF);

            password_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Either field gaining focus forces the soft keyboard to stay visible.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            confirm_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Index -1 clears the list selection before the refresh, and the
                    // remember-password choice is reset.
                    mCameraAdapter.setSelectIndex(-1);
                    mCameraAdapter.notifyDataSetChanged();
                    DoRefreshCloudOrRescanDirect();
                    mSmartphoneApplication.setRememberPassSetting(false);
                }
            });
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Global_password is assigned before validation, so it holds the last entry
                    // even when that entry is rejected.
                    Global_password = password_input_et.getText().toString().trim();
                    String confirm = confirm_input_et.getText().toString().trim();
                    imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),0);

                    Log.d("ModaLog", "CameraCloudNScanListActivity showAddNewPassWord4WifiLoginDialog password entered");
                    // Trimmed passwords of 8 to 32 characters pass; the empty branch means
                    // accepted. Any other length shows a message and opens a fresh dialog, since
                    // this one is already dismissed.
                    if(Global_password.length()>=8 && Global_password.toString().length()<=32){
                    } else {
                        Toast.makeText(CameraCloudNScanListActivity.this,
                                getString(R.string.ID_PasswordLength8to63),
                                Toast.LENGTH_LONG).show();
                        showAddNewPassWord4WifiLoginDialog();
                        return;
                    }

                    //check password Confirmed or Decline
                    if(!Global_password.equals(confirm)){
                        MyToast.makeText(getApplicationContext(),
                                getString(R.string.ID_InconsistentPassword),
                                Toast.LENGTH_LONG).show();
                        showAddNewPassWord4WifiLoginDialog();
                        return;
                    }


                    connectCameraAP(mCameraAP.getSSID());
                    // 60 * 1000 ms is one minute.
                    setTimerTask(2, 60 * 1000);
                    String sDes = String.format(getString(R.string.ID_ConnectingTo), mCameraAP.getSSID());
                    MyToast.makeText(CameraCloudNScanListActivity.this, sDes, Toast.LENGTH_SHORT).show();

                }
            });

            // Back is consumed and the dialog is not cancelable, so it closes only through Cancel
            // or OK.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

        }
    }

    /**
     * Sends the ID and password to the camera. Application state and preferences change only when
     * the status is "OK", and the dialog is cancelled on both success and exception.
     */
    public void goSetAndSaveCameraPassword(final Camera camera, final Dialog dialog, final String password) {
        mSetAndSaveCameraPasswordTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, false, false) {
            @Override
            protected Object doInBackground(Void params) throws ConnectionException,ResponseException, InvalidNetworkException{
                String strXML = "<IDPassword>" + CecString.makeXmlElement("ID", mSmartphoneApplication.getCameraID()) + CecString.makeXmlElement("Password", password) +
                        "</IDPassword>";

                Log.i("ModaLog", "debuglog: CameraCloudNScanListActivity goSetAndSaveCameraPassword");

                mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
                if (mBaseResponse.getResultStatus().equals("OK")) {
                    mSmartphoneApplication.setParentCameraPassword(password);
                    mSmartphoneApplication.setCamera(camera);
                    mSmartphoneApplication.setCameraPassword(password);

                    // The remember flag is stored as the text "true" or "false".
                    SaveCloudCameraToSharedPreference(mSmartphoneApplication.getCameraID(), camera.getName(), password, String.valueOf(mSmartphoneApplication.getRememberPassSetting()));
                }
                return mBaseResponse;
            }

            @Override
            protected boolean handleException(Exception ex) {
                dialog.cancel();
                return super.handleException(ex);
            }

            @Override
            protected void doOnSuccess(Object result) {
                dialog.cancel();
                if (((BaseResponse) result).getResultStatus().equals("OK")) {
                    mSmartphoneApplication.setFirstSetPasswordFalg(true);
                    String cameraName = camera.getName();
                    // Passes an empty password under this camera's name after the real one was
                    // stored above.
                    mSmartphoneApplication.saveCameraPassword("", cameraName);
                    mCameraService.clearCameraList();

                    if (bGotoCloudPreview) {
                        // The flag is cleared before navigating, so the next success goes to
                        // normal preview unless it is set again.
                        bGotoCloudPreview = false;
                        toPreviewATCCloudHandle();

                    } else {
                        toPreviewHandle();
                    }

                }

            }
        };

        mSetAndSaveCameraPasswordTask.execute();
    }

    /**
     * Height is the count times (divider + item height). For example, 3 items of 120 px with 2 px
     * dividers give 366. The list and its background layout get the same height so they stay
     * aligned. With no adapter, nothing changes. The count comes from the argument, not from the
     * adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, int itemHeight, int mtotalItemCount) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        Log.d("ModaLog", "CameraCloudNScanListActivity setListViewHeightBasedOnChildren" +
                "itemHeight:"+itemHeight+", mtotalItemCount:"+mtotalItemCount);
        if (listAdapter != null) {
            int totalItemCount = mtotalItemCount;

            for (int i = 0; i < totalItemCount; i++) {
                totalHeight += (listView.getDividerHeight() + itemHeight);
            }

            ViewGroup.LayoutParams llparams = list_finder_bg_LL.getLayoutParams();
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            params.height = totalHeight;
            llparams.height = totalHeight;

            Log.d("ModaLog", "CameraCloudNScanListActivity setListViewHeightBasedOnChildren totalHeight:"+totalHeight+", listView.getDividerHeight():"+listView.getDividerHeight());

            listView.setLayoutParams(params);

            list_finder_bg_LL.setLayoutParams(llparams);
        }
    }

    private int getListViewUnitItemHeight(ListView list){

        ListAdapter mAdapter = list.getAdapter();
        int listviewHeight = 0;

        // Refreshes density before it is used below.
        getScreenSizeandDensity();

        // UNSPECIFIED lets the list report its natural height regardless of its parent.
        list.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        listviewHeight = list.getMeasuredHeight()*1;
        listviewHeight += list.getDividerHeight()*1;

        // Density is cast to int before multiplying, so 102 px at density 2.75 gives 204, not 280.
        listviewHeight = (int)density * listviewHeight;

        Log.d("ModaLog", "CameraCloudNScanListActivity getListViewHeight list.getMeasuredHeight():"+list.getMeasuredHeight()
                +",listviewHeight:"+listviewHeight+",density:"+density+", list.getDividerHeight():"+list.getDividerHeight()
                +",list.getPaddingTop:"+list.getPaddingTop()+",list.getPaddingBottom():"+list.getPaddingBottom());

        return listviewHeight;
    }

    private int getHomePageBottomItemHeight(){
        // Both drawables must be bitmaps or the casts throw. The result is the sum of their bitmap
        // heights in pixels.
        BitmapDrawable  bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.ico_refresh);

        int height = bd.getBitmap().getHeight();
        int width = bd.getBitmap().getWidth();

        BitmapDrawable  bd_edge = (BitmapDrawable) this.getResources().getDrawable(R.drawable.bkg_list_edge_3);

        int height_edge = bd_edge.getBitmap().getHeight();

        int width_edge = bd_edge.getBitmap().getWidth();

        int height_total = height + height_edge;
        Log.d("ModaLog", "CameraCloudNScanListActivity getHomePageBottomItemHeight height:"+height+",width:"+width
                +",height_edge:"+height_edge
                +", height_total:"+height_total);

        return height_total;
    }

    public int getHomePageTopItemHeight(){
        return bottomOfDirectBtnPos;
    }

    private void setMobileSettingToCamera()throws ResponseException, ConnectionException, InvalidNetworkException {
        CameraGeneralSetting cameraGeneralSetting = mCameraService.getCameraGeneralSetting();
        String supportLanguage = cameraGeneralSetting.getCameraGeneralSetting().getSupport_language();
        // The camera reports its languages as one comma-separated string.
        String[] supportLanguageList = supportLanguage.split(",");
        Log.i("ModaLog", "CameraInfo supportLanguage:" + supportLanguage );

        //Get mobile language
        Locale mobileLocale = Locale.getDefault();
        // Locale.toString gives forms like "en_US". Variants such as "en_GB" or "zh_CN_#Hans"
        // match none of the cases below.
        String langCode = mobileLocale.toString();
        Log.i("ModaLog", "CameraInfo langCode:" + langCode );

        String mobileLang = findSupportLanguage(supportLanguageList, langCode);
        Log.i("ModaLog", "CameraInfo mobileLang:" + mobileLang );

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        Log.i("ModaLog", "CameraInfo mYear: " + mYear);
        Log.i("ModaLog", "CameraInfo mMonth: " + mMonth);
        Log.i("ModaLog", "CameraInfo mHour: " + mHour);
        Log.i("ModaLog", "CameraInfo mMinute: " + mMinute);

        // Calendar.MONTH is zero-based, so January is sent as 1. The other fields are sent as
        // read.
        String strXML = "<CameraSetup><LANGUAGE>" + mobileLang + "</LANGUAGE><Time><Year>" + mYear + "</Year>"+
                "<Month>" + (mMonth+1) + "</Month>"+
                "<Day>" + mDay + "</Day>"+
                "<Hour>" + mHour + "</Hour>"+
                "<Minute>" + mMinute + "</Minute>"+
                "</Time></CameraSetup>";

        Log.i("ModaLog", "CameraInfo set datetime,language: "+ strXML);

        // The response is kept in mBaseResponse but not checked here; service failures surface as
        // the declared exceptions.
        mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

        Log.i("ModaLog", "CameraInfo After CameraInfo set datetime,language!"  );

    }

    private String findSupportLanguage(String[] supportLanguageList, String langCode){

        String findSupportLanguage = ApiConstant.mLanguageAlpha2[DEFAULT_LANGUAGE_IDX];
        String convertLanguage = convertSupportLanguage(langCode);

        for(String sl: supportLanguageList){
            if(convertLanguage.equals(sl)){
                convertLanguage = sl;
                break;
            }
        }

        findSupportLanguage = convertLanguage;

        return findSupportLanguage;
    }

    /**
     * Exact matches on language_COUNTRY only; any other locale yields an empty string.
     */
    private String convertSupportLanguage(String langCode){
        String convertLang = "";
        if(langCode.equals("zh_CN")){
            convertLang = ApiConstant.mLanguage[0];
        } else if(langCode.equals("zh_TW")){
            convertLang = ApiConstant.mLanguage[1];
        } else if(langCode.equals("ja_JP")){
            convertLang = ApiConstant.mLanguage[2];
        } else if(langCode.equals("ko_KR")){
            convertLang = ApiConstant.mLanguage[3];
        } else if(langCode.equals("ru_RU")){
            convertLang = ApiConstant.mLanguage[4];
        } else if(langCode.equals("en_US")){
            convertLang = ApiConstant.mLanguage[5];
        } else if(langCode.equals("de_DE")){
            convertLang = ApiConstant.mLanguage[6];
        } else if(langCode.equals("fr_FR")){
            convertLang = ApiConstant.mLanguage[7];
        } else if(langCode.equals("es_ES")){
            convertLang = ApiConstant.mLanguage[8];
        }

        return convertLang;
    }
}
