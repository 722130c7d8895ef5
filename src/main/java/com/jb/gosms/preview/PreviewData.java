/*
 * Plain mutable holder for one preview page: a view-type number, a bitmap and five theme text
 * fields, with no checks; unset fields stay 0 or null.
 */
package com.jb.gosms.preview;

import android.graphics.Bitmap;

/**
 * What one preview page shows: a preview bitmap (TYPE_IMG) or the theme info (TYPE_INFO).
 */
public class PreviewData {
	private int mViewType;
	/**
	 * Stored and returned as the same reference; the holder does not copy or recycle it.
	 */
	private Bitmap mBitmap;
	private String mThemeName;
	private String mThemeVersion;
	private String mDeveloper;
	private String mEmail;
	private String mBlog;

	public int getViewType() {
		return mViewType;
	}

	/**
	 * Any int is accepted; the value is not checked against the page types.
	 */
	public void setViewType(int viewType) {
		mViewType = viewType;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public String getThemeName() {
		return mThemeName;
	}

	public void setThemeName(String themeName) {
		mThemeName = themeName;
	}

	public String getThemeVersion() {
		return mThemeVersion;
	}

	public void setThemeVersion(String themeVersion) {
		mThemeVersion = themeVersion;
	}

	public String getDeveloper() {
		return mDeveloper;
	}

	public void setDeveloper(String developer) {
		mDeveloper = developer;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getBlog() {
		return mBlog;
	}

	public void setBlog(String blog) {
		mBlog = blog;
	}
}
