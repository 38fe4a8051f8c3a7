package com.Jalvotro.smartphone.service;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells its listener when the phone turns between portrait and landscape, from the orientation
 * sensor. Built once by the application; it listens only while a listener is set.
 */
public class WindowOrientationService
{
	public interface OnOrientationChangeListener
	{
		void onOrientationChange(boolean landScape);
	}

	private final OrientationEventListener orientationEventListener;
	private OnOrientationChangeListener listener;
	private Boolean landScape;

	public WindowOrientationService(Context context)
	{
		orientationEventListener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int orientation)
			{
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				boolean land = (orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315);
				OnOrientationChangeListener l = listener;
				if (l != null && (landScape == null || landScape.booleanValue() != land))
				{
					landScape = Boolean.valueOf(land);
					l.onOrientationChange(land);
				}
			}
		};
	}

	/** Starts telling listener (stops with null). */
	public void setOnOrientationChangeListener(OnOrientationChangeListener listener)
	{
		this.listener = listener;
		landScape = null;
		if (listener != null && orientationEventListener.canDetectOrientation())
			orientationEventListener.enable();
		else
			orientationEventListener.disable();
	}
}
