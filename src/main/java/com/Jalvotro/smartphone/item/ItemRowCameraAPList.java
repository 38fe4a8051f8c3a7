/*
 * A list row with a type image, SSID and state texts and an RSSI image, all inside a border layout
 * whose background marks login or logout status. setupView inflates one layout for every locale
 * and caches the child views, and the setters then write straight to those views.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

import java.util.Locale;

public class ItemRowCameraAPList extends LinearLayout{

	private TextView mSSID , mState;
	private ImageView mTypeImage, mRssiImage;
	private LinearLayout mBorderLayout ;
	
	public ItemRowCameraAPList(Context context) {
		super(context);
		setupView();
	}
	
	public ItemRowCameraAPList(Context context, AttributeSet attrs){
		super(context, attrs);
		setupView();
	}
	
	public void setupView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		inflater.inflate(R.layout.item_row_cameraaplist, this);
		mBorderLayout = (LinearLayout) findViewById(R.id.ItemRowCameraAP_Border);
		mTypeImage = (ImageView)findViewById(R.id.ItemRowCameraAP_TypeImage);
		mSSID = (TextView)findViewById(R.id.ItemRowCameraAP_SSID);
		mState = (TextView)findViewById(R.id.ItemRowCameraAP_State);
		mRssiImage = (ImageView)findViewById(R.id.ItemRowCameraAP_RssiImage);
	}
	
	/**
	 * Skipping the superclass call means the row never enters the pressed state, so a
	 * pressed-state background on it does not change when a list presses the row.
	 */
	@Override
	public void setPressed(boolean pressed) {
		// pressed state is ignored for this row
	}
	
	/**
	 * Login and logout differ only in the fixed color given to the border background.
	 */
	public void initLoginStatusView(){
		mBorderLayout.setBackgroundColor(Color.parseColor("#FBB138"));
	}
	
	public void initLogoutStatusView(){
		mBorderLayout.setBackgroundColor(Color.parseColor("#29AAe1"));
	}
	
	public void setTypeImage(int id){
		mTypeImage.setImageResource(id);
	}
	
	public void setTypeImageUseBitmap(Bitmap bitmap){
		mTypeImage.setImageBitmap(bitmap);
	}
	
	public void setSSID(String str){
		mSSID.setText(str);
	}
	
	public void setSSIDColor(int color){
		mSSID.setTextColor(color);
	}
	
	public void setState(String str){
		mState.setText(str);
	}
	
	public void setStateColor(int color){
		mState.setTextColor(color);
	}
	
	public void setRssiIamge(Drawable drawable){
		mRssiImage.setImageDrawable(drawable);
	}
	
	public void setRssiIamge(int id){
		mRssiImage.setImageResource(id);
	}

	public LinearLayout getBorderLayout() {
		return mBorderLayout;
	}

	/**
	 * Replaces only the reference, so later status color calls paint the given layout instead of
	 * the inflated border.
	 */
	public void setBorderLayout(LinearLayout mBorderLayout) {
		this.mBorderLayout = mBorderLayout;
	}

}
