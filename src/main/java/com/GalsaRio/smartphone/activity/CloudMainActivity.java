/*
 * Shows a two-tab cloud screen with header buttons, where the preview tab and the setup tab each
 * hand off to a separate activity. The selected tab is kept in the static page field, so it
 * outlives this activity being finished and is shared by every instance. onCreate builds the views
 * before setTabStatus runs, because setTabStatus needs both tabs found. A tab click records the
 * new tab, starts the matching activity without a transition animation and finishes this one.
 * setPage and lockTab let other code refresh or freeze the tabs of a running instance.
 */
package com.GalsaRio.smartphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.activity.preview.PreviewATCCloudActivity;
import com.GalsaRio.smartphone.activity.setup.CloudSetupAllActivity;
import com.Jalvotro.smartphone.item.ItemTab;

public class CloudMainActivity extends Activity{
	private ItemTab previewTab, setupTab;
	private Button leftBtn,rightBtn;
	private TextView headerTitle;
	public enum Tab{previewTab,setupTab}
	/**
	 * Static, so the next CloudMainActivity created after a tab click starts with the tab that was
	 * clicked.
	 */
	private static Tab page = Tab.previewTab;
	protected boolean changeTabFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupView();
		setTabStatus();
		changeTabFlag = false;
	}
	/**
	 * The selected tab is made unclickable, so tapping it again does not restart the same screen;
	 * only the other tab responds.
	 */
	private void setTabStatus() {

		if (page == Tab.previewTab) {

			previewTab.setClickable(false);
			setupTab.setClickable(true);
			
			previewTab.select();
			setupTab.unSelect();
		} else {

			setupTab.setClickable(false);
			previewTab.setClickable(true);
			
			previewTab.unSelect();
			setupTab.select();
		}
	}
	private void setupView() {
		setContentView(R.layout.page_cloud_main);
		
		previewTab = (ItemTab) findViewById(R.id.Cloud_viewTab);
		setupTab = (ItemTab) findViewById(R.id.Cloud_setUpTab);

		leftBtn = (Button)findViewById(R.id.Cloud_HeaderItem_Left_Btn);
		rightBtn = (Button)findViewById(R.id.Cloud_HeaderItem_Right_Btn);
		headerTitle= (TextView)findViewById(R.id.Cloud_HeaderItem_Title);
		
		previewTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page = Tab.previewTab;
				changeTabFlag = true;
				Intent in = new Intent();
				in.setClass(CloudMainActivity.this,PreviewATCCloudActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				// finish() closes this screen, so the back key does not return to the tab that was
				// left.
				finish();
			}
		});
		
		setupTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page = Tab.setupTab;
				changeTabFlag = true;
				Intent in = new Intent();
				in.setClass(CloudMainActivity.this,CloudSetupAllActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	public Button getLeftBtn(){
		return leftBtn;
	}
	
	public Button getRightBtn(){
		return rightBtn;
	}
	
	public TextView getHeaderTitle(){
		return headerTitle;
	}
	
	public CloudMainActivity getCloudMainActivity(){
		return this;
	}
	
	/**
	 * Unlocking does not simply enable both tabs: it reruns setTabStatus, so the selected tab
	 * stays unclickable.
	 */
	public void lockTab(boolean isLock) {
		if (isLock) {
			previewTab.setClickable(false);
			setupTab.setClickable(false);
		} else {
			setTabStatus();
		}
	}
	public static void setPage(Tab aPage, CloudMainActivity context) {
		page = aPage;
		context.setTabStatus();
	}
}
