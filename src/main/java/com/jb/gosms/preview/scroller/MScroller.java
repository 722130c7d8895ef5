package com.jb.gosms.preview.scroller;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Base of the scrollers: keeps the state and the time arithmetic of a fling, and leaves the
 * touch handling, the drawing and the position along the fling to the subclass.
 */
public abstract class MScroller {
	public static final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();

	/**
	 * Viscous fluid: an exponential ease-in up to a point, then an exponential ease-out, scaled so
	 * that 1 maps to 1.
	 */
	public static final Interpolator VISCOUS_FLUID_INTERPOLATOR = new Interpolator() {
		private static final float SCALE = 8.0f;
		private final float mNormalize = 1.0f / viscousFluid(1.0f);

		private float viscousFluid(float x) {
			x *= SCALE;
			if (x < 1.0f) {
				x -= 1.0f - (float) Math.exp(-x);
			} else {
				float start = (float) Math.exp(-1);
				x = start + (1.0f - (float) Math.exp(1.0f - x)) * (1.0f - start);
			}
			return x;
		}

		@Override
		public float getInterpolation(float input) {
			return viscousFluid(input) * mNormalize;
		}
	};

	/**
	 * 0: idle, 1: flinging, 2: dragging
	 */
	protected int mState;
	protected int mStartX;
	protected int mStartY;
	protected int mCurrX;
	protected int mCurrY;
	protected int mFinalX;
	protected int mFinalY;
	protected int mDeltaX;
	protected int mDeltaY;
	protected int mDuration;
	protected float mDurationReciprocal;
	protected long mStartTime;

	/**
	 * The tension of an OvershootInterpolator whose curve peaks at 1 + percent / 100.
	 */
	public static float solveOvershootInterpolatorTension(int percent) {
		// (t - 1)^2 * ((T + 1) * (t - 1) + T) + 1 peaks where t - 1 = -2T / (3(T + 1)), with an
		// overshoot of 4T^3 / (27(T + 1)^2), which grows with T; bisect on T.
		float target = percent / 100f;
		float lo = 0;
		float hi = 1;
		while (overshoot(hi) < target) {
			hi *= 2;
		}
		for (int i = 0; i < 50; i++) {
			float mid = (lo + hi) / 2;
			if (overshoot(mid) < target) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return (lo + hi) / 2;
	}

	private static float overshoot(float tension) {
		return 4 * tension * tension * tension / (27 * (tension + 1) * (tension + 1));
	}

	protected void onFling(int startX, int startY, int dx, int dy, int duration) {
		mState = 1;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mStartX = startX;
		mStartY = startY;
		mCurrX = startX;
		mCurrY = startY;
		mDeltaX = dx;
		mDeltaY = dy;
		mFinalX = startX + dx;
		mFinalY = startY + dy;
		mDuration = duration;
		mDurationReciprocal = 1.0f / duration;
	}

	/**
	 * Advances a running fling to the current animation time.
	 * 
	 * @return false when no fling is running
	 */
	public boolean computeScrollOffset() {
		if (mState != 1) {
			return false;
		}
		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
		if (timePassed >= mDuration) {
			timePassed = mDuration;
			mState = 0;
			mCurrX = mFinalX;
			mCurrY = mFinalY;
		}
		onComputeScrollOffset(timePassed);
		return true;
	}

	public boolean isFinished() {
		return mState == 0;
	}

	public void abortAnimation() {
		mState = 0;
		mCurrX = mFinalX;
		mCurrY = mFinalY;
	}

	public int getCurrX() {
		return mCurrX;
	}

	public int getCurrY() {
		return mCurrY;
	}

	public abstract boolean onTouchEvent(MotionEvent ev, int action);

	public abstract boolean drawViews(Canvas canvas);

	/**
	 * A drag by dp pixels along the scroll direction.
	 */
	protected abstract void onScroll(int dp);

	/**
	 * Moves to the position timePassed milliseconds into the fling; isFinished() is already true
	 * on the last step.
	 */
	protected abstract void onComputeScrollOffset(int timePassed);
}
