package cn.norvotix.sounddetection;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class SwipeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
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
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float f, float f1) {
		float f2;
		float f3;
		float f4;
		android.view.animation.Animation animation;
		android.view.animation.Animation animation1;
		f2 = e1.getY();
		f3 = e2.getY();
		f4 = e1.getX() - e2.getX();
		animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
		animation1 = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
		if (f4 > 10F && activity.introIndex == 0) {
			activity.introIndex = 1;
			activity.introImage.setImageResource(R.drawable.p22);
			activity.pageImage.setImageResource(R.drawable.p2);
			activity.goButton.setVisibility(View.VISIBLE);
			activity.introImage.startAnimation(animation);
			activity.goButton.startAnimation(animation);
		} else if (f4 < -10F && activity.introIndex == 1) {
			activity.introIndex = 0;
			activity.introImage.setImageResource(R.drawable.p11);
			activity.pageImage.setImageResource(R.drawable.p1);
			activity.goButton.setVisibility(View.GONE);
			activity.introImage.startAnimation(animation1);
		}
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent motionevent) {
	}

	@Override
	public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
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
