package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast shown Y_Offset pixels above the bottom of the screen.
 */
public class MyToast
{
	/** Distance from the bottom of the screen; the camera list sets it above its Rescan button. */
	public static int Y_Offset = 0;

	public static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = Toast.makeText(context, text, duration);
		if (Y_Offset > 0)
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Y_Offset);
		return toast;
	}
}
