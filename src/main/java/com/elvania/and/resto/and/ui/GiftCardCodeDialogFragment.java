/*
 * A dialog with one code field. Continue checks that the trimmed code is not blank, then closes
 * the dialog and passes the code to the hosting activity, which must implement
 * GiftcardCodeReceiver; Cancel only closes it.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Reads a gift card code and hands it to the host activity (GiftcardCodeReceiver), which goes on
 * to ApplyCreditOrGCDialogFragment with it.
 */
public class GiftCardCodeDialogFragment extends DialogFragment implements View.OnClickListener {

	public interface GiftcardCodeReceiver {
		void onGiftcardCodeRead(String code);
	}

	EditText editTxtGiftCardCode;

	public GiftCardCodeDialogFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog() is null when the fragment is not shown as a dialog. The title feature has to
		// be removed before the content view is set.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View rootView = inflater.inflate(R.layout.dialog_gift_card_code, container, false);
		rootView.findViewById(R.id.txtViewHeaderTitle).setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR"));
		editTxtGiftCardCode = (EditText) rootView.findViewById(R.id.editTxtGiftCardCode);
		rootView.findViewById(R.id.btnContinue).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			dismiss();
			return;
		}
		String code = editTxtGiftCardCode.getText().toString().trim();
		// A blank code keeps the dialog open and shows a toast.
		if (AndroidAppUtil.isBlank(code)) {
			Toast.makeText(getActivity(), R.string.msgEnterGiftCardCode, Toast.LENGTH_LONG).show();
			return;
		}
		AndroidAppUtil.hideEditTextKeyboard(getActivity(), editTxtGiftCardCode);
		// The cast throws ClassCastException when the host does not implement
		// GiftcardCodeReceiver. The receiver is fetched before dismiss and told after it, so the
		// host carries on with this dialog already closed.
		GiftcardCodeReceiver receiver = (GiftcardCodeReceiver) getActivity();
		dismiss();
		receiver.onGiftcardCodeRead(code);
	}
}
