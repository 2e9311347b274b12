package com.elvania.and.resto.and.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CommonAlertDialog whose message carries a phone number in brackets, "(2125550101)": the
 * number is a link that goes to spannableListener.onTextClickListener (the screens open the
 * dialer with it). The buttons answer as in CommonAlertDialog.
 */
public class CommonSpanableAlertDialog extends CommonAlertDialog {

	private static final Pattern PHONE_IN_BRACKETS = Pattern.compile("\\(([+0-9][0-9 \\-]*)\\)");

	SpannableListener spannableListener;

	public CommonSpanableAlertDialog(RestoCustomListener listener, SpannableListener spannableListener, boolean mustAnswer, boolean showTitle) {
		super(listener, mustAnswer, showTitle, false);
		this.spannableListener = spannableListener;
	}

	@Override
	protected void setMessage(TextView txtViewMessage, String message) {
		Matcher matcher = PHONE_IN_BRACKETS.matcher(message);
		if (!matcher.find() || spannableListener == null) {
			txtViewMessage.setText(message);
			return;
		}
		final String phone = matcher.group(1);
		SpannableString text = new SpannableString(message);
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				spannableListener.onTextClickListener(phone);
			}
		}, matcher.start(1), matcher.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtViewMessage.setText(text);
		txtViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
