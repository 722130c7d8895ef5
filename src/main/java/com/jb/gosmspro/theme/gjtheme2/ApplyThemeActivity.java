/*
 * Decides on launch whether a theme may be applied and, when it may not, lets the user pay for it
 * through GetJar, SponsorPay, Tapjoy or in-app billing. onCreate reads the launch intent. A
 * paid-check request returns a trial, paid or not-paid result to the caller, while purchase
 * requests go straight to the GetJar or in-app billing flow. Payment state lives in default shared
 * preferences, as an MD5 paid marker tied to a per-install user id, and in the billing purchase
 * database. Outcomes go back as activity results and as broadcasts. The mWillFinish flag, set half
 * a second after an offer page opens, makes the next onResume end the activity.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.LicensableProduct;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.Product;
import com.getjar.sdk.RecommendedPrices;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;
import com.getjar.sdk.listener.RecommendedPricesListener;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.StringUtility;
import com.jb.gosms.billing.BillingService1;
import com.jb.gosms.billing.BillingService1.RequestPurchase;
import com.jb.gosms.billing.BillingService1.RestoreTransactions;
import com.jb.gosms.billing.Consts.PurchaseState;
import com.jb.gosms.billing.Consts.ResponseCode;
import com.jb.gosms.billing.PurchaseDatabase;
import com.jb.gosms.billing.PurchaseObserver;
import com.jb.gosms.billing.ResponseHandler;
import com.jb.gosmspro.theme.gjtheme2.MultipleChoiceAdapter.MultipleChoiceBean;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.tapjoy.getjar.utils.Config;
import com.sponsorpay.tapjoy.getjar.utils.StaticsUtil;
import com.tapjoy.sdk.android.publisher.TapjoyConnect;
import com.tapjoy.sdk.android.publisher.TapjoyLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Entry point for checking whether the theme may be applied and for purchasing it
 * through GetJar, SponsorPay, Tapjoy or in-app billing.
 */
public class ApplyThemeActivity  extends Activity
{
	public static final String TAG = "com.jb@GET_JAR_THEME";
	/**
	 * Static, so it is created once by getGetJarContext and reused by every later instance and
	 * every GetJar call.
	 */
	static GetJarContext mGjContext = null;
	private UserAuth userAuth;
	/**
	 * Created in goToGetJarPageHelper. It is given its product and shown only inside the
	 * recommended-price callback.
	 */
	GetJarPage mRewardPage;
	private int mType;
 	private int mVersion;
 	private boolean mGetJarEnable;
 	private boolean mSponsorpayEnable;
 	private boolean mTapjoyEnable;
 	private boolean mIapEnable;
 	private boolean mIapEnvironment; // check the iap if working, false is working well
 	/**
 	 * Set when the price progress dialog is cancelled, so that a price callback arriving later
 	 * does not open the GetJar page.
 	 */
 	private boolean mHasFinished;
	public static final String ACTION_NAME = "com.jb.gosms.theme.getjar.applytheme.new";
	// When true, onResume sets the result and finishes the activity
	private boolean mWillFinish = true;

	public static final String ACTION_NAME_GET_JAR = "com.jb.gosms.theme.getjar";

	public static final String ACTION_NAME_IAP = "com.jb.gosms.theme.inappbilling";
	/**
	 * Used only as a dialog id, so sharing the value 1 with GET_JAR_PURCHASE_SUCCESS causes no
	 * clash.
	 */
	public static final int GET_PRICE_DIALOG = 1;
	/**
	 * Result codes, carried in the "result" extra of both the returned intent and the broadcasts.
	 */
	public static final int GET_JAR_PURCHASE_SUCCESS = 1;
	public static final int GET_JAR_HAS_PURCHASE = 2;
	public static final int GET_JAR_PURCHASE_FAILED = 3;
	public static final int GET_JAR_NOT_HAS_PURCHASE = 4;
	public static final int GET_JAR_IS_TRIAL = 5;
	public static final int IAP_NOT_SUPPORTED = 6;
	public static final int IAP_REQUEST_FAILED = 7;
	public static final int IAP_PURCHASE_SUCCESS = 8;
	public static final int GET_JAR_NOT_HAS_PURCHASE_NEW = 9;
	public static final int GET_JAR_CLICK_TYPE = 10;
	public static final int SPONSORPAY_PURCHASE_SUCCESS = 11;

	/**
	 * Provider item ids. They are stored in each list bean, matched in the item click switch and
	 * used as keys in the "pos" ordering extra.
	 */
	public static final int GET_JAR_ID = 1001;
	public static final int IN_APP_BILLING_ID = 1002;
	public static final int SPONSORPAY_ID = 1003;
	public static final int TAPJOY_ID = 1004;

	/**
	 * Request types read from TYPE_EXTRA; any other value cancels the activity.
	 */
	public static final int GET_JAR_PURCHASE = 100;
	public static final int IN_APP_BILLING_PURCHASE = 101;
	public static final int REQUEST_IS_PAID = 102;
	public static final String THEME_EXTRA = "theme";
	public static final String GETJAR_EXTRA = "get_jar";
	public static final String SPONSORPAY_EXTRA = "sponsorpay";
	public static final String TAPJOY_EXTRA = "tapjoy";
	public static final String IAP_EXTRA = "iap";
	public static final String VERSION_EXTRA = "version";
	public static final String TYPE_EXTRA = "type";
	public static final String IAP_ENVIRONMENT_EXTRA = "iap_environment";
	/**
	 * Callers whose version extra is at or above this value get the provider choice dialog; older
	 * callers only get GET_JAR_NOT_HAS_PURCHASE back.
	 */
	public static final int SPONSORPAY_VERSION_CODE = 106;
	/**
	 * Codes passed to StaticsUtil to say which entry was clicked and whether a purchase succeeded.
	 */
	private static final int STATISTICS_STATUS_FOR_NOT_PURCHASED = 0;
	private static final int STATISTICS_CLICK_TYPE_FOR_GETJAR = 1;
	private static final int STATISTICS_CLICK_TYPE_FOR_APPBILLING = 2;
	private static final int STATISTICS_CLICK_TYPE_FOR_TAPJOY = 3;
	private static final int STATISTICS_CLICK_TYPE_FOR_SPONSORPAY = 4;
	private static final int STATISTICS_STATUS_FOR_PURCHASE_SUCCESSED = 1;
	private static final int STATISTICS_CLICK_TYPE_FOR_DIALOG = 0;
	/**
	 * Price last offered, sent with every statistics upload. It stays 0 until the SponsorPay,
	 * Tapjoy or GetJar price step sets it.
	 */
	private int mFinalPrice;
	/**
	 * Created once by initObserver and registered with ResponseHandler on each call.
	 */
	private PurchaseObserver mObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "apply Theme activiyt on create");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);

		// Runs on every launch, before the action is checked, so a purchase restore can start even
		// when the request is later rejected.
		restoreService();

		Intent intent = this.getIntent();
		// Only this action carries the type and provider flags. GetJar and billing are on unless
		// the caller turns them off; SponsorPay and Tapjoy are off unless turned on.
		if(null != intent && ApplyThemeActivity.ACTION_NAME.equals(intent.getAction()))
		{
			// Builds the shared GetJar context early so later steps reuse it.
			getGetJarContext();
			mType = intent.getIntExtra(TYPE_EXTRA, -1);
			mVersion = intent.getIntExtra(VERSION_EXTRA, 0);
			mGetJarEnable = intent.getBooleanExtra(GETJAR_EXTRA, true);
			mSponsorpayEnable = intent.getBooleanExtra(SPONSORPAY_EXTRA, false);
			mTapjoyEnable = intent.getBooleanExtra(TAPJOY_EXTRA, false);
			mIapEnable = intent.getBooleanExtra(IAP_EXTRA, true);
			mIapEnvironment = intent.getBooleanExtra(IAP_ENVIRONMENT_EXTRA, false);
			// A missing type extra arrives as -1 and cancels at once.
			if (-1 == mType)
			{
				Log.i(TAG, "Type is falut: " + mType);
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else
			{
				Log.i(TAG, "Type is : " + mType);
				if(REQUEST_IS_PAID == mType)
				{
					boolean isTrial = false;
					// The trial deadline is stored on the first check as now plus trial_days *
					// ONE_DAYS_TIME. For example, 3 days gives a deadline 259,200,000 ms ahead,
					// and the theme counts as a trial while the current time is before it.
					int trial_days = getResources().getInteger(R.integer.theme_trial);
					if (trial_days > 0)
					{
						SharedPreferences preferences = getPreference();
						// -1 means no deadline has been stored yet, so this is the first check.
						long time = preferences.getLong(KEY_DUE_TIME, -1);
						Log.i(TAG, "due time is: " + time);
						long current = System.currentTimeMillis();
						if(-1 == time)
						{
							preferences.edit().putLong(KEY_DUE_TIME,
									current + (trial_days * ONE_DAYS_TIME)).commit();
							isTrial = true;
						} else if(time > 0 && current < time)
						{
							isTrial = true;
						}
					}

					if(isTrial)
					{
						setResult(Activity.RESULT_OK, getResultIntent(GET_JAR_IS_TRIAL));
						finish();
						Log.i(TAG, "The theme is trial");
					} else if(hasPaid())
					{
						setResult(Activity.RESULT_OK, getResultIntent(GET_JAR_HAS_PURCHASE));
						finish();
						Log.i(TAG, "theme has been paid");
					} else
					{
						if (mVersion >= SPONSORPAY_VERSION_CODE){
							Intent checkPriceIntent = getIntent();
							if(checkPriceIntent != null)
							{
								// A "price" extra of exactly 0 marks the theme paid and finishes
								// without showing any dialog; a missing extra reads as -1 and is
								// not free.
								int price = checkPriceIntent.getIntExtra("price", -1);
								if(price==0){
									getJarPurchaseSuccess();
									finish();
									Log.i(TAG, "price is 0 and apply theme directly");
									return ;
								}
							}
							// Cleared so that onResume does not finish the activity while the
							// provider dialog is showing.
							mWillFinish = false;
							getJarThemeProcess();
							// Tells the caller through a broadcast that the choice dialog is up;
							// no activity result is set on this path.
							sendGetJarResult(GET_JAR_NOT_HAS_PURCHASE_NEW);
							Log.i(TAG, "theme has not been paid and show paid dialog");
						}else
						{
							setResult(Activity.RESULT_OK, getResultIntent(GET_JAR_NOT_HAS_PURCHASE));
							finish();
							Log.i(TAG, "theme has not been paid");
						}
						// Uploaded on both not-paid branches, with whatever price mFinalPrice
						// holds at this point.
						StaticsUtil.uploadStatisticsData(this,
							STATISTICS_CLICK_TYPE_FOR_DIALOG, 
								STATISTICS_STATUS_FOR_NOT_PURCHASED, 
									-1, -1, -1, mFinalPrice);
					}
					
				} else if(GET_JAR_PURCHASE == mType)
				{
					Log.i(TAG, "go to get jar page");
					// Keeps the activity alive through onResume until the GetJar page is shown and
					// the delayed flag is set again.
					mWillFinish = false;
					goToGetJarPage();
				}else if(IN_APP_BILLING_PURCHASE == mType)
				{
					Log.i(TAG, "go to in app billing");
					// goToInAppBilling sets the result and finishes itself; billing outcomes then
					// arrive only as broadcasts.
					goToInAppBilling();
				}else
				{
					setResult(Activity.RESULT_CANCELED);
					finish();
					Log.i(TAG, "mType is fault: " + mType);
				}
			}
		}else if("com.jb.gosms.theme.installdialog".equals(intent.getAction())){
			// If this package already has more than one activity in the top task, finishing is
			// enough. Otherwise the host app's theme settings screen is opened.
			if(getJarActivityStart())
			{
				Log.i(TAG, "get jar activity start");
				this.finish();
			}else
			{
				Intent themeIntent = new Intent();
				themeIntent.setClassName(
					"com.jb.gosms", "com.jb.gosms.themeinfo.ThemeSettingTabActivity");
				themeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Any failure to start the settings screen is ignored, so the activity still
				// finishes.
				try
				{
					startActivity(themeIntent);
				}catch(Exception e)
				{
					
				}
				this.finish();
			}
		}else
		{
			Log.i(TAG, "action name is fault");
			setResult(Activity.RESULT_CANCELED);
			finish();
		}

	}

	/**
	 * Lists the enabled providers in the fixed order GetJar, SponsorPay, Tapjoy, billing, then
	 * reorders them if a "pos" extra is given. Clicking a row starts that provider's flow,
	 * broadcasts the chosen id and dismisses the dialog.
	 */
	private void getJarThemeProcess(){
		ArrayList<MultipleChoiceBean> datalist = new ArrayList<MultipleChoiceBean>();
		if (mGetJarEnable){
			MultipleChoiceAdapter.MultipleChoiceBean bean = 
				new MultipleChoiceAdapter.MultipleChoiceBean(
					getString(R.string.getjar_item),
						null,
							getResources().getDrawable(R.drawable.getjar_icon), GET_JAR_ID);
			datalist.add(bean);
		}
		if (mSponsorpayEnable){
			MultipleChoiceAdapter.MultipleChoiceBean bean = 
				new MultipleChoiceAdapter.MultipleChoiceBean(
					getString(R.string.sponsor_item),
						null,
							getResources().getDrawable(R.drawable.sponsorpay), SPONSORPAY_ID);
			datalist.add(bean);
		}
		if (mTapjoyEnable){
			MultipleChoiceAdapter.MultipleChoiceBean bean = 
				new MultipleChoiceAdapter.MultipleChoiceBean(
					getString(R.string.tapjoy_item),
						null,
							getResources().getDrawable(R.drawable.tapjoy), TAPJOY_ID);
			datalist.add(bean);
		}
		if (mIapEnable){
			MultipleChoiceAdapter.MultipleChoiceBean bean = 
				new MultipleChoiceAdapter.MultipleChoiceBean(
					getString(R.string.inappbilling_item),
						null,
							getResources().getDrawable(R.drawable.iap_icon), IN_APP_BILLING_ID);
			datalist.add(bean);
		}

		// Expected form is "id#pos|id#pos". For example, "1001#2|1004#1" gives GetJar pos 2 and
		// Tapjoy pos 1, so after the ascending sort Tapjoy is listed first.
		String posStr = getIntent().getStringExtra("pos");

		if(null != posStr){
			parsePosStr(posStr, datalist);
			Collections.sort(datalist, mComparator);
			Log.i(TAG, "pos is: " + posStr);
		}

		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is matched against the provider ids; any other value only sends the
				// click broadcast.
				switch((int)id){
					case GET_JAR_ID:
						goToGetJarPage();
						break;
					case SPONSORPAY_ID:
						goToSponsorPay();
						break;
					case TAPJOY_ID:
						goToTapJoyPage();
						break;
					case IN_APP_BILLING_ID:
						goToInAppBilling();
						break;
					default:
						break;
				}
				// Sent for every click, whichever provider flow was started.
				sendGetJarResult(GET_JAR_CLICK_TYPE, (int)id);
			}
		};

		// Both button string ids are 0, so the dialog has no buttons and ends by picking a row or
		// by cancelling.
		showListViewDialog(ApplyThemeActivity.this, datalist, R.layout.icon_text_item, 
			new String[]{"main", "image"}, new int[]{R.id.text1, R.id.icon},
				getResources().getString(R.string.app_name_desc), 0, null, 0, null, listener);
	}

	/**
	 * Splits on "|" and then "#". Entries that are malformed, lack a '#' or are not numbers throw
	 * and are skipped. Ids that match no bean change nothing, and when an id is repeated the last
	 * entry wins.
	 */
	private void parsePosStr(String posStr, ArrayList<MultipleChoiceAdapter.MultipleChoiceBean> datalist){
		String tmp[] = posStr.split("\\|");
		for (String str : tmp){
			try{
				String tmpStr[] = str.split("#");
				int index = Integer.valueOf(tmpStr[0]);
				int pos = Integer.valueOf(tmpStr[1]);
				for (int j = 0; j < datalist.size(); j++){
					if (datalist.get(j).getId() == index){
						datalist.get(j).setPos(pos);
					}
				}
			}catch(Exception e){
				continue;
			}
		}
	}

	/**
	 * Opens the SponsorPay offer wall with request code 255. onActivityResult treats RESULT_OK on
	 * that code as payment.
	 */
	private void goToSponsorPay() {
		try {
			startActivityForResult(
			SponsorPayPublisher.getIntentForOfferWallActivity(
				getApplicationContext(), Config.IMEI, true, Config.SPONSORPAY_APPID), 255);
			// Because the flag is set 500 ms later instead of at once, only an onResume after that
			// delay, such as the return from the wall, finishes the activity.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mWillFinish = true;
				}
			}, 500);
		} catch (RuntimeException e) {
		}
		// Statistics are sent even if starting the wall threw, since that exception is swallowed.
		mFinalPrice = getResources().getInteger(R.integer.sponsor_price);
		StaticsUtil.uploadStatisticsData(this,
			STATISTICS_CLICK_TYPE_FOR_SPONSORPAY, 
				STATISTICS_STATUS_FOR_NOT_PURCHASED, 
					-1, -1, -1, mFinalPrice);
	}

	/**
	 * Connects to Tapjoy and shows its offers. No result from Tapjoy is handled in this class, so
	 * this path never marks the theme paid.
	 */
	private void goToTapJoyPage() {
		TapjoyLog.enableLogging(true);
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
			Config.TAPJOY_APPID, Config.TAPJOY_TOKEN);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mWillFinish = true;
			}
		}, 500);
		mFinalPrice = getResources().getInteger(R.integer.tapjoy_price);
		StaticsUtil.uploadStatisticsData(this,
			STATISTICS_CLICK_TYPE_FOR_TAPJOY, 
				STATISTICS_STATUS_FOR_NOT_PURCHASED, 
					-1, -1, -1, mFinalPrice);
	}

	/**
	 * Orders beans by ascending pos and never returns 0, so equal positions compare as 1. A null
	 * bean is placed before a non-null one.
	 */
	private Comparator<MultipleChoiceAdapter.MultipleChoiceBean> mComparator = 
		new Comparator<MultipleChoiceAdapter.MultipleChoiceBean>(){
		@Override
		public int compare(MultipleChoiceBean lhs, MultipleChoiceBean rhs) {
			if (lhs != null && rhs != null){
				if (lhs.getPos() < rhs.getPos()){
					return -1;
				}else{
					return 1;
				}
			}else if (lhs != null){
				return 1;
			}else{
				return -1;
			}
		}
		
	};

	/**
	 * A title id of 0 for either button leaves that button out. The wrapper listener forwards the
	 * click before dismissing, and a cancel sets RESULT_OK and finishes the activity.
	 */
	public void showListViewDialog(Context context, List<MultipleChoiceBean> data, int resource,
		String[] from, int[] to, String title, int positiveStr, OnClickListener positiveListener,
			int negativeStr, OnClickListener negativeListener, final OnItemClickListener itemClickListener)
	{
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(title);
		if (positiveStr != 0)
		{
			dialog.setPositiveButton(context.getString(positiveStr), positiveListener);
		}
		if (negativeStr != 0)
		{
			dialog.setNegativeButton(context.getString(negativeStr), negativeListener);
		}
		ListView listView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.multiple_choice_listview, null);
		MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(
				context, listView, data, resource, from, to);
		listView.setAdapter(adapter);
		// Rows act as plain choices, not check boxes.
		adapter.setCheckable(false);
		if (itemClickListener != null)
		{
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					itemClickListener.onItemClick(parent, view, position, id);
					dialog.dismiss();
				}
			});
		}
		dialog.setView(listView);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * If the billing database has no record for "<package>.billing", registers the observer and
	 * asks BillingService1 to restore transactions, so that an earlier purchase can be recorded.
	 */
	private void restoreService(){
		boolean hasRestored = false;
		PurchaseDatabase purchaseDatabase = new PurchaseDatabase(this);
		String ITEM_ID = this.getPackageName() + ".billing";
		if (purchaseDatabase.hasPurchased(ITEM_ID)){
			hasRestored = true;
		}
		if (purchaseDatabase != null){
			purchaseDatabase.close();
		}
		if (!hasRestored){
			initObserver();
			Intent intent = new Intent(this, BillingService1.class);
			intent.setAction("com.jb.gosms.billing.RESTORE_TRANSACTIONS");
			this.startService(intent);

		}
	}

	@Override
    protected void onStart() {
		super.onStart();
		Log.i(TAG, "apply Theme activiyt on start");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag starts true, so any path that never clears it ends here with RESULT_OK on its
		// first resume.
		if (mWillFinish){
			setResult(RESULT_OK);
			finish();
		}
		Log.i(TAG, "apply Theme activiyt on resume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "apply Theme activiyt onSaveInstanceState");
	}

	@Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "apply Theme activiyt on stop");
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "apply Theme activiyt on destroy");
    }

	/**
	 * Creates the context lazily. If creation throws, the field stays null, null is returned and
	 * the next call tries again.
	 */
	private GetJarContext getGetJarContext() {
		if (mGjContext == null) {
			try {
				mGjContext = GetJarManager.createContext(
					Config.GETJAR_APPID, Config.GETJAR_TOKEN,
						this, new RewardsReceiver(null));
			} catch (Exception e) {
			}
		}
		return mGjContext;
	}

	/**
	 * GetJar flow: first the zero-price check, then the progress dialog, then user auth. Auth
	 * leads to the license check, which either marks the theme paid or calls goToGetJarPageHelper
	 * to fetch a price and show the page.
	 */
	private void goToGetJarPage() {
		Intent checkPriceIntent = getIntent();
		if(checkPriceIntent != null)
		{
			int price = checkPriceIntent.getIntExtra("price", -1);
			if(price==0){
				getJarPurchaseSuccess();
				finish();
				Log.i(TAG, "price is 0 and apply theme directly");
				return ;
			}
		}
		showDialog(GET_PRICE_DIALOG);
		ensureUserAuth(getString(R.string.account_needed_user_auth_title),
			userAuthListener);
		// Uploaded before any GetJar price is known, so mFinalPrice is still whatever an earlier
		// step left.
		StaticsUtil.uploadStatisticsData(this,
			STATISTICS_CLICK_TYPE_FOR_GETJAR, 
				STATISTICS_STATUS_FOR_NOT_PURCHASED, 
					-1, -1, -1, mFinalPrice);
	}

	/**
	 * The base price comes from resources and is replaced by the "price" extra unless that extra
	 * is -1 or missing. For example, an extra of 150 requests recommendations for Pricing(150).
	 */
	private void goToGetJarPageHelper()
	{
		int basePrice = getResources().getInteger(R.integer.base_price);
		Intent checkPriceIntent = getIntent();
		if(checkPriceIntent != null)
		{
			int price = checkPriceIntent.getIntExtra("price", -1);
			if(price != -1){
				basePrice = price;
			}
		}
		Log.i(TAG, "base price is: " + basePrice);
		try 
		{
			// If construction throws, mRewardPage keeps its earlier value.
			mRewardPage = new GetJarPage(getGetJarContext());
		} catch (Exception e) {
		}
		ArrayList<Pricing> pricingList = new ArrayList<Pricing>();
		Pricing pricing = new Pricing(basePrice);
		pricingList.add(pricing);
		Localization localization = new Localization(getGetJarContext());

		RecommendedPricesListener recommendedPricesListener = new RecommendedPricesListener()
		{
			@Override
			public void recommendedPricesEvent(RecommendedPrices prices)
			{
				// The price event is moved to the UI thread because it touches dialogs and shows
				// the page.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(!mHasFinished)
						{
							try
							{
								// dismissDialog throws if the dialog was never shown; that is
								// ignored.
								dismissDialog(GET_PRICE_DIALOG);
							} catch (Exception e)
							{
							}
							// Starts from the GetJar recommended price for the single base
							// pricing. A listed SIM country then replaces it with a fixed value,
							// so "GB" or "UK" gives 90, while unlisted or empty countries keep the
							// recommendation.
							long price = prices.getRecommendedPrice(pricing).intValue();
							Log.i(TAG, "price is: " + price);
							String simCountry = getSimCountry();
							if(!TextUtils.isEmpty(simCountry)){
								if(simCountry.equalsIgnoreCase("US")){
									price = 100;
								}else if(simCountry.equalsIgnoreCase("DE")){
									price = 80;
								}else if(simCountry.equalsIgnoreCase("KR")){
									price = 60;
								}else if(simCountry.equalsIgnoreCase("UK")
									|| simCountry.equalsIgnoreCase("GB")){
									price = 90;
								}else if(simCountry.equalsIgnoreCase("RU")){
									price = 50;
								}else if(simCountry.equalsIgnoreCase("IN")){
									price = 50;
								}else if(simCountry.equalsIgnoreCase("FR")){
									price = 90;
								}else if(simCountry.equalsIgnoreCase("CA")){
									price = 80;
								}else if(simCountry.equalsIgnoreCase("HK")){
									price = 50;
								}else if(simCountry.equalsIgnoreCase("NL")){
									price = 80;
								}else if(simCountry.equalsIgnoreCase("IT")){
									price = 80;
								}else if(simCountry.equalsIgnoreCase("PH")){
									price = 25;
								}else if(simCountry.equalsIgnoreCase("MY")){
									price = 40;
								}else if(simCountry.equalsIgnoreCase("ID")){
									price = 30;
								}else if(simCountry.equalsIgnoreCase("VN")){
									price = 25;
								}
							}
							// The product id is the last package segment, from convertPkgToId, and
							// the license is scoped to the user.
							Product product = new LicensableProduct(convertPkgToId(getPackageName()),
								getString(R.string.app_name_desc),
									getString(R.string.app_name),
										price,
											R.drawable.jb_smsmms,
												License.LicenseScope.USER);
							mRewardPage.setProduct(product);
							mRewardPage.showPage();
							// Recorded so that a later purchase-success upload reports the price
							// actually shown.
							mFinalPrice = (int) price;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mWillFinish = true;
								}
							}, 500);

						}
					}
				});
			}
		};
		localization.getRecommendedPricesAsync(pricingList, recommendedPricesListener);
	}

	/**
	 * Returns the text after the last '.'. For example, "a.b.theme" gives "theme"; a name with no
	 * dot is returned whole, because lastIndexOf gives -1. A null name returns null.
	 */
	private String convertPkgToId(String pkg) {
		String productId = null;
		if(pkg == null){
			return null;
		}
		int last = pkg.lastIndexOf(".");
		productId = pkg.substring(last + 1);
		Log.i(TAG, "product id: " + productId);
		return productId;
	}

	/**
	 * Receives GetJar results. Only the first key of the bundle is inspected, and an empty bundle
	 * does nothing.
	 */
	public class RewardsReceiver extends ResultReceiver
	{
		public RewardsReceiver(Handler handler)
		{
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			Iterator<String> keys = resultData.keySet().iterator();
			String key;
			if (keys.hasNext())
			{
				key = keys.next();
				Object response = resultData.get(key);
				if (response != null)
				{
					Log.i(TAG, "response is " + response.getClass().getSimpleName());
				}

				// A purchase success marks the theme paid and uploads statistics; CloseResponse
				// and any other response are ignored.
				if (response instanceof PurchaseSucceededResponse)
				{
					getJarPurchaseSuccess();
					Log.i(TAG, "get jar purchase success");
					StaticsUtil.uploadStatisticsData(ApplyThemeActivity.this,
						STATISTICS_CLICK_TYPE_FOR_GETJAR, 
							STATISTICS_STATUS_FOR_PURCHASE_SUCCESSED, 
								-1, -1, -1, mFinalPrice);
				}else if(response instanceof CloseResponse)
				{

				}
			}
		}
	}

	/**
	 * Called by the GetJar, SponsorPay, license-restore and zero-price paths. In-app billing
	 * success does not write this marker and is found through the purchase database instead.
	 */
	private void getJarPurchaseSuccess()
	{
		// mark as paid
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The marker is MD5 of the package name and the stored user id, the same value hasPaid
		// recomputes to compare.
		String md5Str = getMD5Signed();
		preferences.edit().putString(KEY_PAID_STRING, md5Str).commit();
		sendGetJarResult(GET_JAR_PURCHASE_SUCCESS);
	}

	/**
	 * Rejects an empty title or a null listener. If UserAuth creation or the async call throws, it
	 * shows a toast and finishes; otherwise the result arrives at the listener.
	 */
	private void ensureUserAuth(String theTitle, EnsureUserAuthListener listener)
	{
		if (StringUtility.isNullOrEmpty(theTitle))
		{
			throw new IllegalArgumentException("theTitle cannot be null");
		}

		if (listener == null)
		{
			throw new IllegalArgumentException("listener cannot be null");
		}

		// Create the UserAuth object.
		Log.i(TAG, "ensureUserAuth");
		try
		{
			userAuth = new UserAuth(getGetJarContext());
			userAuth.ensureUserAsync(theTitle, listener);
		} catch (Exception ex)
		{
			Log.e(TAG, "ensureUserAuth", ex);
			Toast.makeText(ApplyThemeActivity.this, R.string.ensure_auth_failed, Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	/**
	 * KEY_DUE_TIME lives in the PREFERENCE_NAME file, while the paid marker and user id live in
	 * default preferences.
	 */
	public static final String KEY_PAID_STRING = "key_paid_string";
	public static final String KEY_DUE_TIME = "key_due_time";
	/**
	 * 86,400,000 ms in one day.
	 */
	public static final long ONE_DAYS_TIME = 24 * 60 * 60 * 1000;
	public static final String PREFERENCE_NAME = "com.jb.gosms.theme.get_jar";

	public static final String KEY_USER_ID = "key_user_id";

	/**
	 * Asks GetJar whether this product id is already licensed; on any exception the activity
	 * finishes on the UI thread.
	 */
	private void checkForLicenses()
	{
		try
		{
			Log.i(TAG, "check for licenses");
			Licensing licensing = new Licensing(getGetJarContext());

			licensing.isUnmanagedProductLicensedAsync(convertPkgToId(getPackageName()),
				new IsUnmanagedProductLicensed());
		} catch (Exception ex)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.e(TAG, "checkForLicenses", ex);
					finish();
				}
			});
		}
	}

	/**
	 * A licensed product is marked paid and the activity finishes with a toast; an unlicensed one
	 * goes on to the price lookup and purchase page.
	 */
	private class IsUnmanagedProductLicensed implements IsUnmanagedProductLicensedListener
	{
		@Override
		public void isUnmanagedProductLicensedEvent(final String itemId, final Boolean isLicensed)
		{
			Log.d(TAG, "isUnmanagedProductLicensedListener" + " isLicensed = " + isLicensed);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (isLicensed)
					{
						getJarPurchaseSuccess();
						Toast.makeText(ApplyThemeActivity.this, R.string.relive_tips,
							Toast.LENGTH_LONG).show();
						Log.i(TAG, "get jar relive success");
						finish();
					} else
					{
						goToGetJarPageHelper();
					}
				}
			});
		}
	}

	/**
	 * True when the stored marker matches MD5 of package and user id. Otherwise it falls back to a
	 * billing database record for "<package>.billing", the item id that the purchase request uses.
	 */
	private boolean hasPaid()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String md5Str = preferences.getString(KEY_PAID_STRING, null);
		// A missing marker skips the comparison and goes straight to the database check.
		if (md5Str != null)
		{
			String sign = getMD5Signed();
			if (md5Str.equals(sign))
			{
				return true;
			}
		}

		// check the purchase database for an order of the current theme
		boolean hasPaid = false;
		PurchaseDatabase purchaseDatabase = new PurchaseDatabase(this);
		if (purchaseDatabase.hasPurchased(this.getPackageName() + ".billing"))
		{
			hasPaid = true;
			purchaseDatabase.close();
		} else
		{
			if (purchaseDatabase != null)
			{
				purchaseDatabase.close();
			}
		}
		return hasPaid;
	}

	private String getMD5Signed()
	{
		// The user id is created on first use, so the signature is tied to one install's
		// preferences.
		return getMD5Str(getPackageName() + '|' + getUserId_2());
	}

	public static String getMD5IsUpdateUser(Context contex)
	{
		// Built from the package name and a fixed suffix, so it is the same for every user of a
		// package.
		return getMD5Str(contex.getPackageName() + "|update user");
	}

	/**
	 * Takes the MD5 of the UTF-8 bytes, writes it as 32 zero-padded lowercase hex characters, and
	 * returns characters 8 to 23 in upper case, which is 16 characters.
	 */
	public static String getMD5Str(String str)
	{
		MessageDigest messageDigest = null;
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
		{
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++)
		{
			// 0xFF & turns a negative byte into 0 to 255, so -1 gives "ff", and single digits are
			// padded, so 0x0A gives "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
			{
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else
			{
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}

		String ret = md5StrBuff.substring(8, 24).toString().toUpperCase();
		return ret;
	}

	/**
	 * Hashes the current millisecond time joined with a random int, giving a 16-character id.
	 */
	private String getRandomUserId()
	{
		String userId;
		long time = System.currentTimeMillis();
		Random r = new Random();
		int rInt = r.nextInt();
		StringBuffer rStr = new StringBuffer();
		rStr.append(time);
		rStr.append(rInt);
		userId = getMD5Str(rStr.toString());
		return userId;
	}

	/**
	 * Generates the id once and stores it under KEY_USER_ID, so every later call returns the same
	 * value until preferences are cleared.
	 */
	private String getUserId_2()
	{
		String userId;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		userId = preferences.getString(KEY_USER_ID, null);
		if (userId == null)
		{
			userId = getRandomUserId();
			preferences.edit().putString(KEY_USER_ID, userId).commit();
		}
		return userId;
	}

	/**
	 * A true environment flag means billing is known not to work, so it shows a toast and cancels.
	 * Otherwise it registers the observer, asks BillingService1 whether billing is supported and
	 * finishes at once with RESULT_OK.
	 */
	private void goToInAppBilling()
	{
		if(mIapEnvironment){
			Toast.makeText(this.getApplicationContext(), "Fail to purchase , please try again.", Toast.LENGTH_SHORT).show();
			this.setResult(RESULT_CANCELED);
			finish();
		}else {
			initObserver();
			Intent intent = new Intent("com.jb.gosms.billing.ACTION_CHECK_SUPPORTED");
			intent.setClass(this, BillingService1.class);
			this.startService(intent);
			setResult(RESULT_OK);
			finish();
			Log.i(TAG, "in app billing check supported");
			StaticsUtil.uploadStatisticsData(this,
				STATISTICS_CLICK_TYPE_FOR_APPBILLING, 
					STATISTICS_STATUS_FOR_NOT_PURCHASED, 
						-1, -1, -1, mFinalPrice);
		}
		
	}

	/**
	 * Billing chain: the support check leads to onBillingSupported, which requests the purchase
	 * when supported. A non-OK request response broadcasts failure, and a PURCHASED state
	 * broadcasts success.
	 */
	private void initObserver()
	{
		if (mObserver == null){
			mObserver = new PurchaseObserver(this,new Handler())
			{
				@Override
				public void onRestoreTransactionsResponse(RestoreTransactions request,
					ResponseCode responseCode)
				{
				
				}

				@Override
				public void onRequestPurchaseResponse(RequestPurchase request,
					ResponseCode responseCode)
				{
					switch(responseCode)
					{
						case RESULT_OK:
							
							break;
						default:
							sendIAPResult(IAP_REQUEST_FAILED);
							ResponseHandler.unregister(mObserver);
							Log.i(TAG, "in app billing request failed");
							break;
					}
				}

				@Override
				public void onPurchaseStateChange(PurchaseState purchaseState,
					String itemId,int quantity,long purchaseTime,String developerPayload) 
				{
					switch (purchaseState) {
						case PURCHASED:
							sendIAPResult(IAP_PURCHASE_SUCCESS);
							Log.i(TAG, "in app billing purchase success");
							StaticsUtil.uploadStatisticsData(ApplyThemeActivity.this,
								STATISTICS_CLICK_TYPE_FOR_APPBILLING, 
									STATISTICS_STATUS_FOR_PURCHASE_SUCCESSED, 
										-1, -1, -1, mFinalPrice);
							break;
					}
					// Unregistered after any state change, including states other than PURCHASED.
					ResponseHandler.unregister(mObserver);
				}

				@Override
				public void onBillingSupported(boolean supported)
				{
					if (supported)
					{
						goToInAppBillingPage();
						Log.i(TAG, "in app billing is supported");
					}else
					{
						sendIAPResult(IAP_NOT_SUPPORTED);
						ResponseHandler.unregister(mObserver);
						Log.i(TAG, "in app billing is not supported");
					}
				}
			};
		}
		
		ResponseHandler.register(mObserver);
	}

	/**
	 * Uses the same "<package>.billing" item id that hasPaid and restoreService check in the
	 * purchase database.
	 */
	private void goToInAppBillingPage()
	{
		Intent intent = new Intent("com.jb.gosms.billing.ACTION_REQUEST_PURCHASE");
		intent.setClass(this, BillingService1.class);
		intent.putExtra("ITEM_ID", this.getPackageName() + ".billing");
		this.startService(intent);
		Log.i("TAG", "go to in app billing page");
	}

	private SharedPreferences getPreference()
	{
		// Named preference file that holds only the trial deadline.
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_WORLD_READABLE);
		return preferences;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 255, the SponsorPay wall, is handled; any other result is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 255)
		{
			getJarPurchaseSuccess();
			Log.i(TAG, "sponsor pay purchase success");
		}
	}

	/**
	 * Result returned to the caller with the code and this package name.
	 */
	private Intent getResultIntent(int result)
	{
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("pkg", getPackageName());
		return intent;
	}

	/**
	 * Billing outcomes travel only as broadcasts, because the activity has already finished when
	 * they arrive.
	 */
	private void sendIAPResult(int result)
	{
		Intent intent = new Intent(ACTION_NAME_IAP);
		intent.putExtra("result", result);
		intent.putExtra("pkg", getPackageName());
		intent.putExtra("name", getString(R.string.app_name));
		sendBroadcast(intent);
	}
	
	/**
	 * Also used for results that have nothing to do with GetJar, such as the dialog-shown notice.
	 */
	private void sendGetJarResult(int result)
	{
		Intent intent = new Intent(ACTION_NAME_GET_JAR);
		intent.putExtra("result", result);
		intent.putExtra("pkg", getPackageName());
		intent.putExtra("name", getString(R.string.app_name));
		sendBroadcast(intent);
	}

	/**
	 * Adds the clicked provider id so the receiver knows which choice was made.
	 */
	private void sendGetJarResult(int result, int typeID){
		Intent intent = new Intent(ACTION_NAME_GET_JAR);
		intent.putExtra("result", result);
		intent.putExtra("pkg", getPackageName());
		intent.putExtra("name", getString(R.string.app_name));
		intent.putExtra("id", typeID);
		sendBroadcast(intent);
	}

	EnsureUserAuthListener userAuthListener = new EnsureUserAuthListener()
	{
		@Override
		public void userAuthCompleted(User user)
		{
			// A validated user leads to the license check, called directly on the callback thread;
			// a null user shows a toast and finishes on the UI thread.
			if (user != null)
			{
				// user is valid, proceed; check for licenses.
				Log.i(TAG, "userAuthCompleted and check for license");
				checkForLicenses();
			} else
			{
				// user was not properly validated; inform the user and bail out
				Log.i(TAG, "userAuthCompleted and user is null");
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(ApplyThemeActivity.this, R.string.ensure_auth_failed,
							Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Only GET_PRICE_DIALOG is built; other ids return null.
		switch (id)
		{
			case GET_PRICE_DIALOG:
			{
				ProgressDialog progress = new ProgressDialog(this);

				progress.setMessage("Please wait ...");

				// Cancelling finishes the activity and sets mHasFinished so that a pending price
				// callback does not open the page.
				progress.setOnCancelListener(new OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
						mHasFinished = true;
					}
				});
				dialog = progress;
			}
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Looks only at the top running task. It returns true only when that task's base activity is
	 * in this package and the task holds more than one activity.
	 */
	private boolean getJarActivityStart()
	{
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager != null)
		{
			List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			if(runningTasks != null)
			{
				Iterator<RunningTaskInfo> iterator = runningTasks.iterator();
				if(iterator != null && iterator.hasNext())
				{
					RunningTaskInfo runningTask = iterator.next();
					if(runningTask != null)
					{
						ComponentName baseActivity = runningTask.baseActivity;
						if(baseActivity != null)
						{
							if(getPackageName().equals(baseActivity.getPackageName())
								&& runningTask.numActivities > 1)
							{
								Log.i(TAG, "base activity: " + runningTask.baseActivity.getClassName());
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the SIM country when the SIM is ready and its country is non-empty, and otherwise the
	 * default locale's country. If an exception occurs, null may be returned, which leaves the
	 * recommended price unchanged.
	 */
	private String getSimCountry() {
		String simCountry = null;
		try {
			TelephonyManager manager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
			boolean simCardUnable = manager.getSimState() != TelephonyManager.SIM_STATE_READY;
			simCountry = manager.getSimCountryIso();
			if(simCardUnable || TextUtils.isEmpty(simCountry)){
				simCountry = Locale.getDefault().getCountry();
				Log.i(TAG, "no sim card, sim country: " + simCountry);
			}else {
				Log.i(TAG, "sim card ready, sim country: " + simCountry);
			}
		} catch (Exception e) {
		}
		return simCountry;
	}
}
