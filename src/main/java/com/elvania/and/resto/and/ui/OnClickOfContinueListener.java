package com.elvania.and.resto.and.ui;

/**
 * A checkout step is done; the host moves on to the step given.
 */
public interface OnClickOfContinueListener {
	void onClickOfContinue(Action action);
}
