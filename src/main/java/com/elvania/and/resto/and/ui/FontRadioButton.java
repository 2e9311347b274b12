/*
 * Every constructor applies the app's font asset after the standard RadioButton setup.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.elvania.and.common.util.AndroidAppUtil;

/**
 * A RadioButton in the app font (assets/font.otf).
 */
public class FontRadioButton extends RadioButton {

	public FontRadioButton(Context context) {
		super(context);
		setAppFont(context);
	}

	public FontRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAppFont(context);
	}

	public FontRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setAppFont(context);
	}

	private void setAppFont(Context context) {
		// Skipped in the layout editor's preview, where the asset is not loaded.
		if (!isInEditMode()) {
			// Keeps the style that the attributes set, such as bold, and uses style 0 when no
			// typeface exists yet.
			setTypeface(AndroidAppUtil.getTypeFaceAsset(context, null), getTypeface() != null ? getTypeface().getStyle() : 0);
		}
	}
}
