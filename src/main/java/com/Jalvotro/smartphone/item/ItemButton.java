package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that also tells when it is let go, which ends the repeat a long press starts.
 */
public class ItemButton extends Button {

	public interface OnRealseListener {
		void onRealseListener();
	}

	private OnRealseListener realseListener;

	public ItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRealseListener(OnRealseListener listener) {
		realseListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && realseListener != null)
			realseListener.onRealseListener();
		return super.onTouchEvent(event);
	}
}
