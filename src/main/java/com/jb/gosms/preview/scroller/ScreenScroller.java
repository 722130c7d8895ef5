/*
 * Maps a row or column of equal-size screens onto one scroll position, mScroll, and sends every
 * change to a ScreenScrollerListener as a scrollBy delta while tracking which screen is current.
 * Touch moves drag that position, with halved and clamped movement past the first or last screen.
 * On release it flings to the previous, next or nearest screen through gotoScreen, and
 * onComputeScrollOffset then advances the position each frame through the active interpolator.
 * drawViews picks the two screens straddling the viewport and hands them to a pluggable
 * ScreenEffector, with an optional background drawn in parallax. setScreenSize, setOrientation,
 * setScreenCount and setPadding run as a cascade in that order: each one recomputes its derived
 * sizes and forces the next one to run, and setPadding ends by snapping to the destination screen.
 */
package com.jb.gosms.preview.scroller;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**
 * 屏幕滚动器
 */
public class ScreenScroller extends MScroller {
	/**
	 * 水平滚动
	 */
	public static final int HORIZONTAL = 0;

	/**
	 * 垂直滚动
	 */
	public static final int VERTICAL = 1;

	/**
	 * Minimum release speed, in pixels per second along the scroll axis, for a touch to move one
	 * screen; the tracker caps speed at 1000.
	 */
	protected static final int SNAP_VELOCITY = 500;
	static final int VELOCITY_THRESHOLD = 0;

	/**
	 * 滑动效果
	 */
	protected ScreenEffector mEffector;
	/**
	 * 随机效果列表
	 */
	protected ScreenEffector[] mRandomEffectors;

	/**
	 * 滚动时最大的x轴偏移量
	 */
	protected int mMaxScroll;

	/**
	 * 滚动时最小的x轴偏移量
	 */
	protected int mMinScroll;

	/**
	 * 滚动时X轴偏移量的变化范围
	 */
	protected int mScrollRange;

	/**
	 * 滚动时最后一屏最大X轴偏移量
	 */
	protected int mLastScreenPos;

	/**
	 * 滚动时x方向一侧未显示屏幕的的大小占用屏幕大小的比例
	 */
	protected float mPaddingFactor = 0.5f;

	/**
	 * 当前偏移屏幕值
	 */
	protected int mCurrentScreen;

	/**
	 * 滚动时的X轴偏移量
	 */
	protected int mScroll;

	/**
	 * 目标屏
	 */
	protected int mDstScreen;

	/**
	 * 总屏幕数
	 */
	protected int mScreenCount = 1;

	/**
	 * 1 / mScreenCount, used by getIndicatorOffset; setScreenCount only accepts positive counts.
	 */
	protected float mScreenCountInv;

	/**
	 * mScreenSize * mScreenCount, for example 480 * 3 = 1440.
	 */
	protected int mTotalSize;

	/**
	 * Reciprocal of mTotalSize, or 0 when it is 0, so getProgress never divides.
	 */
	protected float mTotalSizeInv;

	/**
	 * 当前滚动方向
	 */

	protected int mOrientation;

	/**
	 * 单屏在滚动方向上的大小
	 */
	protected int mScreenSize = 1;

	/**
	 * 屏幕宽度
	 */
	protected int mScreenWidth;

	/**
	 * Together with mScreenWidth, supplies mScreenSize for the current axis and the clip size used
	 * when drawing.
	 */
	protected int mScreenHeight;

	/**
	 * 滚动动画时间
	 */
	protected int mScrollingDuration = 450;

	/**
	 * 动态减速动画时间
	 */
	protected int mDecelerateDuration = 600;

	/**
	 * {@link #mMaxScroll}-{@link #mMinScroll}的倒数
	 */
	protected float mScrollRatio;

	/**
	 * 用于触屏事件监听
	 */
	protected VelocityTracker mVelocityTracker;

	/**
	 * 监听滚动事件
	 */
	protected ScreenScrollerListener mListener;

	/**
	 * Screen and axis coordinate at ACTION_DOWN; ACTION_UP compares them with the release point to
	 * choose a direction.
	 */
	protected int mTouchDownScreen;
	protected int mTouchDownP;
	protected int mTouchDownScrollP;
	/**
	 * Previous axis coordinate; each event's delta is taken from it.
	 */
	protected int mLastTouchP;
	protected int mLastTouchX;
	protected int mLastTouchY;

	/**
	 * 滚动前的X坐标
	 */
	protected int mOldScroll;
	protected boolean mCycloid;
	/**
	 * Interpolator of the running animation; gotoScreen may swap it per fling while
	 * mInterpolatorBak keeps the configured one.
	 */
	protected Interpolator mInterpolator;
	/**
	 * 备份的插值器
	 */
	protected Interpolator mInterpolatorBak;
	/**
	 * 是否启用背景特效
	 */
	protected boolean mEnableBackgroundEffect;

	/**
	 * 默认效果
	 */
	private final static ScreenEffector DEFAULT_EFFECTOR = new SimpleEffector();

	/**
	 * Active overshoot percentage, bounded by mMaxOverShootPercent and the effector's own limit; 0
	 * or less selects the default interpolator.
	 */
	int mOverShootPercent;
	/**
	 * When true the background slides in proportion to the scroll; otherwise it stays centred
	 * horizontally.
	 */
	boolean mBackgroundScrollEnabled = true;
	// ///////////////////////////////////////////////////////////////////////////
	// background drawing
	protected Drawable mBackgroundDrawable;
	/**
	 * Vertical background offset from setBackgroundOffsetY, plus the drawable's intrinsic size.
	 */
	protected int mBackgroundOffsetY;
	protected int mBackgroundHeight;
	protected int mBackgroundWidth;
	int mMaxOverShootPercent = 50;
	/**
	 * When set, both background drawing methods return at once because the background is drawn
	 * elsewhere.
	 */
	protected boolean mBgAlwaysDrawn;
	static final int QUALITY_LOW = 0;
	static final int QUALITY_MID = 1;
	static final int QUALITY_HIGH = 2;
	/**
	 * setDrawingQuality clamps the requested quality to mMaxDrawingQuality.
	 */
	int mMaxDrawingQuality;
	int mDrawingQuality;
	/**
	 * True while drawViews builds child caches, so a nested drawViews call returns immediately.
	 */
	boolean mDrawingCacheBuilding;
	/**
	 * 是否为屏幕子视图构建drawing cache
	 */
	boolean mScreenChildrenDrawingCacheEnabled = true;

	/**
	 * Recycles and drops the tracker so the next gesture obtains a fresh one.
	 */
	void clearVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ///
	// ///////////////////////////////////////////////////////////////////////////
	public interface ScreenEffector {
		/**
		 * 当ViewGroup的大小或滚动方向发生变化时被调用
		 */
		void onViewGroupSizeChanged(ScreenScroller scroller);

		/**
		 * 给这个特效最大可允许的超出屏幕范围偏移的百分比
		 */
		int getMaxOvershootPercent();

		/**
		 * 给ViewGroup添加滚动特效
		 * 
		 * @param bgAlwaysDrawn
		 *            背景是否需要一直绘制
		 * @param currentView
		 *            左侧应该显示的View
		 * @param nextScreenView
		 *            右侧应该显示的View
		 * @param currentScreenIndex
		 *            左侧View的屏幕索引
		 * @param offset_P
		 *            左侧View的偏移量
		 */
		boolean drawViews(Canvas canvas, ScreenScroller scroller, boolean bgAlwaysDrawn, SubScreen currentView, SubScreen nextScreenView, int currentScreenIndex, int offset_P);
	}

	/**
	 * Default effector: draws the two neighbouring screens side by side with no transformation.
	 */
	static class SimpleEffector implements ScreenEffector {
		/**
		 * Translating by scroll + offset_P puts the child offset_P pixels from the visible edge of
		 * the scrolled canvas, and the clip keeps it to one screen; the screen argument is not
		 * read.
		 */
		void drawView(Canvas canvas, ScreenScroller scroller, int screen, int offset_P, SubScreen child) {
			if (child != null) {
				int orientation = scroller.mOrientation;
				int scroll = scroller.mScroll;
				int width = scroller.mScreenWidth;
				int height = scroller.mScreenHeight;
				canvas.save();
				if (orientation == HORIZONTAL) {
					canvas.translate(scroll + offset_P, 0);
				} else {
					canvas.translate(0, scroll + offset_P);
				}
				canvas.clipRect(0, 0, width, height);
				child.draw(canvas);
				canvas.restore();
			}
		}

		/**
		 * Turns off the background effect, caps quality at low and reapplies the maximum
		 * overshoot, which setOvershootPercent then limits to this effector's 49.
		 */
		@Override
		public void onViewGroupSizeChanged(ScreenScroller scroller) {
			scroller.enableBackgroundEffect(false);
			scroller.setMaxDrawingQuality(QUALITY_LOW);
			scroller.setOvershootPercent(scroller.mMaxOverShootPercent);
		}

		/**
		 * Draws the background unless told it is already drawn, then the left/top screen at
		 * offset_P and the next one a full screen further on. It always reports false.
		 */
		@Override
		public boolean drawViews(Canvas canvas, ScreenScroller scroller, boolean bgAlwaysDrawn, SubScreen currentView, SubScreen nextScreenView, int currentScreenIndex, int offset_P) {
			int screenSize = scroller.mScreenSize;
			if (!bgAlwaysDrawn) {
				scroller.drawBackground(canvas);
			}
			drawView(canvas, scroller, currentScreenIndex, offset_P, currentView);
			drawView(canvas, scroller, currentScreenIndex + 1, offset_P + screenSize, nextScreenView);
			return false;
		}

		@Override
		public int getMaxOvershootPercent() {
			return 49;
		}
	}

	public interface ScreenScrollerListener {
		void scrollBy(int dx, int dy);

		int getScrollX();

		int getScrollY();

		void postInvalidate();

		SubScreen getSubScreen(int screen);

		void onScrollStart();

		void onScrollFinish(int currentIndex);

		void onFlingStart();

		void onScreenChanged(int newScreenIndex, int oldScreenIndex);

		void onScrollChanged(int newPos, int oldPos);
	}

	/**
	 * setDrawingQuality clamps to mMaxDrawingQuality, still 0 here, so quality stays QUALITY_LOW
	 * until setMaxDrawingQuality raises the cap. Other setters call the listener, so it must be
	 * non-null.
	 */
	public ScreenScroller(ScreenScrollerListener listener) {
		assert listener != null;
		mEffector = DEFAULT_EFFECTOR;
		mInterpolatorBak = DEFAULT_INTERPOLATOR;
		mInterpolator = mInterpolatorBak;
		setDrawingQuality(QUALITY_HIGH);
		mListener = listener;
	}

	/**
	 * Ignores unchanged or non-positive sizes; otherwise it reruns the whole orientation cascade.
	 */
	public void setScreenSize(int width, int height) {
		mState = 0;
		if (mScreenWidth == width && mScreenHeight == height)
			return;
		if (width <= 0 || height <= 0)
			return;

		mScreenWidth = width;
		mScreenHeight = height;
		int orientation = mOrientation;
		// to cause the change
		mOrientation = ~orientation;
		setOrientation(orientation);
		setBackgroundOffsetY();
	}

	/**
	 * Resets mScroll and the listener's scroll to the origin, takes mScreenSize from the matching
	 * dimension and zeroes the base-class fields of the unused axis.
	 */
	public void setOrientation(int orientation) {
		mState = 0;
		if (orientation == mOrientation)
			return;

		// 复位所有值
		mOrientation = orientation;
		mScroll = 0;
		mListener.scrollBy(-mListener.getScrollX(), -mListener.getScrollY());
		if (mOrientation == HORIZONTAL) {
			mScreenSize = mScreenWidth;
			mFinalY = 0;
			mCurrY = 0;
			mStartY = 0;
		} else {
			mScreenSize = mScreenHeight;
			mFinalX = 0;
			mCurrX = 0;
			mStartX = 0;
		}
		// 从新计算状态
		int screenCount = mScreenCount;
		// setScreenCount returns early on an equal count; -1 forces it to recompute sizes for the
		// new mScreenSize.
		mScreenCount = -1;
		setScreenCount(screenCount);
		if (mEffector != null) {
			mEffector.onViewGroupSizeChanged(this);
		}
	}

	/**
	 * Non-positive or unchanged counts are ignored. The destination is clamped into the new range.
	 * For a screen size of 480 and 3 screens, mLastScreenPos is 960.
	 */
	public void setScreenCount(int screenCount) {
		mState = 0;
		if (mScreenCount == screenCount)
			return;
		if (screenCount <= 0)
			return;

		mScreenCount = screenCount;
		mDstScreen = checkScreen(mDstScreen);
		mScreenCountInv = mScreenCount > 0 ? 1.f / mScreenCount : 0;

		mLastScreenPos = mScreenSize * (mScreenCount - 1);
		mTotalSize = mScreenSize * mScreenCount;
		mTotalSizeInv = mTotalSize > 0 ? (1.f / mTotalSize) : 0;
		float paddingFactor = mPaddingFactor;
		// Forces setPadding past its equality check so the scroll bounds are rebuilt.
		mPaddingFactor = -1f;
		setPadding(paddingFactor);
	}

	/**
	 * For size 480, pf 0.5 and last position 960: mMinScroll = -240 and mMaxScroll = min(1200,
	 * 1199) = 1199. The -1 keeps computeScreenIndex(1199) = 1439 / 480 = 2, the last screen, where
	 * 1200 would give 3.
	 */
	public void setPadding(float pf) {
		mState = 0;
		if (mPaddingFactor == pf) {
			return;
		}
		mPaddingFactor = Math.max(0.f, Math.min(pf, 0.5f));
		mMinScroll = Math.max(-(int) (mScreenSize * pf), -mScreenSize / 2);
		mMaxScroll = Math.min(mLastScreenPos + (int) (mScreenSize * pf), mLastScreenPos + mScreenSize / 2 - 1);
		// Keeps the range non-negative so mScrollRatio is either a positive reciprocal or 0.
		mMaxScroll = Math.max(mMinScroll, mMaxScroll);
		mScrollRatio = mMaxScroll > mMinScroll ? 1f / (mMaxScroll - mMinScroll) : 0;
		// update the state of current screen
		scrollScreenGroup(getDstScreen() * mScreenSize);
	}

	/**
	 * Single point where the position changes. A zero delta fires nothing, but mOldScroll is still
	 * updated for isScrollAtEnd.
	 */
	protected void scrollScreenGroup(int newScroll) {
		mOldScroll = mScroll;
		mScroll = newScroll;
		if (mScroll != mOldScroll) {
			if (mOrientation == HORIZONTAL) {
				mListener.scrollBy(mScroll - mOldScroll, 0);
			}
			else {
				mListener.scrollBy(0, mScroll - mOldScroll);
			}
			mListener.onScrollChanged(mScroll, mOldScroll);
			int oldScreen = mCurrentScreen;
			mCurrentScreen = computeScreenIndex(mScroll);
			if (mCurrentScreen != oldScreen) {
				mListener.onScreenChanged(mCurrentScreen, oldScreen);
			}
		}
	}

	/**
	 * Null selects the default; both the active and backup interpolators are replaced.
	 */
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator == null ? DEFAULT_INTERPOLATOR : interpolator;
		mInterpolatorBak = mInterpolator;
	}

	/**
	 * Duration used for touch flings, at least 1 ms.
	 */
	public void setDuration(int duration) {
		mScrollingDuration = Math.max(1, duration);
	}

	/**
	 * Null restores the default; the new effector is told at once so it can configure background,
	 * quality and overshoot.
	 */
	public void setEffector(ScreenEffector effector) {
		if (effector != null) {
			mEffector = effector;
		} else {
			mEffector = DEFAULT_EFFECTOR;
		}
		mEffector.onViewGroupSizeChanged(this);
	}

	/**
	 * Jumps without animation. mScroll can already be 0 while mCurrentScreen holds an older index,
	 * for example after setOrientation resets mScroll directly. scrollScreenGroup would then see
	 * no change, so the index and callback are set here instead.
	 */
	public void setCurrentScreen(int screen) {
		mState = 0;
		mDstScreen = checkScreen(screen);
		if (mDstScreen == 0 && mScroll == 0) {
			int oldScreen = mCurrentScreen;
			mCurrentScreen = 0;
			if (mCurrentScreen != oldScreen) {
				mListener.onScreenChanged(mCurrentScreen, oldScreen);
			}
		}
		else {
			scrollScreenGroup(mDstScreen * mScreenSize);
		}
	}

	/**
	 * Any position outside [0, mLastScreenPos), or a target past either end, overrides the
	 * requested screen with the nearest end. That bounce uses the decelerate duration and the
	 * viscous interpolator instead of the configured one.
	 */
	protected void flingToScreen(int screen, int duration) {
		Interpolator interpolator = mInterpolatorBak;
		if (mScroll < 0 || screen < 0) {
			duration = mDecelerateDuration;
			interpolator = VISCOUS_FLUID_INTERPOLATOR;
			screen = 0;
		} else if (mScroll >= mLastScreenPos || screen >= mScreenCount) {
			duration = mDecelerateDuration;
			interpolator = VISCOUS_FLUID_INTERPOLATOR;
			screen = mScreenCount - 1;
		}
		gotoScreen(screen, duration, interpolator);
	}

	/**
	 * Clamps into [0, mScreenCount - 1].
	 */
	protected int checkScreen(int screen) {
		return Math.max(0, Math.min(screen, mScreenCount - 1));
	}

	/**
	 * 
	 * @param screen
	 * @param duration
	 *            滚动时间
	 * @param interpolator
	 */
	protected void gotoScreen(int screen, int duration, Interpolator interpolator) {
		// Applies only to this animation; mInterpolatorBak is untouched.
		mInterpolator = interpolator == null ? DEFAULT_INTERPOLATOR : interpolator;
		mDstScreen = checkScreen(screen);
		// Distance from the current position to the target's rest position; zero means no
		// animation, and the finish callback fires immediately.
		int delta = mDstScreen * mScreenSize - mScroll;
		if (delta != 0) {
			if (mOrientation == HORIZONTAL) {
				onFling(mScroll, 0, delta, 0, duration);
			} else {
				onFling(0, mScroll, 0, delta, duration);
			}
			setDrawingQuality(QUALITY_LOW);
			mListener.onFlingStart();
			mListener.postInvalidate();
		}
		else {
			mState = 0;
			mListener.onScrollFinish(getDstScreen());
		}
	}

	/**
	 * nearestOnly swaps in the default interpolator, which avoids any configured overshoot.
	 */
	public void gotoScreen(int screen, int duration, boolean nearestOnly) {
		mListener.onScrollStart();
		gotoScreen(screen, duration, nearestOnly ? DEFAULT_INTERPOLATOR : mInterpolatorBak);
	}

	public final Interpolator getInterpolator() {
		return mInterpolatorBak;
	}

	public final ScreenEffector getEffector() {
		return mEffector;
	}

	public final int getOrientation() {
		return mOrientation;
	}

	public final int getScreenWidth() {
		return mScreenWidth;
	}

	public final int getScreenHeight() {
		return mScreenHeight;
	}

	public final int getScreenSize() {
		return mScreenSize;
	}

	public final int getScreenCount() {
		return mScreenCount;
	}

	public final int getScroll() {
		return mScroll;
	}

	public final int getCurrentScreen() {
		return mCurrentScreen;
	}

	public int getDstScreen() {
		return mDstScreen;
	}

	/**
	 * Positive when the previous screen shows. For size 480, current screen 1 and scroll 400, the
	 * result is 80.
	 */
	public final int getCurrentScreenOffset() {
		return mCurrentScreen * mScreenSize - mScroll;
	}

	/**
	 * Rounds to the nearest screen: with size 480, positions 240 to 719 give 1. Java division
	 * truncates toward zero, so positions down to mMinScroll still give 0.
	 */
	protected int computeScreenIndex(int position) {
		return (position + mScreenSize / 2) / mScreenSize;
	}

	/**
	 * Returns null for out-of-range, missing or non-visible screens, so drawing skips them.
	 */
	public SubScreen getView(int screen) {
		if (screen >= 0 && screen < mScreenCount) {
			SubScreen view = mListener.getSubScreen(screen);
			boolean visible = view != null && view.getVisibility() == View.VISIBLE;
			if (visible) {
				return view;
			}
		}
		return null;
	}

	public int getScreenScroll(int screen) {
		screen = checkScreen(screen);
		return mScreenSize * screen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev, int action) {
		mLastTouchX = (int) ev.getX();
		mLastTouchY = (int) ev.getY();
		// dp is old minus new, so a finger moving left or up raises the scroll.
		int touchP = mOrientation == HORIZONTAL ? mLastTouchX : mLastTouchY;
		final int dp = mLastTouchP - touchP;
		mLastTouchP = touchP;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
			onScroll(dp);
			return true;
		case MotionEvent.ACTION_DOWN:
			/*
			 * If being flinged and user touches the screen, initiate drag;
			 * otherwise don't.
			 */
			clearVelocityTracker();
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mTouchDownP = mLastTouchP;
			mTouchDownScrollP = mScroll;
			mTouchDownScreen = mCurrentScreen;
			// A touch during an animation marks the state as dragging, so onScroll does not send
			// onScrollStart again.
			if (mState != 0) {
				mState = 2;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
			// Pixels per second, capped at 1000 in both directions.
			mVelocityTracker.computeCurrentVelocity(1000, 1000.f);
			int velocityP = (int) (mOrientation == HORIZONTAL ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity());
			clearVelocityTracker();
			// Speed and net finger direction must agree. A fast swipe that ends behind its start
			// point falls back to the nearest screen.
			if (velocityP > SNAP_VELOCITY && mTouchDownP < touchP) {
				flingToScreen(mTouchDownScreen - 1, mScrollingDuration);
			} else if (velocityP < -SNAP_VELOCITY && mTouchDownP > touchP) {
				flingToScreen(mTouchDownScreen + 1, mScrollingDuration);
			} else {
				// back to current nearest
				flingToScreen(computeScreenIndex(mScroll), mScrollingDuration);
			}
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean drawViews(Canvas canvas) {
		// Returns before drawing when there is nothing to draw or when called again while caches
		// are being built.
		if (mScreenCount < 1 || mDrawingCacheBuilding) {
			return true;
		}
		int screen = mCurrentScreen;
		int offset = getCurrentScreenOffset();
		// Moves to the screen that starts at or before the viewport edge. With size 480 and scroll
		// 400: screen 0 at offset -400, then screen 1 at 80.
		if (offset > 0) {
			--screen;
			offset -= mScreenSize;
		} else if (offset == 0) {
			drawCurrentScreen(canvas, mBgAlwaysDrawn);
			return true;
		}
		boolean done = true;
		SubScreen v1 = getView(screen++);
		SubScreen v2 = getView(screen);
		if (mScreenChildrenDrawingCacheEnabled) {
			mDrawingCacheBuilding = true;
			if (v1 != null) {
				v1.buildChildrenDrawingCache();
			}
			if (v2 != null) {
				v2.buildChildrenDrawingCache();
			}
			mDrawingCacheBuilding = false;
		}
		// Without the background effect, the scroller draws the background itself and tells the
		// effector it is already drawn whenever a drawable exists. A RuntimeException from the
		// effector turns the result into false.
		if (!mEnableBackgroundEffect) {
			drawBackground(canvas);
			try {
				done = mEffector.drawViews(canvas, this, mBgAlwaysDrawn || mBackgroundDrawable != null, v1, v2, screen - 1, offset);
			} catch (RuntimeException e) {
				done = false;
			}
		} else {
			try {
			done = mEffector.drawViews(
					canvas, this, mBgAlwaysDrawn, v1, v2, screen - 1,
					offset);
			} catch (RuntimeException e) {
				done = false;
			}
		}

		return done;
	}

	/**
	 * 当临界点滚动时添加弹簧效果
	 */
	protected int onScrollAtEnd(int dp) {
		dp /= 2;
		return Math.max(mMinScroll - mScroll, Math.min(dp, mMaxScroll - mScroll));
	}

	@Override
	protected void onScroll(int dp) {
		// Resistance applies whenever the new position would leave [0, mLastScreenPos).
		int scroll = mScroll + dp;

		if (scroll < 0 || scroll >= mLastScreenPos) {
			dp = onScrollAtEnd(dp);
		}
		if (dp != 0) {
			if (mState == 0) {
				mState = 2;
				setDrawingQuality(QUALITY_HIGH);
				mListener.onScrollStart();
			}
			scrollScreenGroup(mScroll + dp);
		}
	}

	@Override
	protected void onComputeScrollOffset(int timePassed) {
		// Interpolates the start + delta along the active axis. Once finished, the exact final
		// value is used instead of the rounded product.
		float timeFraction = mInterpolator.getInterpolation(timePassed * mDurationReciprocal);
		scrollScreenGroup(mOrientation == HORIZONTAL ? (isFinished() ? mFinalX : mStartX + Math.round(mDeltaX * timeFraction)) : (isFinished() ? mFinalY : mStartY
				+ Math.round(mDeltaY * timeFraction)));
		if (isFinished()) {
			// A random effector is chosen only after a normal screen change, not after an edge
			// bounce, judged from the position before the last step.
			if (mRandomEffectors != null && !isScrollAtEnd()) {
				int index = (int) (Math.random() * mRandomEffectors.length);
				setEffector(mRandomEffectors[index]);
			}
			mListener.onScrollFinish(getDstScreen());
		}
		mListener.postInvalidate();
	}

	@Override
	public void abortAnimation() {
		super.abortAnimation();
		// Evaluates one last frame at the full duration so the position and finish callbacks
		// follow the stopped animation.
		onComputeScrollOffset(mDuration);
	}

	@Override
	public int getCurrX() {
		// The active axis reports mScroll; the other axis reports the base value zeroed by
		// setOrientation.
		return mOrientation == HORIZONTAL ? mScroll : mCurrX;
	}

	@Override
	public int getCurrY() {
		return mOrientation == HORIZONTAL ? mCurrY : mScroll;
	}

	protected boolean isScrollAtEnd() {
		return mOldScroll < 0 || mOldScroll >= mLastScreenPos;
	}

	/**
	 * Bounds use the drawable's intrinsic size. Null clears the drawable but keeps the old
	 * dimensions.
	 */
	public void setBackground(Drawable background) {
		mBackgroundDrawable = background;
		if (mBackgroundDrawable != null) {
			mBackgroundWidth = mBackgroundDrawable.getIntrinsicWidth();
			mBackgroundHeight = mBackgroundDrawable.getIntrinsicHeight();
			mBackgroundDrawable.setBounds(0, 0, mBackgroundWidth, mBackgroundHeight);
			setBackgroundOffsetY();
		}

	}

	void setBackgroundOffsetY() {
		// Centres the background vertically. For background 1000, screen 800 and offset 0, it is
		// 100, drawn at -100.
		mBackgroundOffsetY = (mScreenOffsetY + mBackgroundHeight - mScreenHeight) / 2;
	}

	int getBackgroundOffsetX(int scroll) {
		if (mBackgroundScrollEnabled) {
			// Maps [mMinScroll, mMaxScroll] onto [0, background width minus screen width]. For
			// widths 960 and 480, range -240 to 1199 and scroll 480: 480 * 720 / 1439 is about
			// 240.2, rounded to 240.
			float x = (mBackgroundWidth - mScreenWidth) * (scroll - mMinScroll) * mScrollRatio;
			return (int) (0.5f + x);
		}
		return (mBackgroundWidth - mScreenWidth) / 2;
	}

	protected int mScreenOffsetY;

	public void setScreenOffsetY(int screenOffsetY) {
		mScreenOffsetY = screenOffsetY;
		setBackgroundOffsetY();
	}

	/**
	 * Auto-unboxing throws NullPointerException on a null argument.
	 */
	public void setBackgroundScrollEnabled(Boolean scrollEnabled) {
		mBackgroundScrollEnabled = scrollEnabled;
	}

	public Drawable getBackground() {
		return mBackgroundDrawable;
	}

	public int getBackgroundOffsetX() {
		return getBackgroundOffsetX(mScroll);
	}

	public int getBackgroundOffsetY() {
		return mBackgroundOffsetY;
	}

	public void drawBackground(Canvas canvas) {
		if (mBgAlwaysDrawn) {
			return;
		}
		if (mBackgroundDrawable != null) {
			// Adds mScroll on the active axis so the background stays fixed to the viewport apart
			// from its parallax shift. The translation is then undone.
			int offsetX = -getBackgroundOffsetX(mScroll);
			int offsetY = -mBackgroundOffsetY;
			if (mOrientation == HORIZONTAL) {
				offsetX += mScroll;
			} else {
				offsetY += mScroll;
			}
			canvas.translate(offsetX, offsetY);
			mBackgroundDrawable.draw(canvas);
			canvas.translate(-offsetX, -offsetY);
		}
	}

	public void drawCurrentScreen(Canvas canvas, boolean bgDrawn) {
		final SubScreen child = getView(mCurrentScreen);
		if (child != null) {
			canvas.save();
			if (mOrientation == HORIZONTAL) {
				canvas.translate(mScroll, 0);
			} else {
				canvas.translate(0, mScroll);
			}
			if (!bgDrawn) {
				drawBackgroundOnScreen(canvas, mCurrentScreen);
			}
			// When idle with caching on, the child stops drawing from cached children.
			if (isFinished() && mScreenChildrenDrawingCacheEnabled) {
				child.setChildrenDrawnWithCacheEnabled(false);
			}
			try {
				// Swallowing the exception lets canvas.restore still run.
				child.draw(canvas);
			} catch (RuntimeException e) {

			}
			canvas.restore();
		}
	}

	public void drawBackgroundOnScreen(Canvas canvas, int screen) {
		if (mBgAlwaysDrawn) {
			return;
		}
		if (mBackgroundDrawable != null) {
			screen = checkScreen(screen);
			// Parallax is taken from the screen's rest position rather than the live scroll.
			int offsetX = -getBackgroundOffsetX(screen * mScreenSize);
			int offsetY = -mBackgroundOffsetY;
			canvas.translate(offsetX, offsetY);
			mBackgroundDrawable.draw(canvas);
			canvas.translate(-offsetX, -offsetY);
		}
	}

	/**
	 * 是否启用背景特效
	 * 
	 * @param enabled
	 */
	public void enableBackgroundEffect(boolean enabled) {
		mEnableBackgroundEffect = enabled;
	}

	public void setOvershootPercent(int percent) {
		final int maxPercent = mMaxOverShootPercent;
		// Takes the smallest of the request, the scroller maximum and the effector's limit. The
		// interpolator is rebuilt only on change, and setInterpolator replaces any custom
		// interpolator.
		percent = Math.min(Math.min(percent, maxPercent), mEffector.getMaxOvershootPercent());
		if (mOverShootPercent != percent) {
			mOverShootPercent = percent;
			if (percent <= 0) {
				setInterpolator(DEFAULT_INTERPOLATOR);
			} else {
				float t = solveOvershootInterpolatorTension(percent);
				setInterpolator(new OvershootInterpolator(t));
			}
		}
	}

	public void setMaxOvershootPercent(int percent) {
		// Negative values become 0, which selects the default interpolator.
		mMaxOverShootPercent = Math.max(0, percent);
		setOvershootPercent(mMaxOverShootPercent);
	}

	public float getProgress() {
		// Fraction of total size. For 3 screens of 480 and scroll 480 it is about 0.333;
		// overscroll gives values outside [0, 1).
		return mScroll * mTotalSizeInv;
	}

	public int getIndicatorOffset() {
		// Clamps to [0, mLastScreenPos] and divides by the count, rounded. Scroll 960 over 3
		// screens gives 320.
		int progress = Math.max(0, Math.min(mScroll, mLastScreenPos));
		return (int) (progress * mScreenCountInv + 0.5f);
	}

	/**
	 * 设置背景是否总是由外部绘制
	 */
	public void setBackgroundAlwaysDrawn(boolean flag) {
		mBgAlwaysDrawn = flag;
	}

	/**
	 * Set drawing quality of screen scroller
	 * 
	 * @param maxquality
	 *            the max quality value of current scroller, values below 0 are treated as 0
	 */
	public void setMaxDrawingQuality(int maxquality) {
		// The new cap also becomes the current quality.
		mMaxDrawingQuality = Math.max(0, maxquality);
		setDrawingQuality(mMaxDrawingQuality);
	}

	void setDrawingQuality(int quality) {
		quality = Math.min(quality, mMaxDrawingQuality);
		if (mDrawingQuality != quality) {
			mDrawingQuality = quality;
			switch (mDrawingQuality) {
			case QUALITY_LOW:

				break;
			case QUALITY_MID:

				break;
			case QUALITY_HIGH:

				break;
			default:
				break;
			}
		}
	}

	void recycle() {

		// Releases the tracker the same way clearVelocityTracker does.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 设置滚动时是否为SubScreen的子视图构建绘制缓存
	 * 
	 * @param enabled
	 *            是否启用SubScreen子视图的绘制缓存
	 */
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		// Read when drawViews builds caches and when drawCurrentScreen switches cached drawing
		// off.
		mScreenChildrenDrawingCacheEnabled = enabled;
	}

}
