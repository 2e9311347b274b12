// Stand-in for the Facebook SDK ShareButton: a plain Button ("Share" unless the layout gives a text).
// Facebook can't be reached here, so nothing is shared: a click runs the app's own click listener,
// then reports FacebookCallback.onError to the registered callback. A result that reaches the
// CallbackManager for this button's request code also ends as onCancel (RESULT_CANCELED) or onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

	private static final int REQUEST_CODE = 0xface + 2;
	private static final String NOT_AVAILABLE = "Sharing on Facebook is not available.";

	private ShareLinkContent shareContent;
	private FacebookCallback<Sharer.Result> callback;
	private OnClickListener externalOnClickListener;

	public ShareButton(Context context) {
		super(context);
		init();
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		if (TextUtils.isEmpty(getText())) {
			setText("Share");
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (externalOnClickListener != null) {
					externalOnClickListener.onClick(v);
				}
				if (callback != null) {
					callback.onError(new FacebookException(NOT_AVAILABLE));
				}
			}
		});
	}

	/** The app's listener runs first on every click; the share attempt follows. */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		externalOnClickListener = listener;
	}

	public void setShareContent(ShareLinkContent shareContent) {
		this.shareContent = shareContent;
		setEnabled(shareContent != null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		if (!(callbackManager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		this.callback = callback;
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException(NOT_AVAILABLE));
				}
				return true;
			}
		});
	}
}
