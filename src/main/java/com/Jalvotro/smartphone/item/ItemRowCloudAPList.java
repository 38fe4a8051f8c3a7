/*
 * A list row with a type image, a star, SSID, state and active-state texts, a lock image and an
 * RSSI image inside a border layout. The constructors choose between a full and a lite layout, and
 * setupView looks up each child by the same ids in either one. After that the setters write text,
 * colors, images and visibility straight to those views. The border background takes one of two
 * fixed colors for login or logout status.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

import java.util.Locale;

public class ItemRowCloudAPList extends LinearLayout {

	private TextView mSSID, mState, mActiveState;
	private ImageView mTypeImage, mRssiImage, mLockImage, mStarImage;
	private LinearLayout mBorderLayout, mTypeImageLL;

	/**
	 * Without a flag the full layout is used.
	 */
	public ItemRowCloudAPList(Context context) {
		super(context);
		setupView(false);
	}
	
	public ItemRowCloudAPList(Context context, boolean litelayout) {
		super(context);
		setupView(litelayout);
	}
	
	/**
	 * The layout inflater builds XML views through a (Context, AttributeSet) constructor, so this
	 * three-argument one is reached only from code.
	 */
	public ItemRowCloudAPList(Context context, AttributeSet attrs,boolean litelayout) {
		super(context, attrs);
		setupView(litelayout);
	}
	
	public void setupView(boolean mlitelayout) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();

		if(mlitelayout){
			inflater.inflate(R.layout.item_row_cloudaplist_lite, this);
		}else{
			inflater.inflate(R.layout.item_row_cloudaplist, this);
		}

		mBorderLayout = (LinearLayout) findViewById(R.id.ItemRowCloudAP_Border);
		mTypeImage = (ImageView) findViewById(R.id.ItemRowCloudAP_TypeImage);
		mTypeImageLL = (LinearLayout) findViewById(R.id.TypeImageLL);
		mStarImage = (ImageView) findViewById(R.id.ItemRowCloudAP_StarImage);
		mSSID = (TextView) findViewById(R.id.ItemRowCloudAP_SSID);
		mState = (TextView) findViewById(R.id.ItemRowCloudAP_State);
		mActiveState = (TextView) findViewById(R.id.ItemRowCloudAP_ActiveState);
		mLockImage = (ImageView) findViewById(R.id.ItemRowCloudAP_LockImage);
		mRssiImage = (ImageView) findViewById(R.id.ItemRowCloudAP_RssiImage);
		
	}

	public void initLoginStatusView() {
		mBorderLayout.setBackgroundColor(Color.parseColor("#FBB138"));
	}

	public void initLogoutStatusView() {
		mBorderLayout.setBackgroundColor(Color.parseColor("#29AAe1"));
	}

	public void setTypeImage(int id) {
		mTypeImage.setImageResource(id);
	}

	/**
	 * Hides or shows the container around the type image rather than the image itself; the value
	 * is a View visibility constant such as VISIBLE or GONE.
	 */
	public void setTypeImageVisibility(int visibility){ mTypeImageLL.setVisibility(visibility); }

	public void setStarImageVisibility(int visibility){ mStarImage.setVisibility(visibility); }

	public void setSSID(String str) {
		mSSID.setText(str);
	}

	public void setSSIDColor(int color) {
		mSSID.setTextColor(color);
	}

	public void setState(String str) {
		mState.setText(str);
	}

	public void setStateColor(int color) {
		mState.setTextColor(color);
	}

	public void setStateVisibility(int visibility) {
		mState.setVisibility(visibility);
	}
	
	public void setActiveState(String str) {
		mActiveState.setText(str);
	}

	public void setActiveStateColor(int color) {
		mActiveState.setTextColor(color);
	}

	public void setActiveStateVisibility(int visibility) {
		mActiveState.setVisibility(visibility);
	}

	public void setLockImage(Drawable drawable){
		mLockImage.setImageDrawable(drawable);
	}
	
	/**
	 * Visibility setters take View.VISIBLE, View.INVISIBLE or View.GONE, and GONE also frees the
	 * view's space in the row.
	 */
	public void setLockImageVisibility(int visibility) {
		mLockImage.setVisibility(visibility);
	}
	
	public void setLockImage(int id){
		mLockImage.setImageResource(id);
	}

	public void setRssiImage(Drawable drawable) {
		mRssiImage.setImageDrawable(drawable);
	}

	public void setRssiImage(int id) {
		mRssiImage.setImageResource(id);
	}

	public void setRssiImageVisibility(int visibility) {
		mRssiImage.setVisibility(visibility);
	}
	
	public LinearLayout getBorderLayout() {
		return mBorderLayout;
	}

	/**
	 * Only replaces the reference, so later status colors go to the given layout.
	 */
	public void setBorderLayout(LinearLayout mBorderLayout) {
		this.mBorderLayout = mBorderLayout;
	}

}
