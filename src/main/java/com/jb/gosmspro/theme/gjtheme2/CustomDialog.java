/*
 * A themed dialog built from one inflated layout with four panels (title, message, custom content
 * and buttons) that callers fill in before show(). The constructor hides the message and content
 * panels, and setMessage and setView reveal them again when they are used. Each button setter
 * finds its button, makes it visible and attaches a click handler that calls the caller's listener
 * and then dismisses, unless the matching flag was cleared. show() hides the whole button panel
 * when no button setter has run.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	/**
	 * Each of these three flags decides whether a click on its button dismisses the dialog after
	 * the listener has run. They are read at click time, so changing one after its button was set
	 * still takes effect.
	 */
	private boolean mIsClickPositiveButtonDismiss = true;
	private boolean mIsClickNegativeButtonDismiss = true;
	private boolean mIsClickNeutralButtonDismiss = true;
	/**
	 * Holds the last view added through setView. removeView clears it only when the removed view
	 * is this one.
	 */
	private View mSetInContentView;
	/**
	 * The button fields stay null until their setter runs. show() tests them for null to decide
	 * whether the button panel stays, and the getters return null until then.
	 */
	private Button mButtonYes;
	private Button mButtonNo;
	private Button mButtonNeutral;
	private View mDialogView;
	private View mTitleView;
	private View mMessageView;
	private View mButtonView;
	private View mContentView;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.custom_dialog, null, false);
		setContentView(mDialogView);    
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager wManager= ((Activity) context).getWindowManager();
		wManager.getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the dialog window to the full screen width, while its height follows the
		// content.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		mTitleView = mDialogView.findViewById(R.id.topPanel);
		mMessageView = mDialogView.findViewById(R.id.contentPanel);
		mButtonView = mDialogView.findViewById(R.id.buttonPanel);
		mContentView = mDialogView.findViewById(R.id.customPanel);
		// These two panels stay hidden until setMessage or setView is called.
		mMessageView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title TextView is looked up inside the title panel on each call, not cached.
		TextView dialogTitle = (TextView) mTitleView.findViewById(R.id.title);
		dialogTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		TextView dialogTitle = (TextView) mTitleView.findViewById(R.id.title);
		dialogTitle.setText(titleId);
	}

	public CharSequence getTitleText() {
		TextView dialogTitle = (TextView) mTitleView.findViewById(R.id.title);
		return dialogTitle.getText();
	}

	public void setTitleTextSize(int size) {
		TextView dialogTitle = (TextView) mTitleView.findViewById(R.id.title);
		dialogTitle.setTextSize(size);
	}

	public void hideTitle() {

		// The divider is looked up on the whole dialog rather than in the title panel, and it is
		// hidden together with the title.
		mTitleView.setVisibility(View.GONE);
		View divider = findViewById(R.id.divider);
		divider.setVisibility(View.GONE);
	}

	public void showTitle() {
		mTitleView.setVisibility(View.VISIBLE);
		View divider = findViewById(R.id.divider);
		divider.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence msg) {
		// Shows the message panel on every call, even when msg is empty.
		mMessageView.setVisibility(View.VISIBLE);
		TextView message = (TextView) mMessageView.findViewById(R.id.content);
		message.setText(msg);
	}

	/**
	 * An autolink mask only takes effect on the next setText, so call this before setMessage if
	 * links in the message should be detected.
	 */
	public void setMessageAutoLink(boolean enable) {
		TextView message = (TextView) mMessageView.findViewById(R.id.content);
		if (enable) {
			message.setAutoLinkMask(Linkify.ALL);
		} else {
			message.setAutoLinkMask(0);
		}
	}

	/**
	 * Without this movement method, links in the message text are drawn but do not respond to
	 * taps.
	 */
	public void setMessageLinkMovementMethod() {
		TextView message = (TextView) mMessageView.findViewById(R.id.content);
		message.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setMessageGravity(int gravity) {
		TextView message = (TextView) mMessageView.findViewById(R.id.content);
		message.setGravity(gravity);
	}

	/**
	 * Each call adds another child to the frame instead of replacing the earlier one, and only the
	 * newest child is remembered. A view that already has a parent cannot be added here.
	 */
	public void setView(View view) {
		mContentView.setVisibility(View.VISIBLE);
		FrameLayout frameLayout = (FrameLayout) mContentView
				.findViewById(R.id.custom);
		frameLayout.addView(view);
		mSetInContentView = view;
	}
	
	/**
	 * The content panel stays visible after the view is removed, even if the frame is now empty.
	 */
	public void removeView(View view) {
		FrameLayout frameLayout = (FrameLayout) mContentView
				.findViewById(R.id.custom);
		frameLayout.removeView(view);
		if (mSetInContentView == view)
			mSetInContentView = null;
	}
	
	/**
	 * @return the mSetInContentView
	 */
	public View getSetView() {
		return mSetInContentView;
	}

	public void setView(int layoutid) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent, so the layout attributes on its root element are
		// dropped before setView adds it.
		View view = inflater.inflate(layoutid, null, false);
		setView(view);
	}

	/**
	 * Calling this again replaces the click handler on the same button. A null listener is
	 * allowed, and a click then only dismisses, if dismissing is enabled.
	 */
	public void setPositiveButton(String text,
			final DialogInterface.OnClickListener listener) {
		mButtonYes = (Button) mButtonView.findViewById(R.id.button_positive);
		mButtonYes.setVisibility(View.VISIBLE);
		mButtonYes.setText(text);
		mButtonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				}
				
				// Dismissal comes after the listener, so the listener runs while the dialog is
				// still showing. Clearing the flag keeps the dialog open, for example when the
				// input must be checked first.
				if(mIsClickPositiveButtonDismiss){
				    dismiss();
    			}
			}
		});
	}

	public void setNeutralButton(String text,
			final DialogInterface.OnClickListener listener) {
		mButtonNeutral = (Button) mButtonView.findViewById(R.id.button_neutral);
		mButtonNeutral.setVisibility(View.VISIBLE);
		mButtonNeutral.setText(text);

		mButtonNeutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(CustomDialog.this,
							DialogInterface.BUTTON_NEUTRAL);

				if(mIsClickNeutralButtonDismiss){
                    dismiss();
                }
			}
		});
	}

	public void setNegativeButton(String text,
			final DialogInterface.OnClickListener listener) {
		mButtonNo = (Button) mButtonView.findViewById(R.id.button_negative);
		mButtonNo.setVisibility(View.VISIBLE);
		mButtonNo.setText(text);

		mButtonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(CustomDialog.this,
							DialogInterface.BUTTON_NEGATIVE);
				
				if (mIsClickNegativeButtonDismiss) {
					dismiss();
				} 
			}
		});
	}

	@Override
	public void show() {
		// The button panel is hidden only when no button was set; a dialog with only a neutral
		// button still keeps it shown.
		if (mButtonYes == null && mButtonNo == null && mButtonNeutral == null) {
			mButtonView.setVisibility(View.GONE);
		} else if (mButtonYes == null && mButtonNo != null) {

		} else if (mButtonYes != null && mButtonNo == null) {

		}

		super.show();
	}
	
	public boolean isClickPositiveButtonDismiss(){
		return mIsClickPositiveButtonDismiss;
	}
	
	public void setIsClickPositiveButtonDismiss(boolean isClickButtonDismiss){
		mIsClickPositiveButtonDismiss = isClickButtonDismiss;
	}

    public boolean isClickNeutralButtonDismiss() {
        return mIsClickNeutralButtonDismiss;
    }

    public void setIsClickNeutralButtonDismiss(boolean isClickNeutralButtonDismiss) {
        this.mIsClickNeutralButtonDismiss = isClickNeutralButtonDismiss;
    }

    public boolean isClickNegativeButtonDismiss() {
        return mIsClickNegativeButtonDismiss;
    }

    public void setIsClickNegativeButtonDismiss(boolean isClickNegativeButtonDismiss) {
        this.mIsClickNegativeButtonDismiss = isClickNegativeButtonDismiss;
    }

    public Button getPositiveButton() {
        return mButtonYes ;
    }

    public Button getNeutralButton() {
        return mButtonNeutral ;
    }

    public Button getNegativeButton() {
        return mButtonNo ;
    }
    
    public void setImageIcon(int resId){
    }
    /**
     * Guarded against a null message panel, unlike setMessageLinkMovementMethod, which has the
     * same effect.
     */
    public void setLinkMovement() {
		if (mMessageView != null) {
			TextView message = (TextView) mMessageView.findViewById(R.id.content);
			message.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
