/*
 * A header bar with a title and left and right buttons, inflated from a layout; the title can come
 * from the ItemHead styled attribute in XML or be set later in code.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

public class ItemHeader extends LinearLayout{

	private String title;
	private Button left_btn;
	private Button right_btn;
	private TextView mTitle;
	
	private LinearLayout bkg;
	
	public ItemHeader(Context context) {
		super(context);
		setInitView();
	}
	
	public ItemHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ItemHead);
		// Index 0 is the first attribute of the ItemHead styleable. The title must be read before
		// setInitView, which uses it, and recycle returns the TypedArray once it is done.
		title = a.getString(0);
		a.recycle();
		setInitView();
	}
	
	public void setInitView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View head_view = inflater.inflate(R.layout.item_header, this);
		left_btn = (Button)head_view.findViewById(R.id.ItemHeader_Left_Btn);
		mTitle = (TextView)head_view.findViewById(R.id.ItemHeader_Title);
		right_btn = (Button)head_view.findViewById(R.id.ItemHeader_Right_Btn);
		bkg = (LinearLayout)head_view.findViewById(R.id.ItemHeader_bkg);
		
		// A missing attribute and an empty one both leave the title blank.
		if(title!=null && !title.equals("")){
			mTitle.setText(title);
		}else{
			mTitle.setText("");
		}
	}
	
	public void setHeaderTitle(String title){
		mTitle.setText(title);
	}
	
	public TextView getTitle() {
		return mTitle;
	}
	
	/**
	 * Only swaps the stored reference, so the inflated title view stays in the layout and later
	 * setHeaderTitle calls go to the new view.
	 */
	public void setTitle(TextView title) {
		this.mTitle = title;
	}
	
	public void setLeft_btn(String text) {
		this.left_btn.setText(text);
		this.left_btn.setVisibility(View.VISIBLE);
	}
	
	public void setRight_btn(String text) {
		this.right_btn.setText(text);
		this.right_btn.setVisibility(View.VISIBLE);
	}

	public Button getLeft_btn() {
		return left_btn;
	}

	public Button getRight_btn() {
		return right_btn;
	}

	public LinearLayout getBkg() {
		return bkg;
	}
	
	
}
