/*
 * A list row with a type image, name and state texts and an edit button inside a border layout.
 * setupView inflates one layout for every locale and caches the children, and the setters and
 * getters then act on them directly. The border background takes one of two fixed colors for login
 * or logout status.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

import java.util.Locale;

public class ItemRowCloudCameraList extends LinearLayout {

	private TextView mName ,mState;
	private ImageView mTypeImage;
	private LinearLayout mBorderLayout;
	private Button mEditBtn;
	
	public ItemRowCloudCameraList(Context context) {
		super(context);
		setupView();
	}

	public ItemRowCloudCameraList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		inflater.inflate(R.layout.item_row_cloudcameralist, this);
		mBorderLayout = (LinearLayout) findViewById(R.id.ItemRowCloudCamera_Border);
		mTypeImage = (ImageView) findViewById(R.id.ItemRowCloudCamera_TypeImage);
		mName = (TextView) findViewById(R.id.ItemRowCloudCamera_Name);
		mState = (TextView) findViewById(R.id.ItemRowCloudCamera_State);
		mEditBtn = (Button) findViewById(R.id.ItemRowCloudCamera_Edit);
	}

	/**
	 * Without the super call the row never becomes pressed, so pressed-state drawables on it do
	 * not react when a list presses it.
	 */
	@Override
	public void setPressed(boolean pressed) {
		// pressed state is ignored for this row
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

	public void setTypeImageUseBitmap(Bitmap bitmap) {
		mTypeImage.setImageBitmap(bitmap);
	}

	public void setName(String str) {
		mName.setText(str);
	}

	public void setNameColor(int color) {
		mName.setTextColor(color);
	}

	public TextView getmState() {
		return mState;
	}

	/**
	 * Swapping this reference sends later setState and setStateColor calls to the given view,
	 * while the inflated one stays on screen.
	 */
	public void setmState(TextView mState) {
		this.mState = mState;
	}

	public void setState(String str) {
		mState.setText(str);
	}

	public void setStateColor(int color) {
		mState.setTextColor(color);
	}

	public LinearLayout getBorderLayout() {
		return mBorderLayout;
	}

	public void setBorderLayout(LinearLayout mBorderLayout) {
		this.mBorderLayout = mBorderLayout;
	}
	
	/**
	 * Exposes the button so callers can attach their own click handling; the row sets no listener
	 * on it.
	 */
	public Button getEditButton() {
		return mEditBtn;
	}
	
	public void setEditButton(Button edit) {
		this.mEditBtn = edit;
	}
}
