/*
 * Shows event strings of the form "<type>-<date>_<time>" as rows with an icon and a timestamp. The
 * part before the dash picks a motion or noise icon. The part after it has underscores turned into
 * spaces, is parsed as "yyyy/MM/dd HH:mm:ss", and is shown again with three spaces between the
 * date and the time. Views found once are cached in a ViewTag stored on the row.
 */
package com.Jalvotro.smartphone.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 自訂的ListViewAdapter,繼承BaseAdapter
 * 
 * */
public class EventAdapter extends BaseAdapter {
	// 畫面資源編輯器，從XML檔填充View
	private LayoutInflater layoutInflater;

	//要顯示的列表資料的陣列物件
	ArrayList<String> list = null;
	
    public EventAdapter(Context ctxt, ArrayList<String> list) {
        //取得LayoutInflater物件，用來自訂ListView與GridView中的每一個項目元件
        layoutInflater = LayoutInflater.from(ctxt);
        // The list is kept by reference, so changes to it show after the hosting list view
        // redraws.
        this.list = list;
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /*
     *宣告ViewTag子類別作為存放重複元件的參照物件
     */
    class ViewTag {
        /**
         * Holds the row's views so recycled rows skip findViewById.
         */
        ImageView icon; //項目圖片
        TextView title; //項目標題
        
        public ViewTag(ImageView icon, TextView title) {
            this.icon = icon;
            this.title = title;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag = null;
        
        // A row is inflated only when there is none to recycle, and its holder is stored as the
        // tag for later reuse.
        if (convertView == null) {
            //取得項目使用檔
            convertView = layoutInflater.inflate(R.layout.item_event_listitem, null);
            //建立ViewTag物件
            viewTag = new ViewTag((ImageView)convertView.findViewById(R.id.MyAdapter_ImageView_icon), (TextView)convertView.findViewById(R.id.MyAdapter_TextView_title));
            //設定參照物件
            convertView.setTag(viewTag);
        } else {
            //取得參照物件
            viewTag = (ViewTag)convertView.getTag();
        }
        //設定元件內容
        String[] tmp = list.get(position).split("-");
        
        // Entries are expected to hold exactly one dash, separating the event type from the
        // timestamp.
        if (tmp[0] != null) {
        	Log.i("dh",tmp[0]);

        	// Any type other than these two leaves the icon background untouched.
        	if(tmp[0].equals("Motion_Event"))
        	{
        		viewTag.icon.setBackgroundResource(R.drawable.ico_event_motion_popup);
        		Log.i("dh","Motion_Event set icon");
        	}
        	else if(tmp[0].equals("Audio_Event"))
        	{
        		viewTag.icon.setBackgroundResource(R.drawable.ico_event_noise_popup);
        		Log.i("dh","Audio_Event  set icon");
        	}
        }
        if (tmp[1] != null) {
        	// Turns the underscore between date and time into a space so the text matches the
        	// parse pattern.
        	tmp[1] = tmp[1].replace("_", " "); 
        	Log.i("dh",tmp[1]);
        	
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.US);
			// If parsing fails, this stays empty and the row shows a blank title.
			String dateTime = "";			
			try {
				Date d = sdf.parse(tmp[1]);
				// Only the spacing changes: one space between date and time becomes three.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd   HH:mm:ss", Locale.US);
				dateTime = sdf1.format(d);
				Log.d("dh","dateTime:"+dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			
            viewTag.title.setText(dateTime);
        }
        return convertView;
    }
}
