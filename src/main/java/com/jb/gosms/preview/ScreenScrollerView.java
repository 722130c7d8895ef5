package com.jb.gosms.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.jb.gosms.preview.scroller.ScreenScroller;
import com.jb.gosms.preview.scroller.SubScreen;

/**
 * Shows its children as horizontal pages, one screen each, moved by a {@link ScreenScroller}:
 * touch drags and flings, {@link #gotoScreen(int, boolean)} scrolls or jumps.
 */
public class ScreenScrollerView extends ViewGroup implements ScreenScroller.ScreenScrollerListener {
	private static final int SCROLL_DURATION = 450;
	private static final int FRAME_DELAY = 16;

	private ScreenScroller mScroller;
	private ScreenChangedListener mScreenChangedListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	// Advances a running fling without waiting for a draw; each step posts the next one through
	// postInvalidate until the fling ends.
	private Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			computeScroll();
		}
	};

	public interface ScreenChangedListener {
		void onScreenChanged(int currentIndex);
	}

	public ScreenScrollerView(Context context) {
		this(context, null);
	}

	public ScreenScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new ScreenScroller(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Replaces the pages.
	 * 
	 * @param childrenDrawingCache
	 *            whether the children of the pages are drawn from their drawing cache while
	 *            scrolling
	 */
	public void setScreenViews(ScrollerFrameLayout[] views, boolean childrenDrawingCache) {
		removeAllViews();
		for (ScrollerFrameLayout view : views) {
			addView(view);
		}
		mScroller.setChildrenDrawingCacheEnabled(childrenDrawingCache);
		mScroller.setScreenCount(views.length);
	}

	public void setScreenChangedListener(ScreenChangedListener listener) {
		mScreenChangedListener = listener;
	}

	/**
	 * Scrolls to the screen, or without animation shows it at once (also before the first
	 * layout).
	 */
	public void gotoScreen(int screen, boolean animate) {
		if (animate) {
			mScroller.gotoScreen(screen, SCROLL_DURATION, true);
		} else {
			mScroller.setCurrentScreen(screen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only on a real change: setScreenSize also stops a running fling.
		mScroller.setScreenSize(w, h);
		// setScreenSize scrolls back to the target screen but leaves the current index stale when
		// that is screen 0
		mScroller.setCurrentScreen(mScroller.getDstScreen());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Page i sits at i screens, where the scroll puts it, so touches reach the page shown.
		final int width = r - l;
		final int height = b - t;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		mScroller.drawViews(canvas);
	}

	@Override
	public void computeScroll() {
		mScroller.computeScrollOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// A touch on a running fling takes it over at once.
			mDragging = !mScroller.isFinished();
			mScroller.onTouchEvent(ev, MotionEvent.ACTION_DOWN);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL) {
			// settles on the nearest screen like a release
			action = MotionEvent.ACTION_UP;
		}
		mScroller.onTouchEvent(ev, action);
		if (action == MotionEvent.ACTION_UP) {
			mDragging = false;
		}
		return true;
	}

	// ScreenScrollerListener; scrollBy, getScrollX and getScrollY are the View's own.

	@Override
	public void postInvalidate() {
		super.postInvalidate();
		removeCallbacks(mScrollStep);
		postDelayed(mScrollStep, FRAME_DELAY);
	}

	@Override
	public SubScreen getSubScreen(int screen) {
		return (SubScreen) getChildAt(screen);
	}

	@Override
	public void onScrollStart() {
	}

	@Override
	public void onScrollFinish(int currentIndex) {
	}

	@Override
	public void onFlingStart() {
	}

	@Override
	public void onScreenChanged(int newScreenIndex, int oldScreenIndex) {
		if (mScreenChangedListener != null) {
			mScreenChangedListener.onScreenChanged(newScreenIndex);
		}
	}

	@Override
	public void onScrollChanged(int newPos, int oldPos) {
	}
}
