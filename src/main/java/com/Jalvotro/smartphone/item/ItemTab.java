/*
 * Builds a tab from its XML attributes: it reads the off, selected and disabled image ids and the
 * title, inflates item_tab into itself, and starts unselected. select, unSelect and disable each
 * set the enabled and selected flags together and show the matching image. Because the flags stay
 * in step, the setImage_ methods can tell from them which image is on screen, and they redraw only
 * when the tab is in that image's state.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

/**
 * A tab of a tab bar: an icon over a title. The icon shows the tab's off, selected or disabled
 * image. Selecting leaves clickability to the caller; a disabled tab takes no taps.
 */
public class ItemTab extends LinearLayout {

	private int image_unSelect;
	private int image_select;
	private int image_disable;
	private ImageView icon;
	private TextView title;

	public ItemTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemTab);
		image_unSelect = a.getResourceId(R.styleable.ItemTab_offImage, 0);
		// The selected and disabled images fall back to the off image, so a tab that declares only
		// offImage shows that image in every state; with no offImage at all, the id is 0.
		image_select = a.getResourceId(R.styleable.ItemTab_selectedImage, image_unSelect);
		image_disable = a.getResourceId(R.styleable.ItemTab_disabledImage, image_unSelect);
		String text = a.getString(R.styleable.ItemTab_title);
		a.recycle();

		LayoutInflater.from(context).inflate(R.layout.item_tab, this);
		icon = (ImageView) findViewById(R.id.ItemTab_iconView);
		title = (TextView) findViewById(R.id.ItemTab_titleView);
		// getString gives null when the title attribute is missing; the empty string leaves the
		// title blank instead.
		title.setText(text == null ? "" : text);
		// Must run after the inflate, since showImage uses icon.
		unSelect();
	}

	public void select() {
		setEnabled(true);
		setSelected(true);
		showImage(image_select);
	}

	public void unSelect() {
		setEnabled(true);
		setSelected(false);
		showImage(image_unSelect);
	}

	public void disable() {
		setEnabled(false);
		setSelected(false);
		showImage(image_disable);
	}

	private void showImage(int resId) {
		// Id 0 means no image was declared; the icon then keeps whatever image it showed before
		// rather than being cleared.
		if (resId != 0)
			icon.setImageResource(resId);
	}

	public void setImage_select(int resId) {
		image_select = resId;
		if (isSelected())
			showImage(resId);
	}

	public void setImage_unSelect(int resId) {
		image_unSelect = resId;
		// The off image is on screen only while the tab is enabled and not selected, which is the
		// state unSelect leaves.
		if (isEnabled() && !isSelected())
			showImage(resId);
	}

	public void setImage_disable(int resId) {
		image_disable = resId;
		if (!isEnabled())
			showImage(resId);
	}
}
