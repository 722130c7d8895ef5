/*
 * Sends one purchase-step record as a form-encoded POST on a new background thread, but only after
 * checking that the phone is online and that a server address is set. Failures are only logged;
 * the caller is never told and nothing is retried.
 */
package com.sponsorpay.tapjoy.getjar.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads one statistics record per purchase step to the statistics server at
 * Config.STATISTICS_URL, only when the phone is online.
 */
public class StaticsUtil {
	private static final String TAG = "StaticsUtil";
	private static final int TIMEOUT = 15000;

	/**
	 * Returns at once when offline or when no address is set. The body is built on the calling
	 * thread, so only the network work runs on the new thread. Only the package name is
	 * URL-encoded, because every other field is a number.
	 */
	public static void uploadStatisticsData(Context context, int clickType, int status,
			int value1, int value2, int value3, int price) {
		if (!NetHelper.isHaveInternet(context)) {
			return;
		}
		final String url = Config.STATISTICS_URL;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String body = "pkg=" + encode(context.getPackageName())
				+ "&uid=" + Config.GO_SMS_CHANNEL
				+ "&clicktype=" + clickType
				+ "&status=" + status
				+ "&value1=" + value1
				+ "&value2=" + value2
				+ "&value3=" + value3
				+ "&price=" + price;
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(url, body);
			}
		}, "statistics-upload").start();
	}

	/**
	 * The fixed length comes from the UTF-8 bytes, so the body streams without buffering. Connect
	 * and read each time out after 15 seconds. Any exception, a timeout included, is logged, and
	 * the connection is disconnected whether or not the upload succeeded.
	 */
	private static void post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			byte[] data = body.getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "statistics upload answered " + code);
			}
		} catch (Exception e) {
			Log.w(TAG, "statistics upload failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
