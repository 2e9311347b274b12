/*
 * Lets the user mark a past order as a favourite under a text tag, or confirm removing an existing
 * favourite mark, and then saves the change off the UI thread. showDialog picks the path from the
 * order's current favourite flag and records it in isMarkingFavourite: it shows either a yes/no
 * confirmation or a custom popup with a tag field. The Save button, or a "yes" answer reported
 * through onDialogButtonClicked, starts FavouriteOrderTask. When the task finishes it shows a
 * result message, closes the popup if there is one, and notifies the caller's listener.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;

import java.util.Date;

public class MarkFavouriteOrderDialog implements View.OnClickListener, RestoCustomListener
{
	/**
	 * Assigned only on the marking path, so it stays null when removing a favourite;
	 * FavouriteOrderTask uses that null to decide which value to pass to the caller's listener.
	 */
	AlertDialog 		dialog = null;
	Activity 			activity;
	View 				parentView;
	RestoCustomListener listener;
	OrderData 			orderData;
	EditText 			editTxtFavouriteOrderTag;
	/**
	 * Set by showDialog before either path runs and read later by FavouriteOrderTask to choose the
	 * success message.
	 */
	boolean 			isMarkingFavourite = false;
	
	
	public MarkFavouriteOrderDialog(Activity activity, RestoCustomListener listener, OrderData orderData) 
	{
		this.activity = activity;
		this.listener = listener;
		this.orderData = orderData;
	}

	public void showDialog() 
	{
		// An order already flagged "Y" in any letter case gets a removal confirmation instead of
		// the tag popup.
		if("Y".equalsIgnoreCase(orderData.getFavouriteOrder())) {
			isMarkingFavourite = false;
			// This local variable is separate from the dialog field, so the field remains null on
			// this path.
			CommonAlertDialog dialog = new CommonAlertDialog(this);
			dialog.showDialog(activity, activity.getResources().getString(R.string.msgConfirmDeleteFavourite), "Yes", "No");
		}
		else {
			isMarkingFavourite = true;
			parentView = activity.getLayoutInflater().inflate(R.layout.popup_markfavouriteorder_layout, null);
			// Both colours come from app configuration and are reused below for the header and
			// both buttons.
			int actHeaderTxtColor = AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_HEADER_TEXT_COLOR");
			int actHeaderColor = AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_THEME_COLOR");
			parentView.findViewById(R.id.layoutHeader).setBackgroundColor(actHeaderColor);
	
			Button btnSubmit = (Button)parentView.findViewById(R.id.btnSaveMarkFavouriteOrder);		
			btnSubmit.setTextColor(actHeaderTxtColor);
			btnSubmit.setBackgroundColor(actHeaderColor);
			btnSubmit.setOnClickListener(this);
			
			Button btnCancel = (Button)parentView.findViewById(R.id.btnCancel);
			btnCancel.setTextColor(actHeaderTxtColor);
			btnCancel.setBackgroundColor(actHeaderColor);
			btnCancel.setOnClickListener(this);
			
			dialog = new AlertDialog.Builder(activity).create();
			dialog.setView(parentView, 0, 0, 0, 0);
	
			TextView txtViewHeaderTitle = (TextView)parentView.findViewById(R.id.txtViewHeaderTitle);
			// master app always uses a white header title
			txtViewHeaderTitle.setTextColor(AndroidAppUtil.isMasterApp()?Color.WHITE:actHeaderTxtColor);
			
			txtViewHeaderTitle.setText(activity.getResources().getString(R.string.lblMarkFavouriteOrder));
			
			EditText editTxtFavouriteOrderTag = (EditText)parentView.findViewById(R.id.editTxtFavouriteOrderTag);
			// The tag field is pre-filled with the order date in ddMMMyyyy form, so an order
			// placed on 5 March 2024 gives a default such as "05Mar2024".
			editTxtFavouriteOrderTag.setText(DateUtil.getDateFormatter(activity, "ddMMMyyyy").format(new Date(orderData.getOrderDate())));
			// Puts the cursor after the default text so the user can append to it.
			editTxtFavouriteOrderTag.setSelection(editTxtFavouriteOrderTag.getText().length());
			
			parentView.findViewById(R.id.txtLblEnterTag).setVisibility(View.VISIBLE);
			
			// The popup is shown only if the activity is not already finishing.
			if(!activity.isFinishing()) {
				dialog.show();
			}
		}
	}



	@Override
	public void onClick(View clickedView) 
	{
		int id = clickedView.getId();
		switch (id) 
		{
			case R.id.btnCancel:
				editTxtFavouriteOrderTag = (EditText)parentView.findViewById(R.id.editTxtFavouriteOrderTag);
				AndroidAppUtil.hideEditTextKeyboard(activity, editTxtFavouriteOrderTag);
				dialog.dismiss();
				break;
				
			case R.id.btnSaveMarkFavouriteOrder:
				editTxtFavouriteOrderTag = (EditText)parentView.findViewById(R.id.editTxtFavouriteOrderTag);
				String favouriteOrderTag = editTxtFavouriteOrderTag.getText().toString();
				
				// A blank tag only shows a toast and leaves the popup open; the keyboard is hidden
				// in both cases.
				if(!AndroidAppUtil.isBlank(favouriteOrderTag)) {
					FavouriteOrderTask task = new FavouriteOrderTask(activity, true, "Y", favouriteOrderTag);
					task.execute();
				}else {
					Toast.makeText(activity, activity.getResources().getString(R.string.msgEnterFavouriteOrderTag), Toast.LENGTH_LONG).show();
				}
				AndroidAppUtil.hideEditTextKeyboard(activity, editTxtFavouriteOrderTag);
				break;
		}
	}

	
	/**
	 * Sends the favourite flag and tag for this dialog's order to OrderService on a worker thread,
	 * then reports the outcome on the UI thread.
	 */
	public class FavouriteOrderTask extends RestoCommonTask 
	{
		boolean result;
		String favouriteOrderTag;
		String favouriteOrder;
		String errorMsg = null;
		
		public FavouriteOrderTask (Activity act, boolean showProgress, String favouriteOrder, String favouriteOrderTag) {
			super(act, showProgress);
			this.favouriteOrder = favouriteOrder;
			this.favouriteOrderTag = favouriteOrderTag;
		}
	
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				OrderService orderService = new OrderService(appContext);
				// If an ApplicationException is thrown, result is set to false and its message is
				// kept for onPostExecute.
				result = orderService.changeFavouriteOrder_sync(orderData.getOrderId(), orderData.getAppOrderId(), favouriteOrder, favouriteOrderTag);
			}
			catch (ApplicationException e) {				
				errorMsg = e.getMessage();
				result = false;
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);

			String msg = null;
			// Message priority is the service error text first, then the success text for the
			// current mode, and the generic error text otherwise.
			if(!AndroidAppUtil.isBlank(errorMsg)) {
				msg = errorMsg;
			}
			else if(result && !isMarkingFavourite) {
				msg = MarkFavouriteOrderDialog.this.activity.getResources().getString(R.string.msgOrderDeleteFavouriteSuccess);
			}
			else if(result && isMarkingFavourite) {
				msg = MarkFavouriteOrderDialog.this.activity.getResources().getString(R.string.msgOrderMarkedFavouriteSuccess);
			}
			else if(!result) {
				msg = MarkFavouriteOrderDialog.this.activity.getResources().getString(R.string.msgErrorOccured);
			}
			
			Toast.makeText(actContext, msg, Toast.LENGTH_LONG).show();
			// A non-null popup means the marking path ran, so the listener gets false; after a
			// removal it gets true.
			if(MarkFavouriteOrderDialog.this.dialog != null) {
				MarkFavouriteOrderDialog.this.dialog.dismiss();
				listener.onDialogButtonClicked(false);
			}
			else {
				listener.onDialogButtonClicked(true);
			}
		}
	}

	
	/**
	 * Only onDialogButtonClicked has a body; the other listener methods are empty.
	 */
	@Override
	public void onItemSelected(int callerId, int groupPosition, int childPosition) {}
	@Override
	public void onDeliveryOptionSelected(DelAddressData selectedDelAddressData) {}
	@Override
	public void onPaymentCompleted(boolean isPaymentCompleted, String message) {}
	@Override
	public void onPaymentTokenCreated(String tokenId, String errorMsg) {}
	@Override
	public void onDateTimeSelected(long selectedTimeMillis) {}
	
	@Override
	public void onDialogButtonClicked(boolean yesClicked) 
	{
		// A "yes" answer starts the removal: the flag is "N" and the tag is a single space.
		if(yesClicked) {
			new FavouriteOrderTask(activity, true, "N", " ").execute();
		}
	}
}
