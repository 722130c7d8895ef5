/*
 * Decides whether the theme may be used and broadcasts the answer as an int "result" extra: 5
 * while in trial, 2 when paid, 4 when neither. The trial check comes first and uses a due time
 * kept in its own preferences file. The paid check compares a stored string with a digest of the
 * package name and a saved random user id, then falls back to a purchase database. The service
 * stops itself after each start.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jb.gosms.billing.PurchaseDatabase;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestThemePaidService extends Service {

	public static final String ACTION_BROADCAST_PAID_RESULT = "com.jb.gosms.theme.getjar.paid.result";
	public static final String ACTION_THEME_GETJAR_SERVICE = "com.jb.gosms.theme.getjar.paid.service";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		String action = intent.getAction();
		if (ACTION_THEME_GETJAR_SERVICE.equals(action)) {
			requestIsPaid();
		}
		// Runs whatever the action, so each start handles at most one request and then ends the
		// service.
		stopSelf();
	}

	/**
	 * 判断是否付费，并把结果发送
	 */
	private void requestIsPaid() {
		boolean isTrial = false;
		int trialDuration = getResources().getInteger(R.integer.theme_trial);
		// A trial length of zero or less skips the trial branch, so the result depends only on
		// payment.
		if (trialDuration > 0) {
			SharedPreferences prefs = getPreference();
			long dueTime = prefs.getLong("key_due_time", -1);
			Log.i("com.jb@GET_JAR_THEME", "due time is: " + dueTime);
			long currentTime = System.currentTimeMillis();
			// -1 means no due time has been saved yet, so the first request starts the trial; for
			// a trial_theme of 3, dueTime = now + 3 × 86,400,000 = now + 259,200,000 ms, computed
			// as long because of the L suffix.
			if (dueTime == -1) { // 首次进入
				dueTime = currentTime + trialDuration * (24 * 3600 * 1000L);
				prefs.edit().putLong("key_due_time", dueTime).commit();
				isTrial = true;
			} else if (dueTime > 0 && currentTime < dueTime) {
				isTrial = true;
			}
		}

		if (isTrial) {
			sendResult(5);
			Log.i("com.jb@GET_JAR_THEME", "Service The theme is trial");
		} else { // 不在试用期
			if (hasPaid()) { // 已经付费
				sendResult(2);
				Log.i("com.jb@GET_JAR_THEME", "Service theme has been paid");
			} else {
				sendResult(4);
				Log.i("com.jb@GET_JAR_THEME", "Service theme has not been paid");
			}
		}

	}

	/**
	 * 是否付过费
	 */
	private boolean hasPaid() {
		boolean hasPaid = false;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing key, or a saved string that differs from the freshly computed digest, falls
		// through to the purchase database check.
		String md5Saved = prefs.getString("key_paid_string", null);
		if (md5Saved != null) {
			String md5 = getMD5Signed();
			if (md5Saved.equals(md5)) { // 取出的md5与正确的一致
				hasPaid = true;
			}
		}
		if (!hasPaid) {
			PurchaseDatabase db = new PurchaseDatabase(this);
			// For package "a.b" the product id checked is "a.b.billing".
			String productId = getPackageName() + ".billing";
			if (db.hasPurchased(productId)) { // 付过费了
				hasPaid = true;
			}
			if (db != null) {
				db.close();
			}
		}
		return hasPaid;
	}

	/**
	 * 获取验证字符串
	 */
	private String getMD5Signed() {
		// 字符串摘要，packagename|userId
		StringBuffer buffer = new StringBuffer();
		// The user id is created and saved on first use, so this digest stays the same across
		// calls.
		buffer.append(getPackageName()).append("|").append(getUserId_2());
		String signed = null;
		signed = getMD5Str(buffer.toString());
		return signed;
	}

	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0, length = byteArray.length; i < length; i++) {
			// Pads bytes below 0x10 with a leading zero so every byte yields exactly two hex
			// characters, giving 32 characters in total.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		// Keeps hex characters 8 through 23, which are 16 characters covering digest bytes 4 to
		// 11, and upper-cases them.
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}

	/**
	 * 获取用户id 如果已经有了，返回保存的id，如果没有，生成一个新的id并保存，再返回
	 */
	private String getUserId_2() {

		String randomUserId = "";
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String uid_prev = prefs.getString("key_user_id", null);
		// Only a missing key creates a new id; an existing one is returned unchanged.
		if (uid_prev == null) { // 还未生成过userId，则生成并保存
			String uid = null;
			uid = getRandomUserId();
			randomUserId = uid;
			Editor editor = prefs.edit();
			editor.putString("key_user_id", uid).commit();
		} else {
			randomUserId = uid_prev;
		}
		return randomUserId;
	}

	/**
	 * The new id is the same 16-character digest form, taken over the current millis followed by a
	 * random int.
	 */
	private String getRandomUserId() {
		long currentTime = System.currentTimeMillis();
		Random rand = new Random();
		int randInt = rand.nextInt();
		StringBuffer randStr = new StringBuffer();
		randStr.append(currentTime);
		randStr.append(randInt);
		String str = null;
		str = getMD5Str(randStr.toString());
		return str;
	}

	private SharedPreferences getPreference() {
		SharedPreferences prefs = getSharedPreferences(
				"com.jb.gosms.theme.get_jar", Context.MODE_WORLD_READABLE);
		return prefs;
	}

	private void sendResult(int result) {
		Intent intent = new Intent(ACTION_BROADCAST_PAID_RESULT);
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
