/*
 * Checks the integer that RequestThemePaidService broadcasts when it is started, across three
 * states of the shared preferences and the purchase database, and checks that
 * ApplytThemeIAPService.startIAPService starts that service.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jb.gosms.billing.Consts.PurchaseState;
import com.jb.gosms.billing.PurchaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestThemePaidServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the service as the messaging app would and returns the result it broadcasts. */
	private int paidResult() {
		// Cleared first so that get(0) below is the broadcast from this start, not one left by an
		// earlier call in the same test.
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildService(RequestThemePaidService.class,
			new Intent("com.jb.gosms.theme.getjar.paid.service")).create().startCommand(0, 1);
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.jb.gosms.theme.getjar.paid.result", sent.getAction());
		// -1 comes back only when the broadcast carries no result extra.
		return sent.getIntExtra("result", -1);
	}

	@Test
	public void trialThenNotPaidThenPaid() {
		SharedPreferences prefs = app.getSharedPreferences("com.jb.gosms.theme.get_jar", 0);
		long now = System.currentTimeMillis();
		assertEquals(5, paidResult());
		// The first start answers 5 and stores a due time later than the moment the test began.
		assertTrue("due time saved", prefs.getLong("key_due_time", -1) > now);
		// A due time of 1 ms after the epoch lies before now, which changes the answer from 5 to
		// 4.
		prefs.edit().putLong("key_due_time", 1).commit();
		assertEquals(4, paidResult());
		PurchaseDatabase db = new PurchaseDatabase(app);
		// A PURCHASED order for the product id made of the package name plus .billing changes the
		// answer to 2.
		db.updatePurchase("order.1", app.getPackageName() + ".billing", PurchaseState.PURCHASED, now, null);
		db.close();
		assertEquals(2, paidResult());
	}

	@Test
	public void startIAPServiceStartsIt() {
		ApplytThemeIAPService.startIAPService(app);
		assertEquals(ApplytThemeIAPService.class.getName(),
			shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
