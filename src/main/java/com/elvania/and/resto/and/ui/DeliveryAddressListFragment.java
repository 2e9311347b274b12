/*
 * Lists the delivery addresses stored for the restaurant selected in the app state. The list
 * reloads on each resume, and for a logged-in user it reloads again once a server sync finishes.
 * Outside the order flow a tap opens the host's address form; inside it a tap starts
 * PickDelAddressTask. That task either saves the address onto the order in progress and closes the
 * activity, or opens one of two dialogs. currentDialogAction carries which dialog is open into
 * onDialogButtonClicked, where only the carry-out dialog's negative answer changes the order.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.app.tasks.SyncInvalidAddressTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.DeliveryAddressDBHandler;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * The user's delivery addresses for the selected restaurant (arguments "deliveryAddressId": the
 * order's address, "delCharges": its charges). Edit and add go to the host. In the order flow
 * (the activity's "isOrderProcessFlow" extra) a tapped address is checked and, when the
 * restaurant delivers there, becomes the order's; the activity then ends with RESULT_OK and
 * "deliveryAddressId"/"delCharges". An address it doesn't deliver to offers carry-out instead.
 */
public class DeliveryAddressListFragment extends Fragment implements RestoCustomListener {

	/**
	 * Marks the carry-out offer as the open dialog; its negative button switches the order to
	 * carry-out.
	 */
	private static final int DIALOG_ACTION_CarryOut = 1;
	/**
	 * Marks a plain error dialog, whose buttons change nothing.
	 */
	private static final int DIALOG_ACTION_Error = 2;

	DeliveryAddressActionListener listener;
	ListView listViewDelAddress;
	TextView txtViewNoAddress;
	boolean isOrderProcessFlow;
	int deliveryAddressId;
	float delCharges;
	/**
	 * 0 means no dialog from this fragment is open; it is set before a dialog is shown and reset
	 * after any answer.
	 */
	int currentDialogAction = 0;

	/**
	 * addNewAddress(0) opens an empty form, addNewAddress(id) the form of that address.
	 */
	public interface DeliveryAddressActionListener {
		void addNewAddress(int deliveryAddressId);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DeliveryAddressActionListener) {
			listener = (DeliveryAddressActionListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_delivery_address_list, container, false);
		Bundle bundle = getArguments();
		// With no arguments the id is -1 and the charges are 0, so no charges line can appear,
		// since that line needs delCharges > 0.
		deliveryAddressId = bundle != null ? bundle.getInt("deliveryAddressId", -1) : -1;
		delCharges = bundle != null ? bundle.getFloat("delCharges", 0) : 0;
		// Read from the activity's intent, not the fragment's arguments, so every fragment in that
		// activity sees the same flow.
		isOrderProcessFlow = getActivity().getIntent().getBooleanExtra("isOrderProcessFlow", false);

		listViewDelAddress = (ListView) rootView.findViewById(R.id.listViewDelAddress);
		txtViewNoAddress = (TextView) rootView.findViewById(R.id.txtViewNoAddress);
		listViewDelAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DelAddressData addressData = (DelAddressData) parent.getItemAtPosition(position);
				// A tap checks the address in the order flow; outside it, a tap edits the address
				// just as the row's edit button does.
				if (isOrderProcessFlow) {
					new PickDelAddressTask(getActivity(), addressData).execute();
				} else if (listener != null) {
					listener.addNewAddress(addressData.getDelAddressId());
				}
			}
		});
		rootView.findViewById(R.id.btnAddNewAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.addNewAddress(0);
				}
			}
		});
		// A guest has no server copy to fetch, so only the addresses on the device are listed.
		if (AndroidAppUtil.isUserLoggedIn(getActivity())) {
			new SyncAddressListTask(getActivity()).execute();
		}
		return rootView;
	}

	/**
	 * Brings the logged-in person's addresses kept on the server (e.g. saved on another device).
	 */
	class SyncAddressListTask extends RestoCommonTask {

		SyncAddressListTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A failed sync is silent; the list built in onResume stays in place.
				new DelAddressService(appContext).syncDelAddressList_sync();
			} catch (ApplicationException e) {
				// The addresses kept on this device are shown.
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The task can finish after the fragment has left its activity, and loadAddressList
			// calls getActivity() and uses the views.
			if (isAdded()) {
				loadAddressList();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return, for example after the address form closes, so added or edited
		// addresses show up.
		loadAddressList();
	}

	void loadAddressList() {
		ArrayList<DelAddressData> addressList = new DelAddressService(getActivity())
				.getDelAddressList_app(RestoAppCache.getAppState(getActivity()).getSelectedRestoId());
		// A new adapter is built on every load instead of updating the old one.
		listViewDelAddress.setAdapter(new DelAddressAdapter(getActivity(), addressList));
		// The "no address" text is shown only when the list is empty.
		txtViewNoAddress.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	class DelAddressAdapter extends ArrayAdapter<DelAddressData> {

		DelAddressAdapter(Context context, ArrayList<DelAddressData> list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so everything below is set again on every bind, including the
			// edit button's listener, which must point at this row's address.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_delivery_address_list_item, parent, false);
			}
			final DelAddressData addressData = getItem(position);
			boolean current = addressData.getDelAddressId() == deliveryAddressId;
			StringBuilder text = new StringBuilder();
			// The title line is written only when a title exists, and the type is added only after
			// a title. For example, title "Home" with type "Flat" gives "Home (Flat)", followed by
			// "line1, city, state, pin" and the phone on its own line.
			if (!AndroidAppUtil.isBlank(addressData.getTitle())) {
				text.append(addressData.getTitle());
				if (!AndroidAppUtil.isBlank(addressData.getAddressType())) {
					text.append(" (").append(addressData.getAddressType()).append(")");
				}
				text.append("\n");
			}
			text.append(addressData.getAddressLine1()).append(", ").append(addressData.getAddressCity()).append(", ")
					.append(addressData.getAddressState()).append(", ").append(addressData.getAddressPin());
			if (!AndroidAppUtil.isBlank(addressData.getPhone1())) {
				text.append("\n").append(addressData.getPhone1());
			}
			// The charges passed in belong to the order's current address, so they are shown only
			// on that row.
			if (current && delCharges > 0) {
				text.append("\n").append(getString(R.string.lblDeliveryCharges)).append(": ")
						.append(AppUtil.formatWithCurrency(delCharges, RestoAppCache.getAppState(getContext()).getCurrency()));
			}
			((TextView) view.findViewById(R.id.txtViewAddress)).setText(text.toString());

			RadioButton radio = (RadioButton) view.findViewById(R.id.radioSelectedAddress);
			// The radio marks the current address only in the order flow; elsewhere it is hidden,
			// though it is still checked for the current row.
			radio.setVisibility(isOrderProcessFlow ? View.VISIBLE : View.GONE);
			radio.setChecked(current);

			view.findViewById(R.id.btnEditAddress).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.addNewAddress(addressData.getDelAddressId());
					}
				}
			});
			return view;
		}
	}

	/**
	 * Checks in the background that the restaurant delivers to the address (and the order's amount
	 * fits); then the address goes on the order, or carry-out is offered, or the error is shown.
	 */
	public class PickDelAddressTask extends RestoCommonTask {
		DelAddressData addressData;
		String validationError;

		public PickDelAddressTask(Activity activity, DelAddressData addressData) {
			super(activity, true);
			this.addressData = addressData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A blank result means the address passed; anything else is the message shown to the
			// user.
			validationError = new DelAddressService(appContext).validateDelAddress(addressData, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The background check can outlast the activity, and every path below needs a live
			// activity.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (AndroidAppUtil.isBlank(validationError)) {
				// One's own address means home delivery, not corporate.
				new AppService(getActivity()).changeSelectedDeliveryOption("H", 0, "", 0);
				// The charge worked out for the address is the one the order's totals read.
				new DeliveryAddressDBHandler(getActivity()).save(addressData);
				// The order in progress now points at the picked address.
				new OrderService(getActivity()).updateDeliveryInfo(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(),
						addressData.getDelAddressId());
				// The charges are read from addressData after the check, and those are the charges
				// handed back to the caller.
				finishWithAddress(addressData.getDelAddressId(), addressData.getDelCharges());
				return;
			}
			// Amount limits are not the address's fault: carry-out would not help.
			boolean isMinOrMax = validationError.contains("Minimum") || validationError.contains("Maximum");
			// The "Minimum"/"Maximum" test is case-sensitive. An error such as "Minimum order ..."
			// matches it and leads to the plain error dialog even when carry-out is available.
			RestaurantData restaurantData = new RestaurantService(getActivity()).getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId());
			// Carry-out is offered only when the restaurant's carry-out option is "Y" and the app
			// state's corporate delivery flag is not "Y". Otherwise the error alone is shown.
			if (!isMinOrMax && restaurantData != null && "Y".equalsIgnoreCase(restaurantData.getDeliveryOptnCarryOut())
					&& !"Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag())) {
				// Set before the dialog opens so that its answer is routed correctly.
				currentDialogAction = DIALOG_ACTION_CarryOut;
				new CommonAlertDialogDeliveryType(DeliveryAddressListFragment.this).showDialog(getActivity(),
						getString(R.string.lblDeliveryTypeChanges), validationError + "\n" + getString(R.string.lblCorrectDelAddress),
						getString(R.string.lblPlaceOrderCarry));
			} else {
				currentDialogAction = DIALOG_ACTION_Error;
				new CommonAlertDialog(DeliveryAddressListFragment.this).showDialog(getActivity(), validationError, getString(R.string.lblOk), null);
			}
			// The rejected address and its message are passed to SyncInvalidAddressTask on both
			// failing paths, but not when the address passes.
			new SyncInvalidAddressTask(actContext, addressData, validationError).execute();
		}
	}

	/**
	 * Hands the picked address id and its charges back to the caller and closes the activity. An
	 * id of 0 with charges 0 is what the carry-out path returns.
	 */
	void finishWithAddress(int addressId, float charges) {
		Intent data = new Intent();
		data.putExtra("deliveryAddressId", addressId);
		data.putExtra("delCharges", charges);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	/**
	 * From the carry-out offer: false places the order as carry-out, true stays to pick or correct
	 * an address.
	 */
	@Override
	public void onDialogButtonClicked(boolean isPositiveBtnClicked) {
		// Only the carry-out dialog's negative button acts. The error dialog and the positive
		// button leave the user on the list.
		if (currentDialogAction == DIALOG_ACTION_CarryOut && !isPositiveBtnClicked) {
			new AppService(getActivity()).changeSelectedDeliveryOption("T", 0, "", 0);
			// Address id 0 detaches any address from the order in progress, to match option "T".
			new OrderService(getActivity()).updateDeliveryInfo(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), 0);
			finishWithAddress(0, 0);
		}
		// Reset so that a later answer is not read as belonging to this dialog.
		currentDialogAction = 0;
	}

	/**
	 * The dialogs this fragment opens only use onDialogButtonClicked; these callbacks do nothing.
	 */
	@Override
	public void onItemSelected(int first, int second, int third) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData delAddressData) {
	}

	@Override
	public void onDateTimeSelected(long selectedTime) {
	}

	@Override
	public void onPaymentCompleted(boolean isSuccess, String message) {
	}

	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) {
	}
}
