/*
 * Drives ThemePreviewActivity through Robolectric. It covers the three preview pages with matching
 * indicator dots, the install tips and their texts, the theme info page, and the download button
 * that opens a store page. It also covers the GOLauncherActivity started on finish, unless the
 * store was already opened or the intent asked for update mode. The helpers start the activity and
 * run its posted work, read texts and dot drawables, and turn pages by a call or a simulated drag,
 * idling the main looper so scrolling ends before each check.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.gosms.preview.ScreenScrollerView;
import com.jb.gosms.preview.ThemeContainerView;
import com.jb.gosms.preview.ThemeListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {
	/**
	 * Prefix of the store link; the test checks only this start of the data string.
	 */
	private static final String STORE = "market://details?id=com.jb.gosms&";

	private ActivityController<ThemePreviewActivity> start(Intent intent) {
		ActivityController<ThemePreviewActivity> c = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup();
		// Runs work the activity posted during setup, such as the height reset after layout.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that the i-th dot's drawable was made from, so focus and unfocus are
	 * told apart by resource.
	 */
	static int mark(View root, int i) {
		ViewGroup indicator = (ViewGroup) root.findViewById(R.id.indicator);
		return shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	static void gotoPage(View root, int id, int page) {
		((ScreenScrollerView) root.findViewById(id)).gotoScreen(page, true);
		// With animation true, gotoScreen scrolls over time; idling one second of looper time lets
		// it reach the page before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void swipeLeft(View v) {
		// The drag runs along the vertical middle, from 80% of the width to 30% in five moves of
		// 10%, 10 ms apart, lifting at 60 ms: half a page to the left in 60 ms.
		int w = v.getWidth(), y = v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0.8f * w, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, (0.8f - 0.1f * i) * w, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0.3f * w, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void launcherShowsPreviewPagesInfoAndOpensStore() {
		ThemePreviewActivity a = start(new Intent()).get();
		View root = a.getWindow().getDecorView();
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.scrollview);
		// Three pages, each with one dot; dot 0 is focused at start.
		assertEquals(3, pages.getChildCount());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(root, 0));
		assertEquals(R.drawable.theme_preview_indicator_unfocus, mark(root, 1));
		assertEquals("Messaging app theme", text(root, R.id.title));
		assertEquals("1. Install the messaging app from the store.", text(root, R.id.tips1));
		assertEquals("2. Open its theme settings and pick this theme.", text(root, R.id.tips2));
		assertEquals("Download the messaging app", text(root, R.id.download));
		// resetHeight after layout built the first image: page height less the 10 px padding
		ViewGroup first = (ViewGroup) pages.getChildAt(0);
		assertEquals(1, first.getChildCount());
		assertTrue(pages.getHeight() > 10);
		// For example, a page 800 px high gives the first image a height of 790.
		assertEquals(pages.getHeight() - 10, first.getChildAt(0).getLayoutParams().height);
		assertTrue(((ImageView) first.getChildAt(0)).getDrawable() != null);
		View info = pages.getChildAt(2);
		assertEquals("Name: Theme Two", text(info, R.id.theme_name));
		assertEquals("Version: 1.0", text(info, R.id.theme_version));
		assertEquals("Developer: Theme studio", text(info, R.id.theme_dev));
		assertEquals("Feedback: feedback@example.com", text(info, R.id.theme_feedback));
		assertEquals("Blog: https://blog.example.com", text(info, R.id.theme_blog));

		a.findViewById(R.id.download).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith(STORE));
		// sent to the store already: leaving does not advertise the launcher
		a.finish();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void lastPageHidesTipsAndSwipeTurnsPage() {
		ThemePreviewActivity a = start(new Intent()).get();
		View root = a.getWindow().getDecorView();
		View tips = a.findViewById(R.id.tips_layout);
		gotoPage(root, R.id.scrollview, 2);
		// The tips go away on page 2 and come back on page 0.
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(root, 2));
		assertEquals(R.drawable.theme_preview_indicator_unfocus, mark(root, 0));
		gotoPage(root, R.id.scrollview, 0);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(root, 0));

		swipeLeft(a.findViewById(R.id.scrollview));
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(root, 1));
		// Page n sits at n times the page width, so one page to the right means a scroll of one
		// width.
		assertEquals(a.findViewById(R.id.scrollview).getWidth(), a.findViewById(R.id.scrollview).getScrollX());
	}

	@Test
	public void pageOutOfRangeStaysOnLastPage() {
		ThemePreviewActivity a = start(new Intent()).get();
		View root = a.getWindow().getDecorView();
		ThemeContainerView pages = (ThemeContainerView) a.findViewById(R.id.scrollview);
		// Page 5 of three is held at the last page, 2, so the scroll is twice the width.
		pages.gotoScreen(5, false);
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(root, 2));

		ThemeListView[] two = { (ThemeListView) pages.getChildAt(0), (ThemeListView) pages.getChildAt(1) };
		// With only two pages, page 2 no longer exists and the view moves back to page 1.
		pages.setViews(two);
		assertEquals(pages.getWidth(), pages.getScrollX());
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(root, 1));
	}

	@Test
	public void leavingOpensLauncherPromoOnlyInDownloadMode() {
		ThemePreviewActivity a = start(new Intent()).get();
		a.finish();
		// Without extras the activity is in download mode, and finishing it starts
		// GOLauncherActivity.
		assertEquals(GOLauncherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// With update set to true, the button and tip texts switch to update wording and finishing
		// starts nothing.
		a = start(new Intent().putExtra("update", true)).get();
		View root = a.getWindow().getDecorView();
		assertEquals("Update the messaging app", text(root, R.id.download));
		assertEquals("1. Update the messaging app to its newest version.", text(root, R.id.tips1));
		a.finish();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void recreateKeepsPageAndLauncherPromo() {
		ActivityController<ThemePreviewActivity> c = start(new Intent());
		gotoPage(c.get().getWindow().getDecorView(), R.id.scrollview, 1);
		// Recreating keeps both page 1 and the launcher start on finish.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ThemePreviewActivity a = c.get();
		View pages = a.findViewById(R.id.scrollview);
		assertEquals(pages.getWidth(), pages.getScrollX());
		assertEquals(R.drawable.theme_preview_indicator_focus, mark(a.getWindow().getDecorView(), 1));
		a.finish();
		assertEquals(GOLauncherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
