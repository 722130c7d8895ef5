/*
 * Robolectric tests of in-app billing driven through the theme's request activity. A billing
 * service is bound for the market bind intent, and the activity is started with a request type.
 * The services it starts are then run by hand on one BillingService1 controller. Answers are read
 * from broadcasts of the inappbilling action, and the purchase record from PurchaseDatabase.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.MarketBillingServiceStandIn;
import com.jb.gosms.billing.BillingService1;
import com.jb.gosms.billing.PurchaseDatabase;
import com.jb.gosms.billing.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
	private Application app;
	private String item;
	private ServiceController<BillingService1> service;
	private int startId = 1;

	@Before
	public void setUp() {
		ApplyThemeActivity.mGjContext = null;
		// Clears the static context and the registered response handler, so no earlier test's
		// objects receive responses.
		ResponseHandler.register(null);
		app = RuntimeEnvironment.getApplication();
		item = app.getPackageName() + ".billing";
	}

	/** The store reports the item PURCHASED when asked by the given method. */
	private MarketBillingServiceStandIn store(final boolean onRestore) {
		// The overridden path sends OK, a PURCHASED change for the item, and an OK reply; the
		// other path keeps the base behavior. The flag therefore picks whether a purchase or a
		// restore delivers the item.
		return new MarketBillingServiceStandIn(app) {
			@Override
			protected Bundle requestPurchase(String p, String id, long r) {
				return onRestore ? super.requestPurchase(p, id, r) : buy(p, id, r);
			}

			@Override
			protected Bundle restoreTransactions(String p, long r) {
				return onRestore ? buy(p, p + ".billing", r) : super.restoreTransactions(p, r);
			}

			private Bundle buy(String p, String id, long r) {
				sendResponseCode(p, r, RESULT_OK);
				sendPurchaseStateChanged(p, PURCHASED, id);
				return reply(RESULT_OK, r);
			}
		};
	}

	private void bind(MarketBillingServiceStandIn store) {
		// Makes bindService for the market billing intent connect to the given service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
			new ComponentName("com.android.vending", "MarketBillingService"), store);
	}

	/** Starts ApplyThemeActivity as the messaging app would, then runs the started services. */
	private Activity start(int type) {
		Intent i = new Intent("com.jb.gosms.theme.getjar.applytheme.new").putExtra("type", type);
		Activity a = Robolectric.buildActivity(ApplyThemeActivity.class, i).setup().get();
		assertTrue(a.isFinishing());
		// Up to 20 rounds: idle the looper, take the next started service intent and deliver it
		// with a new start id. Intents without a component are skipped, and one controller is
		// reused so the service keeps its state across commands.
		for (int n = 0; n < 20; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedService();
			if (next == null) {
				break;
			}
			if (next.getComponent() == null) {
				continue;
			}
			if (service == null) {
				service = Robolectric.buildService(BillingService1.class, next).create();
			}
			service.withIntent(next).startCommand(0, startId++);
		}
		return a;
	}

	private String results() {
		List<Integer> r = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.jb.gosms.theme.inappbilling".equals(i.getAction())) {
				r.add(i.getIntExtra("result", -1));
			}
		}
		// Clears the broadcasts, so each call reports only the results since the last call.
		shadowOf(app).clearBroadcastIntents();
		return r.toString();
	}

	@Test
	public void purchaseNotBoughtAnswers7() {
		bind(new MarketBillingServiceStandIn(app));
		start(101);
		assertEquals("[7]", results());
		assertFalse(new PurchaseDatabase(app).hasPurchased(item));
	}

	@Test
	public void billingUnsupportedAnswers6() {
		start(101);
		// Result 6 comes both when nothing is bound and when the service answers 3 to the
		// supported check.
		assertEquals("no store bound", "[6]", results());
		bind(new MarketBillingServiceStandIn(app) {
			@Override
			protected int checkBillingSupported(String p) {
				return 3;
			}
		});
		start(101);
		assertEquals("store answers unavailable", "[6]", results());
	}

	@Test
	public void purchaseIsKeptAndPaidCheckAnswers2() {
		bind(store(false));
		start(101);
		assertEquals("[8]", results());
		assertTrue(new PurchaseDatabase(app).hasPurchased(item));
		app.getSharedPreferences("com.jb.gosms.theme.get_jar", 0).edit()
			.putLong("key_due_time", 1).commit();
		// Notes the next start id, so the test can show that the paid check runs no further
		// service command once the purchase is stored.
		int started = startId;
		Activity a = start(102);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("result", -1));
		assertEquals("no restore once bought", started, startId);
	}

	@Test
	public void restoreOnStartKeepsPurchase() {
		bind(store(true));
		// Type -1 requests nothing, yet the restore run at start records the purchase and
		// broadcasts 8.
		start(-1);
		assertTrue(new PurchaseDatabase(app).hasPurchased(item));
		assertEquals("[8]", results());
	}
}
