/*
 * Robolectric tests of a promotion activity. Its three pages advance on a 3-second timer and wrap
 * from the last page to the first, a swipe restarts the wait, and the indicator marks read through
 * mark follow the page. The button and the first page each open a view intent whose target depends
 * on the SIM operator.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static com.jb.gosmspro.theme.gjtheme2.ThemePreviewActivityTest.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class GOLauncherActivityTest {
	private GOLauncherActivity start() {
		// setup runs the lifecycle through resume; idling the looper then runs the first layout
		// and any posted work.
		GOLauncherActivity a = Robolectric.buildActivity(GOLauncherActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Clicks the view and returns the data of the next started activity, failing unless that
	 * activity was started with ACTION_VIEW.
	 */
	private static String opened(Activity a, View clicked) {
		clicked.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void pagesAdvanceEvery3sWrapAndSwipeRestartsWait() {
		GOLauncherActivity a = start();
		View root = a.getWindow().getDecorView();
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.containerView);
		assertEquals(3, pages.getChildCount());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
		assertEquals(R.drawable.page_current_golauncher, mark(root, 0));
		assertEquals(R.drawable.page_default_golauncher, mark(root, 1));

		// The swipe comes 2 s into the 3 s wait. If the first tick still applied, the check 1 s
		// later would already see page 3; instead page 3 is reached only during the following 1.5
		// s.
		idle(2000);
		ThemePreviewActivityTest.swipeLeft(pages);
		assertEquals(R.drawable.page_current_golauncher, mark(root, 1));
		// the wait started again at the swipe: 2 s later still on page 2 of 3
		idle(1000);
		assertEquals(pages.getWidth(), pages.getScrollX());
		idle(1500);
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
		assertEquals(R.drawable.page_current_golauncher, mark(root, 2));
		assertEquals(R.drawable.page_default_golauncher, mark(root, 1));
		// from the third page back to the first
		idle(3500);
		assertEquals(0, pages.getScrollX());
		assertEquals(R.drawable.page_current_golauncher, mark(root, 0));
	}

	@Test
	public void buttonAndPageOpenStoreOrBrowserInChina() {
		GOLauncherActivity a = start();
		View button = a.findViewById(R.id.button);
		View page = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.containerView)).getChildAt(0)).getChildAt(0);
		String store = "market://details?id=com.gau.go.launcherex&";
		assertTrue(opened(a, button).startsWith(store));
		assertTrue(opened(a, page).startsWith(store));

		// Without a ready SIM both views open the store listing. With a ready SIM and this
		// operator code, both open the same direct download address.
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSimOperator("46001");
		String apk = "https://cache.example/gosoft/go_launcher/qudao/go_launcher_ex_550.apk";
		assertEquals(apk, opened(a, button));
		assertEquals(apk, opened(a, page));
	}
}
