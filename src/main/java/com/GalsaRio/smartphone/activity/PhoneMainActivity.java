/*
 * Hosts the app's main pages inside one window: a header, a container showing the decor view of an
 * embedded activity run by the LocalActivityManager, and a bottom tab bar. onCreate shows the view
 * category at once. A later tab click only records the target category and intent and sends a
 * CHANGETABBROADCAST broadcast; the page is swapped when changeTab is called, so that call must
 * follow startActivity. Embedded pages reach this group as their parent to edit the header, lock
 * the tabs or show a blocking wait dialog.
 */
package com.GalsaRio.smartphone.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.GalsaRio.smartphone.activity.album.AlbumActivity;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.item.ItemBottomView;
import com.Jalvotro.smartphone.item.ItemContainer;
import com.Jalvotro.smartphone.item.ItemHeader;
import com.Jalvotro.smartphone.service.WindowOrientationService;
import com.Jalvotro.smartphone.util.Log;

public class PhoneMainActivity extends ActivityGroup implements ItemBottomView.OnTabClickListener {

	private static final String TAG = "SmartphoneActivity";
	
	protected static int tabStatu = 1;
	private SmartphoneApplication mSmartphoneApplication;
	private WindowOrientationService mWindowOrientationService;
	
	private LocalActivityManager mActivityManager;
	protected ItemHeader mItemHeader;
	private ItemContainer mItemContainer;
	private ItemBottomView mItemBottomView;
	private Constants.MAIN_CATEGORY_TYPE mCategoryType;
	/**
	 * Intent of the last requested category; changeTab shows whatever this holds, so it must be
	 * set before changeTab runs.
	 */
	private Intent mIntent;
	private View mShowingView;
	public static final String IS_PARENT = "IS_PARENT";
	public static final String EXTR_CLASS_NAME = "EXTR_CLASS_NAME";
	private String activityClassName;
	private ProgressDialog progressDialog;
	private static final String mModelTypeC120 = "C120";

	public interface OnOrientationListener {
		public void onOrientationChange(boolean landScape);

	}

	public OnOrientationListener mOnConfigChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mWindowOrientationService = mSmartphoneApplication.getWindowOrientationService();
		mActivityManager = getLocalActivityManager();
		setUpViews();	
		mCategoryType = Constants.MAIN_CATEGORY_TYPE.VIEW;		
		// The first page is started directly rather than through the broadcast, so the container
		// is filled as soon as the group is created.
		mIntent = MainCatalogResource.getPadMainCatelogIntent(PhoneMainActivity.this,mCategoryType,null);
		startAnitivity(mIntent);		
		mSmartphoneApplication.stopBackgroundService();
	}

	/**
	 * create main layout
	 */
	protected void setUpViews() {
		setContentView(R.layout.page_smark_phone);
		mItemHeader = (ItemHeader) this.findViewById(R.id.SmarkPhone_header);
		mItemContainer = (ItemContainer) findViewById(R.id.SmarkPhone_ContainerView);
		mItemBottomView = (ItemBottomView) findViewById(R.id.SmarkPhone_BottomView);
		mItemBottomView.setOnTabClickListener(this);
	}
	@Override
	public void onTabClick(Constants.MAIN_CATEGORY_TYPE categoryType) {
		
		Log.i("ModaLog","TabDebuglog: PhoneMainActivity onTabClick categoryType="+categoryType);
		
			// A null intent lets MainCatalogResource pick the default activity for the category.
			startActivity(categoryType, null);
	}
	
	/**
	 * Sets the listener that is notified when the window orientation changes.
	 * 
	 * @param listener
	 */
	public void setOnOrientationChangeListener(WindowOrientationService.OnOrientationChangeListener listener) {
		mWindowOrientationService.setOnOrientationChangeListener(listener);
	}

	/**
	 * Requests a switch to the given main category.
	 * 
	 * @param mainCategoryType
	 */
	public void startActivity(Constants.MAIN_CATEGORY_TYPE mainCategoryType) {
		 startActivity(mainCategoryType, null);
	}
	
	/**
	 * Stores the intent for the given category and broadcasts a tab change
	 * request; the view is switched later by changeTab().
	 * 
	 * @param mainCategoryType
	 * @param intent
	 */
	public void startActivity(Constants.MAIN_CATEGORY_TYPE mainCategoryType, Intent intent) {
	
		Log.i("ModaLog","TabDebuglog: PhoneMainActivity startActivity 2 argus categoryType="+mainCategoryType + " intent="+intent);
	
		// Only the target is stored; the bottom bar selection and the shown view stay on the old
		// page until changeTab calls startAnitivity.
		mCategoryType = mainCategoryType;
		mIntent = MainCatalogResource.getPadMainCatelogIntent(PhoneMainActivity.this,mainCategoryType,intent);
		// The broadcast has no extras, so the category reaches the switch only through the fields
		// stored above.
		Intent intent1=new Intent("CHANGETABBROADCAST");
		mSmartphoneApplication.sendBroadcast(intent1);
	}

	/**
	 * Shows the view for the last requested category.
	 */
	public void changeTab() {
		startAnitivity(mIntent);

	}

	public void changeTabToView() {
		// Unlike startActivity, this switches to the view category at once, without a broadcast.
		mCategoryType = Constants.MAIN_CATEGORY_TYPE.VIEW;
		mIntent = MainCatalogResource.getPadMainCatelogIntent(PhoneMainActivity.this,mCategoryType,null);
		startAnitivity(mIntent);
	}
	
	/**
	 * Starts the activity of the intent inside this group and shows its view.
	 * 
	 * @param intent
	 */
	public void startAnitivity(Intent intent) {
	
		// Header buttons are hidden before the embedded activity is created, so a page that sets
		// its buttons while starting keeps them.
		setDefaultHeader();
		// The class name is also the LocalActivityManager id, so each page class has at most one
		// embedded instance, reused on later switches.
		activityClassName = intent.getComponent().getClassName();
		// setFlags replaces any flags the caller set. With SINGLE_TOP a running album activity is
		// kept and receives the new intent; with CLEAR_TOP a running page with the same id is
		// destroyed and started fresh.
		if (activityClassName.equals(AlbumActivity.class.getName())) {
			
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		mItemBottomView.selectedItem(mCategoryType);
		
		mShowingView = mActivityManager.startActivity(activityClassName, intent).getDecorView();
		
		mItemContainer.showView(mShowingView);
	}
	
	/**
	 * Disables every tab except the given one.
	 * 
	 * @param category
	 */
	public void disableOtherTab(Constants.MAIN_CATEGORY_TYPE category) {
		mItemBottomView.disableOtherItem(category);		
	}
	
	/**
	 * Enables all tabs and selects the given one.
	 */
	public void enableTab(Constants.MAIN_CATEGORY_TYPE category) {
		mItemBottomView.enableAllItemAndSelect(category);
	}
	
	/**
	 * Shows a waiting dialog that cannot be cancelled.
	 */
	 public void showDialog() {
		 // The dialog is built once and reused; later calls only reattach the key listener and
		 // show it again.
		 if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.ID_Waiting));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
			}

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Swallowing back, together with setCancelable(false) and no outside-touch
					// cancel, keeps the dialog up until closeDialog runs.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// not close window.
						 return true;
					}

					return false;
				}
			});
			
			// An exception from show is printed and ignored, so the caller is not told when no
			// dialog appears.
			try {
				progressDialog.setCancelable(false);
				 progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

	 public void closeDialog() {
	     // Does nothing when the dialog was never created or is already hidden.
	     if(progressDialog != null && progressDialog.isShowing()) {
	    	 progressDialog.dismiss();
	     }
	    }	 


	public void removeView() {
		mItemContainer.removeAllViews();
	}
	
	public void setItemTitle(String title) {
		mItemHeader.setHeaderTitle(title);
	}
	
	public void setHeaderLeftBtnText(String textLeft) {
		// Setting text also makes the button visible, undoing setDefaultHeader.
		mItemHeader.getLeft_btn().setVisibility(View.VISIBLE);
		mItemHeader.setLeft_btn(textLeft);
	}

	public void setHeaderLeftBtnImage(int id) {
		mItemHeader.getLeft_btn().setBackgroundResource(id);
	}

	public void setHeaderRightBtnText(String textString) {

		mItemHeader.getRight_btn().setVisibility(View.VISIBLE);
		mItemHeader.setRight_btn(textString);
	}
	public void setHeaderRightBtnImage(int id) {
		mItemHeader.getRight_btn().setBackgroundResource(id);
	}
	
	public Button getLeftButton() {
		return mItemHeader.getLeft_btn();
	}
	public Button getRightButton() {
		return mItemHeader.getRight_btn();
	}

	private void setDefaultHeader() {
		mItemHeader.getLeft_btn().setVisibility(View.INVISIBLE);
		mItemHeader.getRight_btn().setVisibility(View.INVISIBLE);
	}
	
	public void setHeaderBkgImage(int id){
		mItemHeader.getBkg().setBackgroundResource(id);
	}
	
	public void setBottomBkgImage(int id){
		mItemBottomView.getBkg().setBackgroundResource(id);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {

		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown~~");
		boolean returnValue ;
		// Back and home go to the embedded activity currently shown; returning true stops the
		// group's default handling of them.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {

			LocalActivityManager lam = getLocalActivityManager();
			lam.getCurrentActivity().dispatchKeyEvent(event);
			returnValue = true ;
		}else{
			returnValue =  super.onKeyDown(keyCode, event);
		}
		return returnValue ;
	}

}
