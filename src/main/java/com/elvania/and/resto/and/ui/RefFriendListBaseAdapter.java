/*
 * Lists referred friends, one row per PersonData, showing the friend's name and either the
 * referral reward amount or "Pending". The reward amount and currency are read once from
 * RestaurantData in the constructor. Tapping the benefit text opens a freshly built popup, held in
 * the inherited infoPopupWindow. The popup explains either the reward, worded according to the
 * restaurant's referral benefit type, or that the friend has registered but not yet ordered.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class RefFriendListBaseAdapter extends CommonBaseAdapter  {
	private LayoutInflater inflater = null;
    Context context = null;
    ArrayList<PersonData> personList;    
    RestoCustomListener  listener;
    /**
     * The referral customer discount from restaurantData is shown on every rewarded row and is
     * also used in the popup messages.
     */
    float   refDiscount = 0;
    String  currency;
    RestaurantData restaurantData;

    /**
     * Used only in the loyalty-points popup message.
     */
    private float loyaltyPoints4Customer = 0;
    
    /**
     * Appended to the coupon-type popup message.
     */
    String couponDesc = "";
    
	static class ViewHolder {
		TextView txtViewPersonName;
		TextView txtViewBenifit;
	}
	
	public RefFriendListBaseAdapter (ArrayList<PersonData> personList, Context context, 
    			RestoCustomListener listener,PopupWindow popupWindow, float loyaltyPoints4Customer, RestaurantData restaurantData, String couponDesc) {
    	// The parent receives the given popup window, but the popup this class shows is the one
    	// created in showInfoPopupWindow.
    	super(context, popupWindow);
    	
		this.context = context;
		this.personList = personList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		// restaurantData must be non-null, since its values are read here.
		this.refDiscount = restaurantData.getReferralCustDisc();
		this.currency = restaurantData.getCurrencyType();
		this.loyaltyPoints4Customer = loyaltyPoints4Customer;
		this.couponDesc = couponDesc;
		this.restaurantData = restaurantData;
	}

	@Override
	public int getCount() {	
		return personList!=null?personList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return personList!=null?personList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_referralfriends_layout, parent, false);
			holder = new ViewHolder();
			holder.txtViewPersonName = (TextView)convertView.findViewById(R.id.txtViewCustomerName);
			holder.txtViewBenifit = (TextView)convertView.findViewById(R.id.txtViewReferralBenifit);
			convertView.setTag(holder);
		} else {			
			holder = (ViewHolder) convertView.getTag();
		}

		PersonData refData = personList.get(position);	
		holder.txtViewPersonName.setText(refData.getCustomerName());
		String benefitText = "";
		// Only an exact, case-sensitive "Y" counts as a granted benefit.
		if ("Y".equals(refData.getReferralBenefitStatus())) {
			benefitText = currency + AppUtil.formatNumber(refDiscount);
		} else {
			benefitText = "Pending";
		}
		holder.txtViewBenifit.setText(benefitText);		
		// The tag holds either the Float discount or the String "0.0", and both parse in onClick
		// through String.valueOf. For example, a tag of 5.0 gives 5.0 > 0 and shows the reward
		// message, while "0.0" gives 0 and shows the registration message. A granted row with a
		// discount of 0 also takes the second path.
		holder.txtViewBenifit.setTag("Y".equals(refData.getReferralBenefitStatus())?refDiscount:"0.0");
		holder.txtViewBenifit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String msg = "";
				float value = Float.parseFloat(String.valueOf(view.getTag()));
				if (value > 0) {
					msg = getReferralBenefitMsg();
				} else {
					msg = "User is registered,but not placed the first order.";
				}
				showInfoPopupWindow(msg, view);
			}
		});
		return convertView;
	}
	
	private String getReferralBenefitMsg() {
		String msg = "";
		// Benefit type "L" means loyalty points, "D" means coupon, and "C" means credits; any
		// other type returns an empty string, so the popup shows no text.
		if ("L".equals(restaurantData.getReferralBenefitsType())) {
			msg = "You earned " + loyaltyPoints4Customer + " loyalty points worth " + currency + AppUtil.formatNumber(refDiscount) + ". You can redeem these points while placing order.";
			
		} else if ("D".equals(restaurantData.getReferralBenefitsType())) {
			msg = "To avail the benefit, please apply coupon while placing the order\n" + couponDesc;
			
		} else if ("C".equals(restaurantData.getReferralBenefitsType())) {
			msg = "You earned " + currency + AppUtil.formatNumber(refDiscount) + " credits. You can use these credits while placing order.";					
		}
		
		return msg;
	}

	public void showInfoPopupWindow(String text, View view) {

        // inflate the layout of the popup window	        
        View popupView = inflater.inflate(R.layout.popup_item_desc_layout, 
        		null);
        // Recolors the tapped view with the app's configured background color.
        view.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_BACKGROUND_COLOR"));

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Each tap creates a new PopupWindow and overwrites the inherited field, so the quit
        // button dismisses the latest popup.
        infoPopupWindow = new PopupWindow(popupView, width, height);
        // Setting a background drawable, together with setOutsideTouchable, lets a touch outside
        // the popup close it.
        infoPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        View quitImageBtn = popupView.findViewById(R.id.imgBtnQuit);
        quitImageBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				infoPopupWindow.dismiss();
			} 
        });
               
        TextView descView = (TextView)popupView.findViewById(R.id.txtDesc);
        descView.setText(text);
        
        // animation, dismiss when touched outside
        infoPopupWindow.setAnimationStyle(R.style.popupAnimation);
        infoPopupWindow.setOutsideTouchable(true);
        // Focusable, so the popup takes input while it is open; it is placed 10 px right of and 40
        // px below the tapped view's bottom-left corner.
        infoPopupWindow.setFocusable(true); 

        // show the popup window
        infoPopupWindow.showAsDropDown(view, 10, 40);
    }
}
