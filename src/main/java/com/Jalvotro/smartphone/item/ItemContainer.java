package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The page area of PhoneMainActivity: shows one page's view at a time.
 */
public class ItemContainer extends FrameLayout {

	public ItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows view in place of the page shown before; this is a reused page's only parent, so clearing detaches it. */
	public void showView(View view) {
		removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
