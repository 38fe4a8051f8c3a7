/*
 * A list row with a title image and a camera name inside a border layout, inflated from a separate
 * layout when the default locale's language is Arabic.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

import java.util.Locale;

public class ItemRowCameraList extends LinearLayout{
	
	private ImageView mTitleImage ;
	private TextView mCameraName ;
	private LinearLayout mBorderLayout;
	
	public ItemRowCameraList(Context context) {
		super(context);
		setupView();
	}
	
	public ItemRowCameraList(Context context, AttributeSet attrs){
		super(context, attrs);
		setupView();
	}
	
	public void setupView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		// Locale language codes are lowercase ISO codes, so "ar" matches any Arabic locale
		// whatever its country; the lookups below use the same ids for either layout.
		if(lang.equals("ar")){
			inflater.inflate(R.layout.item_arab_row_cameralist, this);
		}else{
			inflater.inflate(R.layout.item_row_cameralist, this);			
		}
		mTitleImage = (ImageView)findViewById(R.id.ItemRowCamera_CameraTitleImage);
		mCameraName = (TextView)findViewById(R.id.ItemRowCamera_CameraName);
		mBorderLayout = (LinearLayout)findViewById(R.id.ItemRowCamera_CameraBorder);

	}
	
	/**
	 * Unlike the other rows' versions, neither status method touches mBorderLayout.
	 */
	public void initLoginStatusView(){
		// no status styling for this row
	}
	
	public void initLogoutStatusView(){
		// no status styling for this row
	}
	
	public void setTitleImage(int id){
		mTitleImage.setImageResource(id);
	}

	public void setCameraName(String CameraName) {
		mCameraName.setText(CameraName);
	}

	public LinearLayout getBorderLayout() {
		return mBorderLayout;
	}

	/**
	 * Only swaps the reference held here, and the inflated border view is left untouched.
	 */
	public void setBorderLayout(LinearLayout mBorderLayout) {
		this.mBorderLayout = mBorderLayout;
	}
	
	
}
