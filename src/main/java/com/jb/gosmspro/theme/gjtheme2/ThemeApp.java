/*
 * Sets up shared state when the application process starts. It loads XML data and fills Config's
 * channel id and device id, and it starts analytics only when Config.GA is set. It stops analytics
 * on terminate.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.jb.gosms.analytic.Analyst;
import com.sponsorpay.tapjoy.getjar.utils.Config;
import com.sponsorpay.tapjoy.getjar.utils.GetGoUidUtil;
import com.sponsorpay.tapjoy.getjar.utils.XmlUtils;

public class ThemeApp extends Application {

	private Analyst mAnalyst = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Any exception is swallowed so that startup continues, but the steps after the failing
		// one are skipped.
		try {
			XmlUtils.initData(getApplicationContext());
			Config.GO_SMS_CHANNEL = GetGoUidUtil.getSmsUid(this);
			Config.IMEI = ((TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			if (Config.GA) {
				analytic();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// mAnalyst stays null when analytics never started or its setup threw.
		if (Config.GA && mAnalyst != null) {
			mAnalyst.stopAnalysation();
		}
	}

	private void analytic() {
		try {
			mAnalyst = new Analyst(this);
			if (mAnalyst != null) {
				mAnalyst.startAnalysation();
				mAnalyst.uploadReferrerInfo();
			}
		} catch (Throwable e) {
		}
	}
}
