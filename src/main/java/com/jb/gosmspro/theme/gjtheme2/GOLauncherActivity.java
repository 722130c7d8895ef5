/*
 * Shows a three-page carousel of images that moves forward on its own every three seconds, and
 * sends the user to a download when any image or the button is tapped. Each page change reported
 * by the scroller updates the indicator, records the current page and reschedules the runnable, so
 * the pages loop 0, 1, 2 and back to 0. download() opens a direct link in a browser when isCnUser
 * returns true, and otherwise opens a market: details page. isCnUser decides from the SIM operator
 * code and falls back to the locale's country.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jb.gosms.preview.IndicatorView;
import com.jb.gosms.preview.ScreenScrollerView;
import com.jb.gosms.preview.ScrollerFrameLayout;

import java.util.Locale;

/**
 * 
 * <br>类描述: GO Launcher的下载推荐 <br>功能详细描述:
 * 
 */
public class GOLauncherActivity extends Activity {
	/**
	 * Holds the index of the current page. Only the screen-change callback updates it.
	 */
	private int mCurView = 0;
	private Handler mHandler = new Handler();
	private ScreenScrollerView mScreenScrollerView;

	/**
	 * Moves one page forward with wraparound: on page 2 the target is (2 + 1) % 3 = 0. The next
	 * post comes from the screen-change listener, not from here, so the loop goes on only while
	 * page changes are reported.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mScreenScrollerView.gotoScreen((mCurView + 1) % 3, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.golauncher_activity);
		mScreenScrollerView = (ScreenScrollerView) findViewById(R.id.containerView);
		ScrollerFrameLayout[] views = {
				getView(R.drawable.preview1_golauncer),
				getView(R.drawable.preview2_golauncer),
				getView(R.drawable.preview3_golauncer) };
		mScreenScrollerView.setScreenViews(views, false);
		final IndicatorView indicatorView = (IndicatorView) findViewById(R.id.indicator);
		indicatorView.setFocusResId(R.drawable.page_current_golauncher);
		indicatorView.setUnFocusResId(R.drawable.page_default_golauncher);
		indicatorView.setMargin(5);
		// Must match the three pages passed to setScreenViews so that every page has a dot.
		indicatorView.setSize(3);
		indicatorView.setFocusItem(0);
		mScreenScrollerView
				.setScreenChangedListener(new ScreenScrollerView.ScreenChangedListener() {

					@Override
					public void onScreenChanged(int id) {
						indicatorView.setFocusItem(id);
						mCurView = id;
						// Removing the pending callback first means a manual swipe restarts the
						// three-second wait, and two posts cannot end up queued, which would make
						// the carousel move twice as fast.
						mHandler.removeCallbacks(mRunnable);
						autoScroll();
					}
				});
		Button btn = (Button) findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				download();
			}
		});
		// Starts the first timer. Later timers are scheduled from onScreenChanged.
		autoScroll();
	}

	/**
	 * Wraps one preview image, centred, in a frame that fills its parent. Tapping the image also
	 * starts the download, the same as the button.
	 */
	private ScrollerFrameLayout getView(int resId) {
		RelativeLayout.LayoutParams paramsScroller;
		ScrollerFrameLayout view = new ScrollerFrameLayout(this);
		ImageView image = new ImageView(this);
		image.setImageResource(resId);
		image.setBackgroundResource(R.drawable.preview_bg_golauncher);
		image.setPadding(2, 5, 2, 5);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				download();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		view.addView(image, params);
		paramsScroller = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		paramsScroller.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(paramsScroller);
		return view;
	}

	private void autoScroll() {
		// Delay in milliseconds between automatic page moves.
		mHandler.postDelayed(mRunnable, 3000);
	}

	private void download() {
		// The choice of target depends only on isCnUser, which returns false for a null context or
		// on any error.
		if (isCnUser(GOLauncherActivity.this)) {
			String url = "https://cache.example/gosoft/go_launcher/qudao/go_launcher_ex_550.apk";
			Uri browserUri = Uri.parse(url);
			if (browserUri != null) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(browserIntent);
			} catch (ActivityNotFoundException exception) {
				// no browser available
			}
			}
		} else {
			String marketuriString = "market://details?id=com.gau.go.launcherex&referrer=utm_source%3DGOSMSTheme%26utm_medium%3Dbanner%26utm_campaign%3DGOAPPTheme";
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(marketuriString));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException exception) {
				// A toast is shown only when no app can open a market: URI. Any other exception is
				// caught and nothing is shown.
				Toast.makeText(GOLauncherActivity.this,
						R.string.market_not_found, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isCnUser(Context context) {
		boolean result = false;

		try {
			if (context != null) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				boolean simCardUnable;
				// any state but ready means the SIM operator is not trusted
				if (manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
					simCardUnable = true;
				} else {
					simCardUnable = false;
				}

				String simOperator = manager.getSimOperator();
				// The operator code is used only when the SIM is ready and the code is not empty;
				// in every other case the locale decides.
				if (!simCardUnable && !TextUtils.isEmpty(simOperator)) {
					// For example, an operator code of 46001 starts with 460 and gives true, while
					// 310260 gives false.
					if (simOperator.startsWith("460")) {
						result = true;
					}
				} else {
					// without a usable SIM, fall back to the locale's country
					String curCountry = Locale.getDefault().getCountry();
					// For example, a default locale with country CN gives true, and one with US
					// gives false.
					if (curCountry != null && curCountry.contains("CN")) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (Exception e) {
		}

		return result;
	}
}
