/*
 * Turns touch events on a view into a pan-and-zoom state: a zoom factor from 1 to 2 and the
 * center, in view coordinates, of the region to show. process is called for each event. A
 * single-finger drag pans, a two-finger move pinch-zooms around the midpoint between the fingers,
 * and two downs within 300 ms toggle between 2x zoom at the tapped spot and no zoom. The centers
 * these gestures produce are clamped so that the visible window stays inside the view; that window
 * extends half the view size divided by the zoom on each side of the center. changeByRotate
 * rescales the center when the view's size changes, and callers read the results through the
 * getters.
 */
package com.Jalvotro.smartphone.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class TouchEventProcess {
	/**
	 * Milliseconds the first-tap thread sleeps before re-arming waitDouble; a second down inside
	 * this window counts as a double click.
	 */
	private final int DOUBLE_CLICK_TIME = 300;
	private final int DOUBLE_CLICK_SCALE_RATE = 2;
	private final int MAX_ZOOM = 2;

	/**
	 * tmpX/tmpY hold the last single-finger position, oldLineDistance the finger gap at pinch
	 * start, oldScaleRate the zoom at the last ACTION_UP, and distanceX/Y the focus point's offset
	 * from the view center.
	 */
	private float tmpX, tmpY, oldLineDistance, scaleRate, oldScaleRate,rotateScaleX=1,rotateScaleY=1,distanceX,distanceY;
	/**
	 * A center x of -1 marks the center as not yet placed; zoomPoint holds the gesture focus,
	 * first in screen coordinates and then in content coordinates.
	 */
	private PointF newCenterPoint,zoomPoint;
	private boolean isScaleFirst, tapFlag,isZoomIn;
	/**
	 * Written by the waiting thread and read on the event thread; true means no first tap is
	 * pending.
	 */
	private volatile boolean waitDouble;
	private Thread waitThread;
	/**
	 * -1 means the size has not been recorded yet; _rotate keeps the rotate value from the last
	 * size change.
	 */
	private int viewWidth=-1,viewHeight=-1,_rotate=0;
	
	public TouchEventProcess() {
		newCenterPoint = new PointF();
		zoomPoint = new PointF();
		newCenterPoint.x = -1;
		newCenterPoint.y = -1;
		oldScaleRate = 1;
		scaleRate = 1;
		isScaleFirst = true;
		tapFlag = false;
		waitDouble = true;
		isZoomIn = true;
	}
	
	public void process(View view,MotionEvent event,int rotate) {
		changeByRotate(view,rotate);
		Log.d("dh", "mCamerSurfaceView tapFlag:"+tapFlag);
		// touch event
		if (newCenterPoint.x==-1){
			// On the first call the center is placed at the middle of the view.
			newCenterPoint.x = view.getWidth() / 2;
			newCenterPoint.y = view.getHeight() / 2;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getPointerCount() == 1) {
			Log.d("dh", "mCamerSurfaceView Down!PointerCount:"
					+ event.getPointerCount());
			tmpX = event.getX();
			tmpY = event.getY();
			tapFlag = true;
			if (waitDouble) {
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(DOUBLE_CLICK_TIME);
							synchronized (TouchEventProcess.this) {
								// Only the most recent waiting thread may re-arm, so a thread from
								// an earlier tap cannot reset a newer pending tap.
								if (waitThread == this)
									waitDouble = true;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				synchronized (this) {
					waitDouble = false;
					waitThread = thread;
				}
				thread.start();
			} else {
				waitDouble = true;
				Log.d("dh", "mCamerSurfaceView DoubleClick");
				zoomPoint.x = event.getX();
				zoomPoint.y = event.getY();
				float x = view.getWidth() / 2;
				float y = view.getHeight() / 2;
				distanceX = zoomPoint.x - x;
				distanceY = zoomPoint.y - y;
				// Example: width 1000, tap at x=800 gives distanceX 300 and center x 800-150=650,
				// inside the clamp range of 250 to 750.
				if(isZoomIn){
					scaleRate = DOUBLE_CLICK_SCALE_RATE;
					Log.d("dh", "mCamerSurfaceView DoubleClick isZoom in");
					isZoomIn = false;
					newCenterPoint.x = zoomPoint.x - distanceX
							/ scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY
							/ scaleRate;
				}else{
					Log.d("dh", "mCamerSurfaceView DoubleClick Zoom out");
					isZoomIn = true;
					// At scale 1 the center becomes tap minus distance, which is the view center.
					scaleRate = 1;
					newCenterPoint.x = zoomPoint.x - distanceX
							/ scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY
							/ scaleRate;
				}
				// getWidth()/2 is integer division before the float divide, so for an odd width
				// such as 1001 the bound is 500/scaleRate.
				if (newCenterPoint.x < view.getWidth() / 2 / scaleRate)
					newCenterPoint.x = view.getWidth() / 2
							/ scaleRate;
				if (newCenterPoint.x > view.getWidth()
						- view.getWidth() / 2
						/ scaleRate)
					newCenterPoint.x = view.getWidth()
							- view.getWidth() / 2
							/ scaleRate;

				if (newCenterPoint.y < view.getHeight() / 2 / scaleRate)
					newCenterPoint.y = view.getHeight() / 2
							/ scaleRate;
				if (newCenterPoint.y > view.getHeight()
						- view.getHeight() / 2
						/ scaleRate)
					newCenterPoint.y = view.getHeight()
							- view.getHeight() / 2
							/ scaleRate;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 1) {
			Log.d("dh", "mCamerSurfaceView Move!PointerCount:"
					+ event.getPointerCount());
			// A pinch clears tapFlag, so a finger left down after a pinch does not pan from a
			// stale tmpX/tmpY until a new down.
			if (tapFlag) {
				
				Log.d("dh", "mCamerSurfaceView ACTION_MOVE!");
				// Panning moves the center against the finger, scaled by the zoom: a 100 px drag
				// to the right at scale 2 moves the center 50 px left.
				newCenterPoint.x = newCenterPoint.x - (event.getX() - tmpX)
						/ scaleRate;
				newCenterPoint.y = newCenterPoint.y - (event.getY() - tmpY)
						/ scaleRate;

				if (newCenterPoint.x < view.getWidth() / 2
						/ scaleRate)
					newCenterPoint.x = view.getWidth() / 2 / scaleRate;
				if (newCenterPoint.x > view.getWidth()
						- view.getWidth() / 2
						/ scaleRate)
					newCenterPoint.x = view.getWidth()
							- view.getWidth() / 2 / scaleRate;

				if (newCenterPoint.y < view.getHeight() / 2
						/ scaleRate)
					newCenterPoint.y = view.getHeight() / 2 / scaleRate;
				if (newCenterPoint.y > view.getHeight()
						- view.getHeight() / 2
						/ scaleRate)
					newCenterPoint.y = view.getHeight()
							- view.getHeight() / 2 / scaleRate;
				Log.d("dh", "mCamerSurfaceView ACTION_MOVE 1 point newCenterPoint.x:"+newCenterPoint.x+",newCenterPoint.y:"+newCenterPoint.y);
				tmpX = event.getX();
				tmpY = event.getY();

			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 2) {
			Log.d("dh", "mCamerSurfaceView Zoom!PointerCount:"
					+ event.getPointerCount());
			tapFlag = false;
			// isScaleFirst is reset on ACTION_UP, so the first two-pointer move of each pinch
			// records the starting gap and focus.
			if (isScaleFirst) {
				oldLineDistance = (float) Math.sqrt(Math.pow(
						event.getX(1) - event.getX(0), 2)
						+ Math.pow(event.getY(1) - event.getY(0), 2));
				float x, y;
				x = Math.abs(event.getX(0) - event.getX(1)) / 2;
				y = Math.abs(event.getY(0) - event.getY(1)) / 2;
				// The midpoint is taken as the larger coordinate minus half the gap between the
				// fingers.
				if (event.getX(0) > event.getX(1))
					zoomPoint.x = event.getX(0) - x;
				else
					zoomPoint.x = event.getX(1) - x;
				if (event.getY(0) > event.getY(1))
					zoomPoint.y = event.getY(0) - y;
				else
					zoomPoint.y = event.getY(1) - y;
				x = view.getWidth() / 2;
				y = view.getHeight() / 2;
				distanceX = zoomPoint.x - x;
				distanceY = zoomPoint.y - y;
				isScaleFirst = false;
				// Converts the focus into the content point under the fingers at the current zoom.
				zoomPoint.x = newCenterPoint.x
						+ distanceX / scaleRate;
				zoomPoint.y = newCenterPoint.y
						+ distanceY / scaleRate;
				Log.d("dh", "mCamerSurfaceView zoomPoint.x:"+zoomPoint.x+",zoomPoint.y:"+zoomPoint.y);
			} else {
				float newLineDistance = (float) Math.sqrt(Math.pow(
						event.getX(1) - event.getX(0), 2)
						+ Math.pow(event.getY(1) - event.getY(0), 2));
				// oldLineDistance stays fixed during a pinch, so the zoom is relative to the pinch
				// start; e.g. oldScaleRate 1 with the gap going from 200 to 300 px gives 1.5.
				scaleRate = (oldScaleRate * newLineDistance)
						/ oldLineDistance;

				// When the zoom is clamped to 1 or MAX_ZOOM, the center and focus are left
				// unchanged for this event.
				if (scaleRate < 1) {
					scaleRate = 1;

				} else if (scaleRate > MAX_ZOOM) {
					scaleRate = MAX_ZOOM;
				} else {
					Log.d("dh", "mCamerSurfaceView scale rate:"
							+ scaleRate);
					// Keeps the content point under the fingers in place while the scale changes.
					newCenterPoint.x = zoomPoint.x - distanceX
							/ scaleRate;
					newCenterPoint.y = zoomPoint.y - distanceY
							/ scaleRate;
					if (newCenterPoint.x < view.getWidth() / 2
							/ scaleRate)
						newCenterPoint.x = (int) (view.getWidth() / 2 / scaleRate);
					if (newCenterPoint.x > view.getWidth()
							- view.getWidth() / 2
							/ scaleRate)
						newCenterPoint.x = (int) (view.getWidth()
								- view.getWidth() / 2 / scaleRate);

					if (newCenterPoint.y < view.getHeight() / 2
							/ scaleRate)
						newCenterPoint.y = (int) (view.getHeight() / 2 / scaleRate);
					if (newCenterPoint.y > view.getHeight()
							- view.getHeight() / 2
							/ scaleRate)
						newCenterPoint.y = (int) (view.getHeight()
								- view.getHeight() / 2 / scaleRate);

					// The focus is recomputed from the current midpoint, so the zoom follows
					// fingers that slide during the pinch.
					float x, y;
					x = Math.abs(event.getX(0) - event.getX(1)) / 2;
					y = Math.abs(event.getY(0) - event.getY(1)) / 2;
					if (event.getX(0) > event.getX(1))
						zoomPoint.x = event.getX(0) - x;
					else
						zoomPoint.x = event.getX(1) - x;
					if (event.getY(0) > event.getY(1))
						zoomPoint.y = event.getY(0) - y;
					else
						zoomPoint.y = event.getY(1) - y;
					x = view.getWidth() / 2;
					y = view.getHeight() / 2;
					distanceX = zoomPoint.x - x;
					distanceY = zoomPoint.y - y;
					zoomPoint.x = newCenterPoint.x
							+ distanceX / scaleRate;
					zoomPoint.y = newCenterPoint.y
							+ distanceY / scaleRate;

				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isScaleFirst = true;
			// Storing the zoom here makes the next pinch multiply from it.
			oldScaleRate = scaleRate;
		}
	}
	
	// Remaps the center point when the view size changes after a rotation
	private void changeByRotate(View view,int rotate) {
		// The first call only records the size, so no remap happens until the size changes.
		if (viewWidth == -1)
			viewWidth = view.getWidth();
		if (viewHeight == -1)
			viewHeight = view.getHeight();
		if (view.getWidth() != viewWidth || view.getHeight() != viewHeight) {
			// The center is saved as fractions of the old size before it is mapped to the new
			// size.
			float percentX = newCenterPoint.x / viewWidth;
			float percentY = newCenterPoint.y / viewHeight;
			if (rotate != 0 && rotate != 2) {
				// Example: old size 1000x500 with center (250,100) gives fractions .25 and .2;
				// after rotate 1 to 500x1000, y=1000*.25=250 and x=500*.8=400.
				if (rotate == 1) {
					newCenterPoint.y = view.getHeight() * percentX;
					newCenterPoint.x = view.getWidth() * (1 - percentY);
				} else if (rotate == 3) {
					newCenterPoint.y = view.getHeight() * (1 - percentX);
					newCenterPoint.x = view.getWidth() * percentY;
				}
			} else {
				// Without a quarter turn, the axes are swapped first and the previous turn is
				// undone when it was 1 or 3; e.g. (400,250) in 500x1000 after _rotate 1 maps back
				// to (250,100) in 1000x500.
				newCenterPoint.y = view.getWidth() * percentX;
				newCenterPoint.x = view.getHeight() * percentY;
				if (_rotate == 1) {
					newCenterPoint.y = view.getHeight() * (1 - percentX);
					newCenterPoint.x = view.getWidth() * percentY;
				} else if (_rotate == 3) {
					newCenterPoint.y = view.getHeight() * percentX;
					newCenterPoint.x = view.getWidth() * (1 - percentY);
				}
			}
			viewHeight = view.getHeight();
			viewWidth = view.getWidth();
			_rotate = rotate;
		}
	}
	
	public float getScaleRate() {
		return scaleRate;
	}
	
	/**
	 * Returns the field itself, so later process calls change the point the caller holds.
	 */
	public PointF getNewCenterPoint() {
		return newCenterPoint;
	}
	
	public PointF getNewCenterPoint(View view,int rotate) {
		// Applies any pending size-change remap before returning the center.
		changeByRotate(view,rotate);
		return newCenterPoint;
	}
}
