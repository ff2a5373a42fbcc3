/*
 * Switches a two-page intro on horizontal flings. A leftward fling on page 0 shows page 1 with the
 * go button, and a rightward fling on page 1 returns to page 0. Every other gesture is ignored and
 * returns false, as does onFling itself.
 */
package cn.norvotix.sounddetection;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MainActivity activity;

	SwipeGestureListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent motionevent) {
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent motionevent) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent motionevent) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Start x minus end x, so a positive value means the finger moved left. For example, 300 →
		// 200 gives 100, which is over 10 and moves to page 1.
		float deltaX = e1.getX() - e2.getX();
		// Both animations are loaded on every fling, even if no page changes.
		Animation inFromRight = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
		Animation inFromLeft = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
		// Only the distance is tested against 10 pixels; velocity is ignored.
		if (deltaX > 10F && activity.introIndex == 0) {
			activity.introIndex = 1;
			activity.introImage.setImageResource(R.drawable.p22);
			activity.pageImage.setImageResource(R.drawable.p2);
			activity.goButton.setVisibility(View.VISIBLE);
			activity.introImage.startAnimation(inFromRight);
			activity.goButton.startAnimation(inFromRight);
		} else if (deltaX < -10F && activity.introIndex == 1) {
			activity.introIndex = 0;
			activity.introImage.setImageResource(R.drawable.p11);
			activity.pageImage.setImageResource(R.drawable.p1);
			// The go button shows only on page 1.
			activity.goButton.setVisibility(View.GONE);
			activity.introImage.startAnimation(inFromLeft);
		}
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent motionevent) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent motionevent) {
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent motionevent) {
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent motionevent) {
		return false;
	}
}
