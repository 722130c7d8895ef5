/*
 * Robolectric tests of the theme's request activity. They cover paid checks during and after the
 * trial, the free case, a missing type, the payment chooser built from the request extras, and the
 * install dialog that opens theme settings. Answers are read either from the activity's result
 * intent or from the last broadcast of the get-jar action.
 */
package com.jb.gosmspro.theme.gjtheme2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyThemeActivityTest {
	private Application app;

	@Before
	public void setUp() {
		// The context is static, so it is reset before each test.
		ApplyThemeActivity.mGjContext = null;
		app = RuntimeEnvironment.getApplication();
		// offline: no statistics thread
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private static Intent request(int version) {
		return new Intent(ApplyThemeActivity.ACTION_NAME).putExtra("type", 102)
				.putExtra("version", version);
	}

	// As Android does, a finish() in onCreate skips onStart and onResume.
	private Activity start(Intent intent) {
		// Runs create first, and the remaining lifecycle steps only if onCreate did not finish.
		ActivityController<ApplyThemeActivity> c =
				Robolectric.buildActivity(ApplyThemeActivity.class, intent).create();
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	private void endTrial() {
		// A due time of 1 ms after the epoch is in the past, so the trial counts as over.
		app.getSharedPreferences("com.jb.gosms.theme.get_jar", Context.MODE_PRIVATE).edit()
				.putLong("key_due_time", 1).commit();
	}

	/**
	 * Checks the reply to a paid check: RESULT_OK, the given result, the activity's own package
	 * name, and that the activity is finishing.
	 */
	private static void assertResult(Activity a, int result) {
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(result, s.getResultIntent().getIntExtra("result", 0));
		assertEquals(a.getPackageName(), s.getResultIntent().getStringExtra("pkg"));
		assertTrue(a.isFinishing());
	}

	private Intent lastBroadcast() {
		// Fails unless the most recent broadcast has the get-jar action; throws if nothing was
		// sent.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(ApplyThemeActivity.ACTION_NAME_GET_JAR, last.getAction());
		return last;
	}

	@Test
	public void paidCheckAnswersTrialThenNotPaid() {
		// The first check starts a three-day trial and answers 5, with a due time within a minute
		// of now plus three days. Once the trial has ended the answer is 4, and no dialog is
		// shown.
		long now = System.currentTimeMillis();
		assertResult(start(request(105)), 5);
		long due = app.getSharedPreferences("com.jb.gosms.theme.get_jar", Context.MODE_PRIVATE)
				.getLong("key_due_time", -1);
		assertTrue(Math.abs(due - now - 3 * ApplyThemeActivity.ONE_DAYS_TIME) < 60000);

		endTrial();
		assertResult(start(request(105)), 4);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void priceZeroAppliesAtOnceAndIsPaidAfterwards() {
		// With price 0 the theme is applied at once, as broadcast result 1, with no dialog; a
		// later paid check answers 2.
		endTrial();
		Activity a = start(request(106).putExtra("price", 0));
		assertEquals(1, lastBroadcast().getIntExtra("result", 0));
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		assertResult(start(request(106)), 2);
	}

	@Test
	public void missingTypeIsCancelled() {
		Activity a = start(new Intent(ApplyThemeActivity.ACTION_NAME));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	private Activity chooser(Intent intent) {
		// Ends the trial and turns on the sponsorpay and tapjoy extras so the chooser dialog
		// appears.
		endTrial();
		return start(intent.putExtra("sponsorpay", true).putExtra("tapjoy", true));
	}

	/**
	 * Depth-first search for the first ListView in a view tree; returns null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static ListView list(CustomDialog d) {
		return findList(d.getWindow().getDecorView());
	}

	private static List<Long> ids(ListView l) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			ids.add(l.getAdapter().getItemId(i));
		}
		return ids;
	}

	@Test
	public void chooserListsEnabledItemsInPosOrder() {
		// Items in pos are id#position separated by |. The malformed x#y does not appear, and the
		// ids are ordered by position: 1003 at 0, 1002 at 1, 1001 at 2, 1004 at 3.
		Activity a = chooser(request(106).putExtra("pos", "1001#2|1002#1|x#y|1003#0|1004#3"));
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.app_name_desc), d.getTitleText().toString());
		ListView l = list(d);
		assertEquals(Arrays.asList(1003L, 1002L, 1001L, 1004L), ids(l));
		// The expected text for each row in that order, each row also needing an icon. Showing the
		// chooser broadcasts result 9 and leaves the activity open.
		int[] texts = { R.string.sponsor_item, R.string.inappbilling_item, R.string.getjar_item,
				R.string.tapjoy_item };
		for (int i = 0; i < texts.length; i++) {
			View item = l.getAdapter().getView(i, null, l);
			assertEquals(a.getString(texts[i]),
					((TextView) item.findViewById(R.id.text1)).getText().toString());
			assertNotNull(((ImageView) item.findViewById(R.id.icon)).getDrawable());
		}
		assertEquals(9, lastBroadcast().getIntExtra("result", 0));
		assertFalse(a.isFinishing());
	}

	@Test
	public void chooserLeavesOutDisabledItems() {
		// With get_jar and iap off only 1003 and 1004 remain, so 1001 and 1002 are the rows of
		// those two ways.
		chooser(request(106).putExtra("get_jar", false).putExtra("iap", false));
		assertEquals(Arrays.asList(1003L, 1004L),
				ids(list((CustomDialog) ShadowDialog.getLatestDialog())));
	}

	@Test
	public void chooserClickClosesAndBroadcastsItem() {
		chooser(request(106));
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		ListView l = list(d);
		// Finds the row of id 1004 wherever it sits. Clicking it closes the dialog and broadcasts
		// result 10 with that id.
		int pos = ids(l).indexOf(1004L);
		l.performItemClick(null, pos, 1004L);
		assertFalse(d.isShowing());
		Intent b = lastBroadcast();
		assertEquals(10, b.getIntExtra("result", 0));
		assertEquals(1004, b.getIntExtra("id", 0));
	}

	@Test
	public void chooserCancelSetsOkAndFinishes() {
		Activity a = chooser(request(106));
		// The cancel is handled on the main looper, so the looper is idled before the result is
		// read.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void dialogWithOnlyNeutralButtonShowsIt() {
		// Only a neutral button is set, yet the button panel must still be visible.
		CustomDialog d = new CustomDialog(chooser(request(106)));
		d.setNeutralButton("Close", null);
		d.show();
		assertEquals(View.VISIBLE, d.findViewById(R.id.buttonPanel).getVisibility());
	}

	private static final ComponentName SETTINGS = new ComponentName("com.jb.gosms",
			"com.jb.gosms.themeinfo.ThemeSettingTabActivity");

	@Test
	public void installDialogOpensThemeSettings() {
		// With no task info, the activity opens theme settings in a new task with clear-top and
		// then finishes.
		Activity a = start(new Intent("com.jb.gosms.theme.installdialog"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SETTINGS, started.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				started.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void installDialogOnlyFinishesWhileOwnTaskIsUnderWay() {
		// A task rooted at ThemePreviewActivity with two activities makes the activity only
		// finish, without starting anything.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, ThemePreviewActivity.class);
		task.numActivities = 2;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(task));
		Activity a = start(new Intent("com.jb.gosms.theme.installdialog"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
