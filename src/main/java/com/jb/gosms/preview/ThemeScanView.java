/*
 * A preview panel that shows either a scaled theme screenshot or a block of theme details, chosen
 * by the view type of the PreviewData passed to init. For the image type, init only reads the base
 * preview size, and the image is built later when resetHeight passes a height through a Handler.
 * For the info type, init inflates an info layout into this view and fills its text from the data.
 * resetHeight does nothing until init has run with the image type, since only that path creates
 * the Handler.
 */
package com.jb.gosms.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.gosmspro.theme.gjtheme2.R;

public class ThemeScanView extends ThemeListView 
{
	public static final int TYPE_IMG = 0;
	public static final int TYPE_INFO = 1;
	
	private Context mContext = null;
	private PreviewData mData;
	
	/**
	 * Base preview size in pixels from resources; only its width-to-height ratio is used when the
	 * image is sized.
	 */
	private int mWidth;
	private int mHeight;
	private LayoutInflater inflater;
	private Handler mHandler; 
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Non-positive heights are dropped, and so is any call made before init created the handler;
     * otherwise the height is delivered asynchronously via the handler.
     */
    public void resetHeight(int height) 
    {
    	if(height > 0 && mHandler != null)
    	{
    		Message msg = new Message();
    		msg.arg1 = height;
    		mHandler.sendMessage(msg);
    	}
    }
	
	public ThemeScanView(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	public ThemeScanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public ThemeScanView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public void init(PreviewData data)
	{
		mData = data;
		inflater = LayoutInflater.from(mContext);
		int type = data.getViewType();
		switch (type) {
		case TYPE_IMG:
		{
			initHandle();
			mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.preview_width);
			mHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.preview_height);
			break;
		}
		case TYPE_INFO:
		{
			inflater.inflate(R.layout.theme_preview_info_view, this, true);
			setViewText(data);
			break;
		}
		default:
			break;
		}
	}
	
	private void initHandle() 
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The child-count check means only the first height message adds the image, so
				// later calls neither resize it nor add a second one.
				if(mData != null && ThemeScanView.this.getChildCount() == 0)
				{
					// The 10 pixels taken off match the top padding set below. For example, height
					// 410 with a 240 by 400 base gives bHeight 400 and bWidth 240 * 400 / 400 =
					// 240, multiplying before dividing to keep integer precision.
					int bHeight = msg.arg1 - 10;
					int bWidth = mWidth * bHeight / mHeight;
					Bitmap bitmap = mData.getBitmap();
					ImageView imageView = new ImageView(mContext);
					imageView.setBackgroundResource(R.drawable.theme_preview_imgbg);
					imageView.setImageBitmap(bitmap);
					ThemeScanView.this.setPadding(0, 10, 0, 0);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bWidth, bHeight,
							 Gravity.CENTER);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					ThemeScanView.this.addView(imageView, params);
				
				}
			}
		};
	}
	/**
	 * Must run after the info layout is inflated into this view, since every field is looked up by
	 * id among its children.
	 */
	private void setViewText(PreviewData data)
	{
		String name = data.getThemeName();
		String version = data.getThemeVersion();
		String dev = data.getDeveloper();
		String email = data.getEmail();
		String blog = data.getBlog();
		((TextView) findViewById(R.id.theme_info)).setText(R.string.gosms_themeinfo_title_sms);
		TextView themename = ((TextView) findViewById(R.id.theme_name));
		themename.setText(mContext.getString(R.string.themeinfo_name_sms, name));
		TextView themeversion = ((TextView) findViewById(R.id.theme_version));
		themeversion.setText(mContext.getString(R.string.themeinfo_version_sms, version));
		TextView themedev = ((TextView) findViewById(R.id.theme_dev));
		themedev.setText(mContext.getString(R.string.themeinfo_developer_sms, dev));
		TextView feedback = ((TextView) findViewById(R.id.theme_feedback));
		feedback.setText(mContext.getString(R.string.themeinfo_feekback_sms, email));
		TextView themeblog = ((TextView) findViewById(R.id.theme_blog));
		themeblog.setText(mContext.getString(R.string.themeinfo_blog_sms, blog));
		((TextView) findViewById(R.id.theme_desc)).setText(R.string.themeinfo_desc_sms);
		((TextView) findViewById(R.id.theme_copyright1)).setText(R.string.copyright1_sms);
		((TextView) findViewById(R.id.theme_copyright2)).setText(R.string.copyright2_sms);
	}

}
