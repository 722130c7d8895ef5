/*
 * Reads a numeric id stored as a raw text resource named "uid" inside another installed package.
 * getSmsUid opens that package's context with createRemoteContext, looks the resource up with
 * getResourceIdByFileName, reads and trims its text in getUid, and parses it as an int. Every
 * failure along the way yields -1.
 */
package com.sponsorpay.tapjoy.getjar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public class GetGoUidUtil {

	public static Context createRemoteContext(Context context, String packageName) {
		if (context != null && packageName != null && !"".equals(packageName)) {
			try {
				return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 when any argument is null or empty, otherwise getIdentifier's result, which is 0
	 * when no such resource exists.
	 */
	public static int getResourceIdByFileName(Context context, String fileName, String type, String packageName) {
		int resId;
		if (context != null && fileName != null && !"".equals(fileName) && type != null && !"".equals(type) && packageName != null && !"".equals(packageName)) {
			Resources resources = context.getResources();
			resId = resources.getIdentifier(fileName, type, packageName);
		}else {
			resId = -1;
		}
		return resId;
	}
	
	/**
	 * Reads one chunk of at most 64 bytes in a single read, decodes it with the default charset
	 * and trims it, so "42\n" becomes "42"; the stream is closed in every case.
	 */
	public static String getUid(InputStream inputStream) {
		String uid = "";
		try {
			byte[] buffer = new byte[64];
			int len = inputStream.read(buffer);
			if (len > 0) {
				uid = new String(buffer, 0, len).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return uid;
	}
	
	public static int getSmsUid(Context context) {
		int uid=-1;
		Context gosmsContext = createRemoteContext(context, "com.jb.gosms");
		if (gosmsContext != null) {
			int resId = getResourceIdByFileName(gosmsContext, "uid", "raw", "com.jb.gosms");
			// Only 0 needs checking here, because the arguments are non-empty constants and the -1
			// branch cannot be taken.
			if (resId!=0) {
				Resources gosmsResources = gosmsContext.getResources() ;
				InputStream input = gosmsResources.openRawResource(resId);
				String uidString = "";
				if (input!=null) {
					uidString = getUid(input);
				}
				try {
					if (uidString!=null && !uidString.equals("")) {
						uid = Integer.parseInt(uidString);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// Text that is not a whole number, such as "abc", falls back to -1.
					uid = -1;
				}
			}
		}
		return uid;
	}
}
