// Stand-in for the GetJar SDK's purchase page (outside billing SDK). It shows nothing and sells
// nothing: showPage() answers the context's ResultReceiver with a CloseResponse on the main looper.
// Only a test subclass may override answer() to report a purchase.
package com.getjar.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.getjar.sdk.response.CloseResponse;

import java.io.Serializable;

public class GetJarPage {
	private static final String TAG = "GetJarPage";
	/** Key of the response object in the Bundle sent to the context's ResultReceiver. */
	public static final String RESPONSE_KEY = "response";

	private final GetJarContext mContext;
	private Product mProduct;

	public GetJarPage(GetJarContext context) {
		mContext = context;
	}

	public void setProduct(Product product) {
		mProduct = product;
	}

	public Product getProduct() {
		return mProduct;
	}

	public void showPage() {
		Log.i(TAG, "showPage: " + mProduct);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ResultReceiver receiver = mContext.getResultReceiver();
				if (receiver != null) {
					Bundle result = new Bundle();
					result.putSerializable(RESPONSE_KEY, answer());
					receiver.send(0, result);
				}
			}
		});
	}

	/** The response the page ends with; the stand-in closes unpaid. */
	protected Serializable answer() {
		return new CloseResponse();
	}
}
