/*
 * Loads app settings from the config XML resource into static Config fields. initData steps
 * through every parser event; for each element whose name matches one of the tag constants it
 * reads the element's text with nextText and stores it in the matching field. Config values read
 * elsewhere, such as the launcher flag the preview activity uses, reflect the file only after
 * initData has run.
 */
package com.sponsorpay.tapjoy.getjar.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.jb.gosmspro.theme.gjtheme2.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
	/**
	 * Tag names expected in config.xml; each maps to the Config field with the same name.
	 */
	private static final String SPONSORPAY_APPID = "appid_sponsorpay";
	private static final String SPONSORPAY_TOKEN = "token_sponsorpay";
	private static final String TAPJOY_APPID = "appid_tapjoy";
	private static final String TAPJOY_TOKEN = "token_tapjoy";
	private static final String GETJAR_APPID = "appid_getjar";
	private static final String GETJAR_TOKEN = "token_getjar";
	private static final String IAP_TOKEN = "token_iap";
	private static final String GA = "ga";
	private static final String GOLAUNCHER = "golauncher";
	private static final String UA_NUMBER = "ua_number";
	private static final String STATISTICS_URL = "statistics_url";

	public static void initData(Context context){
		XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.config);
		if (xmlResourceParser == null) {
			Log.i("llx", "config.xml文件获取失败！！！");
			return;
		}
		try {
			while (xmlResourceParser.next() != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, and end tags never match because nextText has
				// already consumed the end tag of each matched element.
				String tagName = xmlResourceParser.getName();
				if (tagName != null) {
					if (tagName.equals(SPONSORPAY_APPID)) {
						String attrValue = xmlResourceParser.nextText();
						Config.SPONSORPAY_APPID = attrValue;
						Log.i("llx", "SPONSORPAY_APPID  attrValue = " + attrValue);
					}else if(tagName.equals(SPONSORPAY_TOKEN)){
						String attrValue = xmlResourceParser.nextText();
						Config.SPONSORPAY_TOKEN = attrValue;
						// Token values are not written to the log; only the app id values are.
						Log.i("llx", "SPONSORPAY_TOKEN loaded");
					}else if(tagName.equals(TAPJOY_APPID)){
						String attrValue = xmlResourceParser.nextText();
						Config.TAPJOY_APPID = attrValue;
						Log.i("llx", "TAPJOY_APPID  attrValue = " + attrValue);
					}else if(tagName.equals(TAPJOY_TOKEN)){
						String attrValue = xmlResourceParser.nextText();
						Config.TAPJOY_TOKEN = attrValue;
						Log.i("llx", "TAPJOY_TOKEN loaded");
					}else if(tagName.equals(GETJAR_APPID)){
						String attrValue = xmlResourceParser.nextText();
						Config.GETJAR_APPID = attrValue;
						Log.i("llx", "GETJAR_APPID  attrValue = " + attrValue);
					}else if(tagName.equals(GETJAR_TOKEN)){
						String attrValue = xmlResourceParser.nextText();
						Config.GETJAR_TOKEN = attrValue;
						Log.i("llx", "GETJAR_TOKEN loaded");
					}else if(tagName.equals(IAP_TOKEN)){
						String attrValue = xmlResourceParser.nextText();
						Config.IAP_TOKEN = attrValue;
						Log.i("llx", "IAP_TOKEN loaded");
					}else if(tagName.equals(GA)){
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text, including an empty element, sets false.
						Config.GA =  Boolean.valueOf(xmlResourceParser.nextText());
					}else if(tagName.equals(GOLAUNCHER)){
						Config.GOLAUNCHER =  Boolean.valueOf(xmlResourceParser.nextText());
					}else if(tagName.equals(UA_NUMBER)){
						Config.UA_NUMBER = xmlResourceParser.nextText();
					}else if(tagName.equals(STATISTICS_URL)){
						Config.STATISTICS_URL = xmlResourceParser.nextText();
					}
				}
			}
		} catch (XmlPullParserException e) {
			// A parse error stops the loop, so fields after the bad element keep their earlier
			// values.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed on normal end and after either exception.
			xmlResourceParser.close();
		}
	}
}
