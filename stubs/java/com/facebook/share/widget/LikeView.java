// Stand-in for the Facebook SDK LikeView: a plain LinearLayout with a disabled "Like" button; Facebook
// can't be reached here, so nothing can be liked. Keeps the object (page URL), style and position set.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class LikeView extends LinearLayout {

	public enum Style {
		BUTTON
	}

	public enum AuxiliaryViewPosition {
		TOP
	}

	public enum ObjectType {
		PAGE
	}

	private Button likeButton;
	private Style likeViewStyle;
	private AuxiliaryViewPosition auxiliaryViewPosition;
	private String objectId;
	private ObjectType objectType;

	public LikeView(Context context) {
		super(context);
		init(context);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		likeButton = new Button(context);
		likeButton.setText("Like");
		likeButton.setEnabled(false);
		addView(likeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLikeViewStyle(Style likeViewStyle) {
		this.likeViewStyle = likeViewStyle;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
		this.auxiliaryViewPosition = auxiliaryViewPosition;
		setOrientation(VERTICAL);
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		this.objectType = objectType;
		likeButton.setContentDescription("Like " + objectId);
	}
}
