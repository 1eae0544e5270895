package com.ixradex.shakerflashlight.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a fling into a swipe in its direction (the stronger axis decides) and
 * each step of a vertical drag into a scroll up or down. Subclasses override the callbacks they
 * need.
 */
public class ScreenColorGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/**
	 * Brightness last applied by the callbacks; -1 means no level has been read yet.
	 */
	public float currentValue = -1;

	private GestureDetector detector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (detector == null)
			detector = new GestureDetector(v.getContext(), this);
		detector.onTouchEvent(event);
		// The touch is always taken so the rest of the gesture reaches this listener.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX < 0)
				onSwipeLeft();
			else
				onSwipeRight();
		} else if (velocityY < 0) {
			onSwipeUp();
		} else {
			onSwipeDown();
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the last position less the new one, so a finger moving up gives more than 0.
		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			if (distanceY > 0)
				onScrollUp();
			else
				onScrollDown();
		}
		return true;
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}

	public void onScrollUp() {
	}

	public void onScrollDown() {
	}
}
