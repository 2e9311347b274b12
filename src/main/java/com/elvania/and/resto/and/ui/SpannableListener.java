package com.elvania.and.resto.and.ui;

/**
 * Receives the text of a clickable span (e.g. a phone number) the user tapped in a dialog.
 */
public interface SpannableListener {
	void onTextClickListener(String text);
}
