/*
 * Checks what ThemeApp sets up when the application starts: the Config values, an analytics
 * session under the account UA-0000000-1 with two dispatched hits, the end of that session on
 * onTerminate, and the IMEI read from the telephony service.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sponsorpay.tapjoy.getjar.utils.Config;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAppTest {

	@Test
	public void appStartLoadsConfigAndRunsAnalyticsSession() {
		ThemeApp app = (ThemeApp) RuntimeEnvironment.getApplication();
		assertEquals("getjar-app-id", Config.GETJAR_APPID);
		assertEquals("tapjoy-token", Config.TAPJOY_TOKEN);
		assertTrue(Config.GA);
		assertTrue(Config.GOLAUNCHER);
		assertEquals("UA-0000000-1", Config.UA_NUMBER);
		assertEquals("http://localhost:8090/statistics", Config.STATISTICS_URL);
		assertEquals(-1, Config.GO_SMS_CHANNEL);

		// The tracker is a process-wide singleton, so this is the same instance the application
		// used.
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		assertTrue(tracker.isSessionStarted());
		assertEquals("UA-0000000-1", tracker.getAccountId());
		List<GoogleAnalyticsTracker.Hit> hits = tracker.getDispatchedHits();
		assertEquals(2, hits.size());
		assertEquals("/" + app.getPackageName() + "/start", hits.get(0).page);
		// The label -1 matches Config.GO_SMS_CHANNEL checked above.
		assertEquals("channel", hits.get(1).action);
		assertEquals("-1", hits.get(1).label);

		app.onTerminate();
		// stopSession only clears the started flag; the dispatched hits stay readable.
		assertFalse(tracker.isSessionStarted());
	}

	@Test
	public void appStartReadsImei() {
		ThemeApp app = (ThemeApp) RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		// Robolectric runs onCreate before the test body, so it is called again here to read the
		// device id set just above.
		app.onCreate();
		assertEquals("356938035643809", Config.IMEI);
	}
}
