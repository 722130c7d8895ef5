/*
 * Feeds a ListView from a list of beans, binding each bean's text and icon into row views named by
 * two parallel arrays of keys and view ids. The bean id is reported as the item id, so an
 * item-click listener receives it directly. setCheckable switches the list itself between multiple
 * choice and no choice. The nested bean holds the display data, a fixed id and a sort position
 * that can be changed after construction.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for the payment chooser: binds each bean's text ("main") and icon ("image")
 * into the views that {@code to} names; the item id is the bean's id.
 */
public class MultipleChoiceAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ListView mListView;
	private final List<MultipleChoiceBean> mData;
	private final int mResource;
	private final String[] mFrom;
	private final int[] mTo;

	/**
	 * from and to are parallel: from[i] names the bean field, "main" or "image", and to[i] the id
	 * of the view it goes into. The list is kept as passed in, so later changes to it show in the
	 * adapter.
	 */
	public MultipleChoiceAdapter(Context context, ListView listView, List<MultipleChoiceBean> data,
			int resource, String[] from, int[] to) {
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public void setCheckable(boolean checkable) {
		mListView.setChoiceMode(checkable ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public MultipleChoiceBean getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bean's id rather than the position, so a click on a reordered list still yields
		// the id of the clicked bean.
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResource, parent, false);
		}
		MultipleChoiceBean bean = mData.get(position);
		// Stops at the shorter of the two arrays. For from {"main", "image"} with to {text, icon},
		// the text view gets the main text and the image view the drawable; any other key, or a
		// view of the wrong type, is skipped.
		for (int i = 0; i < mFrom.length && i < mTo.length; i++) {
			View target = view.findViewById(mTo[i]);
			if ("main".equals(mFrom[i]) && target instanceof TextView) {
				((TextView) target).setText(bean.getMainText());
			} else if ("image".equals(mFrom[i]) && target instanceof ImageView) {
				((ImageView) target).setImageDrawable(bean.getImage());
			}
		}
		return view;
	}

	/** One chooser item: text, icon, the way-of-payment id and its sort position. */
	public static class MultipleChoiceBean {
		private final String mMainText;
		private final String mSecondText;
		private final Drawable mImage;
		private final int mId;
		private int mPos;

		public MultipleChoiceBean(String mainText, String secondText, Drawable image, int id) {
			mMainText = mainText;
			mSecondText = secondText;
			mImage = image;
			mId = id;
		}

		public String getMainText() {
			return mMainText;
		}

		public Drawable getImage() {
			return mImage;
		}

		public int getId() {
			return mId;
		}

		public int getPos() {
			return mPos;
		}

		public void setPos(int pos) {
			mPos = pos;
		}
	}
}
