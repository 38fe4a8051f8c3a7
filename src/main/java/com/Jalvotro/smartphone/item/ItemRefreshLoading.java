/*
 * A view whose whole content is the item_refresh_loading layout; both constructors keep the
 * context in mContext and inflate that layout into this view.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.GalsaRio.smartphone.R;

public class ItemRefreshLoading  extends LinearLayout{
	
	private static final String TAG = "ItemRefreshLoading";
	private Context mContext;
	private View view;
	
	public ItemRefreshLoading(Context context){
		super(context);
		this.mContext= context;
		setUpViews();
	}
	
	public ItemRefreshLoading(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		setUpViews();

	}
	private void setUpViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the returned view is this view itself, not a separate child.
		view = inflater.inflate( R.layout.item_refresh_loading, this);
		
	}

	
}
