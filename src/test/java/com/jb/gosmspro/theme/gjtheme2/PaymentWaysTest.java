/*
 * Robolectric tests of paying through GetJar, SponsorPay and Tapjoy. Each test clears the
 * statistics address and the static context, ends the trial, and starts the request activity with
 * only one way turned on. Most tests then check that paying broadcasts purchase success and that a
 * later paid check answers has-purchase.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.sponsorpay.tapjoy.getjar.utils.Config;
import com.tapjoy.sdk.android.publisher.TapjoyConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentWaysTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ApplyThemeActivity.mGjContext = null;
		// An empty address makes StaticsUtil skip every upload.
		Config.STATISTICS_URL = "";
		app.getSharedPreferences(ApplyThemeActivity.PREFERENCE_NAME, Context.MODE_PRIVATE)
			.edit().putLong(ApplyThemeActivity.KEY_DUE_TIME, 1).commit();
	}

	private Activity start(int type, int version, String way) {
		// Turns get_jar and iap off and the named way on; a name such as "x" turns on no way at
		// all.
		Intent intent = new Intent(ApplyThemeActivity.ACTION_NAME).putExtra("type", type)
			.putExtra("version", version).putExtra("get_jar", false).putExtra("iap", false)
			.putExtra(way, true);
		// Only create runs, so dialogs shown during onCreate can be read right away.
		return Robolectric.buildActivity(ApplyThemeActivity.class, intent).create().get();
	}

	private int paidCheck() {
		Activity a = start(ApplyThemeActivity.REQUEST_IS_PAID, 0, "x");
		Intent result = shadowOf(a).getResultIntent();
		// Returns -1 when the activity set no result intent.
		return result == null ? -1 : result.getIntExtra("result", -1);
	}

	private boolean broadcastPaid() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (ApplyThemeActivity.ACTION_NAME_GET_JAR.equals(i.getAction())
					&& i.getIntExtra("result", -1) == ApplyThemeActivity.GET_JAR_PURCHASE_SUCCESS) {
				return true;
			}
		}
		return false;
	}

	private void clickOnlyChoice() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The list is the first child of the dialog's custom panel. With a single way on, its only
		// row is clicked with that row's bean id.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
	}

	@Test
	public void getJarPurchaseAtSimCountryPriceMarksPaid() {
		// With a ready SIM and country de the product is priced at 80. A progress dialog shows
		// until idling the looper completes the product load.
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimCountryIso("de");
		ApplyThemeActivity a = (ApplyThemeActivity) start(ApplyThemeActivity.GET_JAR_PURCHASE, 0, "get_jar");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());

		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		assertEquals("gjtheme2", a.mRewardPage.getProduct().getProductId());
		assertEquals(80, a.mRewardPage.getProduct().getAmount());
		assertFalse(broadcastPaid());
		assertEquals(ApplyThemeActivity.GET_JAR_NOT_HAS_PURCHASE, paidCheck());

		// Sending a success response through the static context's result receiver marks the theme
		// paid.
		Bundle b = new Bundle();
		b.putSerializable("response", new PurchaseSucceededResponse());
		ApplyThemeActivity.mGjContext.getResultReceiver().send(0, b);
		assertTrue(broadcastPaid());
		assertEquals(ApplyThemeActivity.GET_JAR_HAS_PURCHASE, paidCheck());
	}

	@Test
	public void sponsorPayOfferWallPaysOnlyOnResultOk() {
		Activity a = start(ApplyThemeActivity.REQUEST_IS_PAID, 106, "sponsorpay");
		clickOnlyChoice();
		// A cancelled offer wall leaves the theme unpaid. An OK result for request code 255 marks
		// it paid.
		Intent wall = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(wall, Activity.RESULT_CANCELED, null);
		assertFalse(broadcastPaid());
		assertEquals(ApplyThemeActivity.GET_JAR_NOT_HAS_PURCHASE, paidCheck());

		Activity b = start(ApplyThemeActivity.REQUEST_IS_PAID, 106, "sponsorpay");
		clickOnlyChoice();
		ShadowActivity.IntentForResult request = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(255, request.requestCode);
		shadowOf(b).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(broadcastPaid());
		assertEquals(ApplyThemeActivity.GET_JAR_HAS_PURCHASE, paidCheck());
	}

	@Test
	public void tapjoyConnectsWithConfigIdsAndShowsOffers() {
		start(ApplyThemeActivity.REQUEST_IS_PAID, 106, "tapjoy");
		clickOnlyChoice();
		// The Tapjoy instance carries the app id and secret key from Config, and the second log
		// line under its tag records the offers call.
		TapjoyConnect tj = TapjoyConnect.getTapjoyConnectInstance();
		assertEquals(Config.TAPJOY_APPID, tj.getAppId());
		assertEquals(Config.TAPJOY_TOKEN, tj.getSecretKey());
		assertEquals("showOffers " + Config.TAPJOY_APPID,
			ShadowLog.getLogsForTag("TapjoyConnect").get(1).msg);
	}
}
