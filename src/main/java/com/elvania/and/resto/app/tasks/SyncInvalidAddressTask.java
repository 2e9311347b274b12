package com.elvania.and.resto.app.tasks;

import android.app.Activity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.vo.DelAddressData;

/**
 * Reports an address the restaurant refused, with the reason, to the server in the background.
 * Fire and forget: a failure is only printed.
 */
public class SyncInvalidAddressTask extends RestoCommonTask {

	DelAddressData addressData;
	String errorMsg;

	public SyncInvalidAddressTask(Activity activity, DelAddressData addressData, String errorMsg) {
		super(activity, false);
		this.addressData = addressData;
		this.errorMsg = errorMsg;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			new DelAddressService(appContext).reportInvalidAddress_sync(addressData, errorMsg);
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
