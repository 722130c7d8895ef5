/*
 * Shows a swipeable preview of a theme's images followed by an info page, with a button that opens
 * a market page to download or update the app the theme is for. init builds the page list in
 * initScanView, hands the array to the container view, and keeps the indicator, current tab and
 * tips footer in step through the screen-change listener. The isDownload flag comes from the
 * launch intent's "update" extra and picks the button and tip texts. The mGOLauncher flag is set
 * at creation, cleared by a download click and kept across restarts; finish() reads it to decide
 * whether to open GOLauncherActivity.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.gosms.preview.IndicatorView;
import com.jb.gosms.preview.PreviewData;
import com.jb.gosms.preview.ScreenScrollerView;
import com.jb.gosms.preview.ThemeActivity;
import com.jb.gosms.preview.ThemeContainerView;
import com.jb.gosms.preview.ThemeListView;
import com.jb.gosms.preview.ThemeScanView;
import com.sponsorpay.tapjoy.getjar.utils.Config;

import java.util.ArrayList;

public class ThemePreviewActivity extends ThemeActivity {

    public static final String DRAWABLE_THEME_PREVIEW1 = "@drawable/theme_preview1_sms";
    public static final String DRAWABLE_THEME_PREVIEW2 = "@drawable/theme_preview2_sms";
    public static final String DRAWABLE_THEME_PREVIEW3 = "@drawable/theme_preview3_sms";
    public static final String DRAWABLE_THEME_PREVIEW4 = "@drawable/theme_preview4_sms";
    public static final String DRAWABLE_THEME_PREVIEW5 = "@drawable/theme_preview5_sms";
    public static final String DRAWABLE_THEME_PREVIEW = "@drawable/theme_preview";

    private IndicatorView mIndicatorView = null;
    private Button mDownloadButton = null;
    private View.OnClickListener mButtonListener;
    /**
     * True unless the launching intent sets the "update" extra to true; it selects download or
     * update wording and gates the mGOLauncher default.
     */
    private boolean isDownload = true;
    /**
     * Footer with the tips; hidden only while the last page, the info page, is shown.
     */
    private View tips;

    /**
     * Pages in display order: the preview images, then the info page, always last.
     */
    private ArrayList<ThemeListView> mScreenViewList;

    @Override
    protected void init(Bundle saveBundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_preview_activity);

        mScreenViewList = new ArrayList<ThemeListView>();

        mScreenView = (ThemeContainerView) findViewById(R.id.scrollview);
        mIndicatorView = (IndicatorView) findViewById(R.id.indicator);
        mDownloadButton = (Button) findViewById(R.id.download);
        tips = findViewById(R.id.tips_layout);

        Intent intent = getIntent();
        // A missing extra counts as a download, so a plain launch shows download texts.
        isDownload = !intent.getBooleanExtra("update", false);
        initButtonListener();

        // Must run after tips is looked up, since it sets tips visibility, and before setViews,
        // which takes the mScreenViews array it fills.
        initScanView();

        mScreenView.setViews(mScreenViews);
        mScreenView
                .setScreenChangedListener(new ScreenScrollerView.ScreenChangedListener() {
                    @Override
                    public void onScreenChanged(int currentIndex) {
                        mIndicatorView.setFocusItem(currentIndex);
                        mCurrentTab = currentIndex;
                        // The info page is always appended last, so with three preview images the
                        // tips hide at index 3 and show again on 0 to 2.
                        if (mCurrentTab == mScreenViewList.size() - 1) {
                            tips.setVisibility(View.GONE);
                        } else {
                            tips.setVisibility(View.VISIBLE);
                        }
                    }
                });

        if (saveBundle != null) {
            // Bundle.getInt gives 0 when the key is absent, so a restore without a saved tab
            // starts on the first page.
            mCurrentTab = saveBundle.getInt("current_tab");
            mGOLauncher = saveBundle.getBoolean("golauncher", false);
        } else {
            // Only a fresh start in download mode with the config flag on arms the launcher
            // prompt; a restored instance reuses the saved value instead.
            mGOLauncher = Config.GOLAUNCHER && isDownload;
        }
        mIndicatorView.setFocusItem(mCurrentTab);
        updateContentViewText();
    }

    private void initButtonListener() {
        mButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v == mDownloadButton) {
                    String marketuriString =
                            "market://details?id=com.jb.gosms&referrer=utm_source%3Dgetjar%2520theme%26utm_medium%3Dhyperlink%26utm_campaign%3Dgetjar%2520theme";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketuriString));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ThemePreviewActivity.this, R.string.market_not_found,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // ignore
                    }
                    // Any download click, successful or not, stops finish() from opening
                    // GOLauncherActivity.
                    mGOLauncher = false;
                }
            }

        };

        mDownloadButton.setOnClickListener(mButtonListener);
    }

    private void initScanView() {
        if (mScreenViewList == null) {
            mScreenViewList = new ArrayList<ThemeListView>();
        }

        Resources resources = getResources();
        // Number of preview images; the switch below maps indices 0 to 4 to the five numbered
        // drawable names.
        int imgSize = resources.getInteger(R.integer.theme_preview_num);
        tips.setVisibility(View.VISIBLE);
        for (int i = 0; i < imgSize; i++) {
            Bitmap bitmap = null;
            int drawableid = 0;
            switch (i) {
                case 0:
                    drawableid = getResId(DRAWABLE_THEME_PREVIEW1, this);
                    break;
                case 1:
                    drawableid = getResId(DRAWABLE_THEME_PREVIEW2, this);
                    break;
                case 2:
                    drawableid = getResId(DRAWABLE_THEME_PREVIEW3, this);
                    break;
                case 3:
                    drawableid = getResId(DRAWABLE_THEME_PREVIEW4, this);
                    break;
                case 4:
                    drawableid = getResId(DRAWABLE_THEME_PREVIEW5, this);
                    break;
            }
            final int width = getResources().getDimensionPixelOffset(R.dimen.preview_width);
            final int height = getResources().getDimensionPixelOffset(R.dimen.preview_height);
            bitmap = getBitmap(resources, drawableid, width, height);
            ThemeScanView scanView = new ThemeScanView(this);
            PreviewData data = new PreviewData();
            data.setViewType(ThemeScanView.TYPE_IMG);
            data.setBitmap(bitmap);
            scanView.init(data);
            mScreenViewList.add(scanView);
        }

        // With no numbered previews, one image from the generic preview drawable is shown instead,
        // so the list always holds at least one image before the info page.
        if (imgSize == 0) {
            int drawableid = getResId(DRAWABLE_THEME_PREVIEW, this);
            final int width = getResources().getDimensionPixelOffset(R.dimen.preview_width);
            final int height = getResources().getDimensionPixelOffset(R.dimen.preview_height);
            Bitmap bitmap = getBitmap(resources, drawableid, width, height);
            ThemeScanView scanView = new ThemeScanView(this);
            PreviewData data = new PreviewData();
            data.setViewType(ThemeScanView.TYPE_IMG);
            data.setBitmap(bitmap);
            scanView.init(data);
            mScreenViewList.add(scanView);
        }

        // The info page is built from string resources and the installed version name; with two
        // images the list ends with three pages.
        ThemeScanView scanView = new ThemeScanView(this);
        PreviewData data = new PreviewData();
        data.setViewType(ThemeScanView.TYPE_INFO);
        data.setDeveloper(getString(R.string.theme_developer_sms));
        data.setBlog(getString(R.string.theme_blog_sms));
        data.setEmail(getString(R.string.theme_feekback_sms));
        data.setThemeVersion(getVersionName());
        data.setThemeName(getString(R.string.app_name));
        scanView.init(data);

        mScreenViewList.add(scanView);

        initIndicator(mScreenViewList.size());
        // The container view reads pages from this array, not from the list.
        mScreenViews = mScreenViewList.toArray(new ThemeListView[0]);
    }

    private void initIndicator(int size) {
        mIndicatorView.setMargin(4);
        mIndicatorView.setSize(size);
    }

    /**
     * Sets the title texts and, by isDownload, the button label and first tip; it runs after the
     * restore step in init, so the texts match the launch intent.
     */
    protected void updateContentViewText() {
        ((TextView)findViewById(R.id.title)).setText(R.string.gosms_name_sms);
        ((TextView)findViewById(R.id.title1)).setText(R.string.gosms_name_desc_sms);

        Button okButton = (Button) findViewById(R.id.download);
        TextView tip1 = (TextView) findViewById(R.id.tips1);
        if (isDownload) {
            okButton.setText(R.string.gosms_download_sms);
            tip1.setText(R.string.gosms_install_tips_sms);
        } else {
            okButton.setText(R.string.gosms_update_sms);
            tip1.setText(R.string.gosms_update_tips_sms);
        }

        ((TextView)findViewById(R.id.tips2)).setText(R.string.gosms_theme_use_sms);
    }

    /**
     * Decodes a resource scaled down to about the target size in two passes: the first reads only
     * the bounds, the second decodes with a sample size. For a 960x1600 image and a 320x480
     * target, widthScale is (int)(3.0+0.5)=3 and heightScale is (int)(3.33+0.5)=3, so every third
     * pixel is kept.
     */
    public static Bitmap getBitmap(Resources res, int resId, int destWidth, int destHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);

        // Adding 0.5 before the int cast rounds each ratio to the nearest whole number.
        int widthScale = (int) (opts.outWidth / (double) destWidth + 0.5);
        int heightScale = (int) (opts.outHeight / (double) destHeight + 0.5);
        int sampleSize = widthScale > heightScale ? widthScale : heightScale;
        // Images smaller than the target round to 0 or 1 and are decoded at full size rather than
        // enlarged.
        sampleSize = sampleSize <= 1 ? 1 : sampleSize;

        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            opts.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeResource(res, resId, opts);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }
        // Null when the decode ran out of memory or threw; the null is passed on to PreviewData
        // unchanged.
        return bitmap;
    }

    public int getResId(String xmlValue, Context context) {
        if (xmlValue != null) {
            if (xmlValue.charAt(0) == '@') {
                int colonIndex = xmlValue.indexOf(":");
                String packageName = context.getPackageName();
                if (colonIndex != -1) {
                    packageName = xmlValue.substring(1, colonIndex);
                } else {
                    // Setting 0 makes the type start at index 1, just after the '@'.
                    colonIndex = 0;
                }
                int slashIndex = xmlValue.indexOf("/");
                String typeString = xmlValue.substring(colonIndex + 1, slashIndex);
                String resourceIdString = xmlValue.substring(slashIndex + 1);
                return context.getResources().getIdentifier(resourceIdString, typeString,
                        packageName);
            }
        } else {
            return 0;
        }
        return -1;
    }

    /**
     * Returns versionName, or an empty string if the lookup fails.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            Context context = getApplicationContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (Throwable e) {

        }
        return versionName;
    }

    /**
     * When true and the launcher package is missing, finish() opens GOLauncherActivity.
     */
    private boolean mGOLauncher;

    @Override
    public void finish() {
        super.finish();
        // The activity is started after super.finish(), so the new screen replaces this one rather
        // than stacking on it.
        if (mGOLauncher && !isExistPkg()) {
            Intent intent = new Intent(this, GOLauncherActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a download click's reset across recreation, since init reads this key rather than
        // the config flag when a bundle exists.
        outState.putBoolean("golauncher", mGOLauncher);
    }

    /**
     * Probes for the launcher package; createPackageContext throws NameNotFoundException when it
     * is not installed, which leaves the result false.
     */
    private boolean isExistPkg() {
        boolean result = false;
        try {
            createPackageContext("com.gau.go.launcherex", Context.CONTEXT_IGNORE_SECURITY);

            result = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }
}
