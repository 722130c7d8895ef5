/*
 * Checks the statistics records that ApplyThemeActivity sends, by pointing Config.STATISTICS_URL
 * at a local StatisticsReceiver and waiting for the records it collects. Before each test, setUp
 * resets the static GetJar context, marks a Wi-Fi network connected and stores a past due time.
 * start() then launches the activity with the given extras, and assertRecord compares each
 * collected record as a key-value map. With no active network, no record arrives.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.sponsorpay.tapjoy.getjar.utils.Config;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import statistics.StatisticsReceiver;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * Fields that every expected record shares; assertRecord appends the per-test fields after an
	 * ampersand.
	 */
	private static final String PKG = "pkg=com.jb.gosmspro.theme.gjtheme2&uid=-1&value1=-1&value2=-1&value3=-1";
	private Application app;
	private StatisticsReceiver receiver;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Cleared so that the GetJar test reads the context its own activity created, not one left
		// by an earlier test.
		ApplyThemeActivity.mGjContext = null;
		receiver = StatisticsReceiver.start(0);
		Config.STATISTICS_URL = receiver.getUrl();
		online(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
			0, true, NetworkInfo.State.CONNECTED));
		// A due time of 1 ms after the epoch is long past, so every test starts with an expired
		// due time.
		app.getSharedPreferences(ApplyThemeActivity.PREFERENCE_NAME, Context.MODE_PRIVATE)
			.edit().putLong(ApplyThemeActivity.KEY_DUE_TIME, 1).commit();
	}

	@After
	public void tearDown() {
		receiver.stop();
	}

	private void online(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
			.setActiveNetworkInfo(info);
	}

	private void start(int type, int version) {
		Intent intent = new Intent(ApplyThemeActivity.ACTION_NAME).putExtra("type", type)
			.putExtra("version", version).putExtra("get_jar", false)
			.putExtra("iap", false).putExtra("tapjoy", true);
		// Only onCreate runs; the activity is never started or resumed.
		Robolectric.buildActivity(ApplyThemeActivity.class, intent).create();
	}

	/** Waits for count records; one of them must hold the package, uid -1, values -1 and these. */
	private void assertRecord(int count, String values) throws Exception {
		assertTrue(receiver.awaitRecords(count, 10000));
		Map<String, String> expected = new HashMap<String, String>();
		for (String pair : (PKG + "&" + values).split("&")) {
			// Each pair needs a value after '=', or index 1 is out of range. For example,
			// clicktype=0&status=0&price=0 gives a map of nine keys. Because contains compares
			// whole maps, a record with any extra or missing key does not match.
			expected.put(pair.split("=")[0], pair.split("=")[1]);
		}
		assertTrue(receiver.getRecords().toString(), receiver.getRecords().contains(expected));
	}

	@Test
	public void notPurchasedResultSendsDialogRecord() throws Exception {
		start(ApplyThemeActivity.REQUEST_IS_PAID, 0);
		assertRecord(1, "clicktype=0&status=0&price=0");
	}

	@Test
	public void chooserClickSendsItsClickTypeAndPrice() throws Exception {
		// Version 106 makes the activity show a dialog whose custom area holds a list as its first
		// child; clicking item 0 adds a second record.
		start(ApplyThemeActivity.REQUEST_IS_PAID, 106);
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
			.findViewById(R.id.custom)).getChildAt(0);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertRecord(2, "clicktype=3&status=0&price=100");
	}

	@Test
	public void getJarPurchaseSuccessSendsRecordWithPrice() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimCountryIso("de");
		start(ApplyThemeActivity.GET_JAR_PURCHASE, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Bundle b = new Bundle();
		b.putSerializable("response", new PurchaseSucceededResponse());
		// Sends the response under the key that GetJarPage uses, the way a GetJar page would on
		// success.
		ApplyThemeActivity.mGjContext.getResultReceiver().send(0, b);
		assertRecord(2, "clicktype=1&status=1&price=80");
	}

	@Test
	public void offlineSendsNothing() throws Exception {
		online(null);
		start(ApplyThemeActivity.REQUEST_IS_PAID, 0);
		// False means that not even one record arrived within 500 ms.
		assertFalse(receiver.awaitRecords(1, 500));
	}
}
