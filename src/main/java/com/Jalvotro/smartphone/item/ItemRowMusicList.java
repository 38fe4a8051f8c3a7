/*
 * A list row with a song name and a radio button, inflated from one layout; getButton exposes the
 * button so callers can read or set its checked state.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

import java.util.Locale;

public class ItemRowMusicList extends LinearLayout {

	private RadioButton mBtn;
	private TextView mName;

	public ItemRowMusicList(Context context) {
		super(context);
		setupView();
	}
	
	public ItemRowMusicList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}
	
	public void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		inflater.inflate(R.layout.item_row_music_list, this);
		mName = (TextView) findViewById(R.id.ItemRowMusic_SongName);
		mBtn = (RadioButton) findViewById(R.id.ItemRowMusic_Radio);
	}
	
	/**
	 * Ignoring setPressed keeps the row out of the pressed state when the list presses it.
	 */
	@Override
	public void setPressed(boolean pressed) {
		// pressed state is ignored for this row
	}

	public void setName(String str) {
		mName.setText(str);
	}

	public void setNameColor(int color) {
		mName.setTextColor(color);
	}
	
	public RadioButton getButton() {
		return mBtn;
	}
	
	/**
	 * Only replaces the reference, and the inflated radio button stays in the layout.
	 */
	public void setButton(RadioButton btn) {
		this.mBtn = btn;
	}

}
