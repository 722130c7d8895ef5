package com.sponsorpay.tapjoy.getjar.utils;

/**
 * Static settings of the theme: the values of res/xml/config.xml (read by XmlUtils) and the
 * values ThemeApp finds at start (channel uid, IMEI).
 */
public class Config {
	public static String SPONSORPAY_APPID = "";
	public static String SPONSORPAY_TOKEN = "";
	public static String TAPJOY_APPID = "";
	public static String TAPJOY_TOKEN = "";
	public static String GETJAR_APPID = "";
	public static String GETJAR_TOKEN = "";
	public static String IAP_TOKEN = "";
	public static boolean GA = false;
	public static boolean GOLAUNCHER = false;
	public static String UA_NUMBER = "";
	/** Address of the statistics server; empty means no upload. */
	public static String STATISTICS_URL = "";

	/** Channel uid of the messaging app; -1 when it is not installed. */
	public static int GO_SMS_CHANNEL = -1;
	public static String IMEI = null;
}
