/*
 * Renders coupons for the master app as list rows. Each row shows the description with a bold code
 * prefix, an optional red note for registered-user coupons, smaller italic expiry and usage text,
 * and which restaurant the coupon applies to. The constructor loads the date format, login status
 * and restaurant-name map once, and getView reads them for every row.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

public class CouponList4MasterAppBaseAdapter extends BaseAdapter {
	
	SpannableString spannableString;
	SpannableString couponDescSpan;
    private LayoutInflater inflater = null;
    
	ArrayList<CouponData> couponList;
	Context context = null;
	boolean isLoggedInUser = false;
	
	Typeface typeface;
	SimpleDateFormat dateFormat;
	Map<Integer, String> restaurantNameMap;
    
    public CouponList4MasterAppBaseAdapter(ArrayList<CouponData> data, Context ctx) {
    	this.context = ctx;
    	this.couponList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(),"font.otf");
        dateFormat = DateUtil.getDateFormatter(context, "dd-MMM-yyyy");
        // Login status is captured once, so a login while this adapter is in use does not change
        // the rows.
        isLoggedInUser = AndroidAppUtil.getUserLogInStatus(context) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn;
        // Keyed by restaurant id. It is used both to fill the coupon's name and to build the
        // "Applicable for" note.
        restaurantNameMap = new RestaurantDeploymentService(context).getRestaurantNameMap();
    }

	@Override
	public int getCount() {
		return this.couponList != null ? this.couponList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return this.couponList != null ? this.couponList.get(index) : index;
	}
	
	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
    	
		ViewHolder holder = null;
		
		// A recycled row keeps its ViewHolder in the tag, so views are looked up only when a row
		// is first inflated.
		if (view == null) {
        	view = inflater.inflate(R.layout.listview_coupon4masterapp_layout, parent, false);
            holder = new ViewHolder();
            holder.txtViewCouponDesc = (TextView) view.findViewById(R.id.textViewCoupon);
            holder.txtViewNote = (TextView) view.findViewById(R.id.txtViewNote);
            view.setTag(holder);
            
        } else {
             holder = (ViewHolder) view.getTag();
        }
		
		CouponData coupon = couponList.get(index);		
		// The name is written onto the CouponData itself, so drawing a row changes the list's
		// objects. An id missing from the map stores null.
		coupon.setRestaurantName(restaurantNameMap.get(coupon.getRestoId()));
		
		// Produces "\nExpires on <date>" and, for logged-in users, "\nRemaining Usage- n", so the
		// expiry starts on its own line below the description.
		String endDateLabel = (new StringBuilder()).append("\nExpires on ").append(dateFormat.format(coupon.getEndDate()))
				.append(isLoggedInUser ? "\nRemaining Usage- " +  coupon.getRemainningUsage() : "").toString();
		spannableString = new SpannableString(endDateLabel);
		// Italic and 0.8 size cover the whole expiry block.
		spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, endDateLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, endDateLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// For type "BG", the code is prefixed with a colon. For example "SAVE10: 10% off" puts the
		// colon at index 6, and the next step bolds "SAVE10".
		if ("BG".equalsIgnoreCase(coupon.getCouponType())) {
			couponDescSpan = new SpannableString(coupon.getCouponCode() + ": " +  coupon.getCouponDesc());
		} else {
			couponDescSpan = new SpannableString(coupon.getCouponDesc());
		}
		
		// pos > 0 means a description with no colon, or one starting with a colon, gets no bold.
		int pos =  couponDescSpan.toString().indexOf(":");
		if (pos > 0)
			couponDescSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		if ("C".equalsIgnoreCase(coupon.getUsageType()) && !isLoggedInUser) {
        	SpannableString usageTypeSpan = new SpannableString(" (for registered user)");
        	// 22 is the exact length of " (for registered user)", so the red colour covers the
        	// whole note. It is shown only for usage type "C" to guests.
        	usageTypeSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 22, 0);
        	holder.txtViewCouponDesc.setText(TextUtils.concat(couponDescSpan, usageTypeSpan, spannableString));
        } else {
        	holder.txtViewCouponDesc.setText(TextUtils.concat(couponDescSpan, spannableString));
        }
		
		// A positive master link id marks a coupon usable at any restaurant. Otherwise the note
		// names the coupon's own restaurant.
		if (coupon.getMasterCouponLinkId() > 0) {
			holder.txtViewNote.setText("Can be used with any restaurant");
		} else {
			holder.txtViewNote.setText("Applicable for " + restaurantNameMap.get(coupon.getRestoId()));
		}
		
		return view;
	}

    static class ViewHolder {
        TextView txtViewCouponDesc;
        TextView txtViewNote;
    }     
}
