/*
 * Lists maps of strings as rows with two radio buttons, hiding list entry 0 by reporting one fewer
 * row and shifting each view position up by one. bChecked keeps two flags per entry. Flag 0 is a
 * single-choice check, mirrored into each map as "1" or "0" under keyString[activeIndex]. Flag 1
 * is a single highlighted entry. Row clicks and setChecked/setSelected update these flags, and
 * clicks then redraw the list. setList rebuilds the flag arrays and makes sure one entry is
 * checked, defaulting to entry 0.
 */
package com.Jalvotro.smartphone.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.util.Log;

import java.util.HashMap;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	/**
	 * Lets the inner click listener call notifyDataSetChanged on this adapter.
	 */
	private BaseAdapter adapt = this;
	private Context mContext; 
	private List<HashMap<String, String>> mAppList; 
	private LayoutInflater mInflater;
	
	/**
	 * Copied from the constructor's from and to arrays; getView reads view IDs 0 and 1,
	 * keyString[1] gives the label and keyString[activeIndex] holds the check flag.
	 */
	private String[] keyString;
	private int[] valueViewID;
	private boolean bEnableSelection = true;
	private int activeIndex = 0;
	/**
	 * A convertView is reused only when the flag for its list index is true; otherwise a fresh row
	 * is inflated.
	 */
	private boolean[] bTagged;
	private boolean[][] bChecked;
	/**
	 * Holder of the most recently built row; click handlers compare the clicked view's id against
	 * its buttons.
	 */
	private ItemView itemView;

	public MyAdapter(Context c, List<HashMap<String, String>> appList, int resource, String[] from, int[] to){
		mAppList = appList;
		mContext = c;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
		
		// Both arrays are sized to the list here and in setList, so a list of another length must
		// go through setList.
		bTagged = new boolean[mAppList.size()];
		bChecked = new boolean[mAppList.size()][2];
		//Find 1st item which key value is 1
		for (int i=0 ; i<mAppList.size() ; i++ ) {
			// Every map must contain keyString[activeIndex]; only the first "1" is marked, and if
			// none exists nothing is checked.
			if (mAppList.get(i).get(keyString[activeIndex]).equals("1")) {
				bChecked[i][0] = true;
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		// One fewer than the list size because getView shifts positions by one: with 5 entries,
		// view positions 0 to 3 show entries 1 to 4.
		return mAppList.size() - 1;
	}
	
	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the first list entry is not shown
		position = position+1;
		
		// Checked updated item for refreshing listview     			
		if ((convertView != null) && (bTagged[position] == true)) { 
			itemView = (ItemView) convertView.getTag();
		} else {
			//For draw item     			
            convertView = mInflater.inflate(R.layout.grid_item, null);
            
            itemView = new ItemView();
            itemView.ItemButton1 = (RadioButton)convertView.findViewById(valueViewID[0]);
            itemView.ItemButton2 = (RadioButton)convertView.findViewById(valueViewID[1]);
            itemView.ItemImg = (ImageView)convertView.findViewById(R.id.imageview);
            
            // The label comes from keyString[1] with two leading spaces and is set only when a row
            // is freshly inflated.
            itemView.ItemButton2.setText("  "+(String)mAppList.get(position).get(keyString[1]));
		}
		
		//bChecked[position][0] ...the radio button status;
		if (bChecked[position][0] == true) {
			itemView.ItemButton1.setChecked(true);
		}
		else {
			itemView.ItemButton1.setChecked(false);
		}
		

		// The highlight uses flag 1 and is applied only while selection is enabled.
		if ((position != 0) && bEnableSelection && bChecked[position][1] == true)
			itemView.ItemButton2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_listview_sel));

		HashMap<String, String> appInfo = mAppList.get(position);   
		
		if (appInfo != null) {
			// Listeners receive the shifted list index, so handlers index mAppList and bChecked
			// directly.
			itemView.ItemButton1.setOnClickListener(new ItemButton_Click(position));
			itemView.ItemButton2.setOnClickListener(new ItemButton_Click(position));
        }
		
		return (convertView);
	}
	
	public int getChecked() {
		// Returns a list index, which can be 0 for the hidden entry, or -1 when nothing is
		// checked.
		for (int i=0 ; i<mAppList.size() ; i++) {
			if (bChecked[i][0] == true)
				return i;
		}
		
		return -1;
	}
	
	public void setChecked(int position) {
		for (int i=0 ; i<mAppList.size() ; i++) {
			// Every flag and map value is cleared first so exactly one entry ends up checked;
			// position is a list index, not a view position.
			bChecked[i][0] = false;
			mAppList.get(i).put(keyString[activeIndex], "0");
		}
		bChecked[position][0] = true;
		
		mAppList.get(position).put(keyString[activeIndex], "1");
	}
	
	public int getSelected() {
		for (int i=0 ; i<mAppList.size() ; i++) {
			if (bChecked[i][1] == true)
				return i;
		}
		
		return -1;
	}
	
	public void setSelected(int position) {
		for (int i=0 ; i<mAppList.size() ; i++)
			bChecked[i][1] = false;

		bChecked[position][1] = true;
	}	
    
	class ItemButton_Click implements View.OnClickListener {
		private int position;
		
		ItemButton_Click(int pos) {position = pos;}
		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			
			// Row buttons share the layout IDs, so matching against the latest holder still tells
			// the first button from the second on any row.
			if (vid == itemView.ItemButton1.getId()) {
				Log.i("ModaLog", "ItemButton1, " + String.valueOf(position));
				
				// A click on an already checked entry changes nothing; otherwise the check moves
				// here and the map values follow.
				if (bChecked[position][0] == false) { 
	        		for (int i=0 ; i<mAppList.size() ; i++) {
	        			bChecked[i][0] = false;
	        			mAppList.get(i).put(keyString[activeIndex], "0");
	        		}
					bChecked[position][0] = true;

					mAppList.get(position).put(keyString[activeIndex], "1");
				}  
			}
			else if (vid == itemView.ItemButton2.getId()) {
    			// The hidden entry 0 can never be highlighted.
    			if (position == 0)
    				return;
            	
				Log.i("ModaLog", "ItemButton2, " + String.valueOf(position));
				
        		for (int i=0 ; i<mAppList.size() ; i++)
    				bChecked[i][1] = false;
        		
				bChecked[position][1] = true;
			}
			
			// Redraws every row after either button so old checks and highlights are redrawn.
			adapt.notifyDataSetChanged(); 
		}
	}
	
	public void setItem(int position, HashMap<String, String> item){ 
		// Replaces the map without touching bChecked, so the flags keep their old state.
		mAppList.set(position, item);
	}
	
	private class ItemView {
		RadioButton ItemButton1;
		RadioButton ItemButton2;
		ImageView ItemImg;
	}
	public void setList(List<HashMap<String, String>> appList) { 
		mAppList = appList;
		
		bTagged = new boolean[mAppList.size()];
		bChecked = new boolean[mAppList.size()][2];		
		boolean bCheck = false;
		//Find 1st item which key value is 1
		for (int i=0 ; i<mAppList.size() ; i++ ) {
			if (mAppList.get(i).get(keyString[activeIndex]).equals("1")) {
				bChecked[i][0] = true;
				bCheck = true;
				break;
			}
		}
		
		// When no map has "1", entry 0 is checked and "1" is written into its map.
		if (!bCheck) { 
			mAppList.get(0).put(keyString[activeIndex], "1");
			bChecked[0][0] = true;					
		}
	}
	public void enableSelection(boolean bSel) {
		bEnableSelection = bSel;	
	}

	public void SetActiveKeyIndex(int idx) {
		// Changes which key holds the check flag; bChecked is only rebuilt from the new key on the
		// next setList.
		activeIndex = idx;
	}
}
