/*
 * Adapts a coupon list for a ListView in one of two modes fixed at construction. In browse mode
 * each row shows the description with italic expiry and usage text. In order-process mode each
 * coupon is validated against the given order, invalid rows are disabled, and the reason is
 * appended in red. Rows use a CheckedTextView under android.R.id.text1, so a single-choice
 * ListView can mark the selected coupon.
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
import android.widget.CheckedTextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CouponListBaseAdapter extends BaseAdapter {
	
	SpannableString spannableString;
	SpannableString couponDescSpan;
    SpannableString spannableMsg4MinOrder;
    private LayoutInflater inflater = null;
    
	ArrayList<CouponData> couponList;
	Context context = null;
	boolean isOrderProcessFlow = false;
	boolean isLoggedInUser = false;
	
	Typeface typeface;
	SimpleDateFormat dateFormat;
	OrderData orderData;
    
    /**
     * orderData is read only in order-process mode, where it is passed to validateCoupon for every
     * row.
     */
    public CouponListBaseAdapter(ArrayList<CouponData> data, Context ctx, boolean isOrderProcessFlow, OrderData orderData) {
    	this.context = ctx;
    	this.couponList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(),"font.otf");
        this.isOrderProcessFlow = isOrderProcessFlow;
        // Day and month only, unlike the master-app list, which also shows the year.
        dateFormat = DateUtil.getDateFormatter(context, "dd-MMM");
        isLoggedInUser = AndroidAppUtil.getUserLogInStatus(context) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn;
        this.orderData = orderData;
    }
    
    /**
     * In order-process mode a row can be tapped only if validateCoupon returns a blank message. A
     * new CouponService is created on each call, and getView validates the same coupon again.
     */
    @Override
    public boolean isEnabled(int position) {
        if (!isOrderProcessFlow)
            return true;
        
        String status = new CouponService(context).validateCoupon((CouponData) getItem(position), orderData);
        if (AndroidAppUtil.isBlank(status))
            return true;
        
        return false;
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
		
		if (view == null) {
        	// The layout depends on the mode. Since the mode never changes for an adapter, a
        	// recycled row always matches.
        	view = inflater.inflate(isOrderProcessFlow ? R.layout.listview_row_benefit : R.layout.listview_item_coupon_layout, parent, false);
            holder = new ViewHolder();
            holder.checkedTxtViewCouponDesc = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
            
        } else {
             holder = (ViewHolder) view.getTag();
        }
		
		CouponData coupon = couponList.get(index);
		
		// In order-process mode spannableString is never assigned and stays null, so the concat
		// below substitutes an empty string for it.
		if (!isOrderProcessFlow)  {
			String endDateLabel = (new StringBuilder()).append("\nExpires on ").append(dateFormat.format(coupon.getEndDate()))
					.append(isLoggedInUser ? "\nRemaining Usage- " +  coupon.getRemainningUsage() : "").toString();
			spannableString = new SpannableString(endDateLabel);
			spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, endDateLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, endDateLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		
		couponDescSpan = new SpannableString(coupon.getCouponDesc());
		
		if (isOrderProcessFlow) {
			String msg4MinOrder = new CouponService(context).validateCoupon(coupon, orderData);
			if (!AndroidAppUtil.isBlank(msg4MinOrder)) {
				spannableMsg4MinOrder = new SpannableString("\n" + msg4MinOrder);
				spannableMsg4MinOrder.setSpan(new RelativeSizeSpan(1f), 0, spannableMsg4MinOrder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannableMsg4MinOrder.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableMsg4MinOrder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				// Reset because the span is a field shared across rows; without this, a valid row
				// would show the previous row's red message.
				spannableMsg4MinOrder = null;
			}
		}
		
		// The index is taken from the raw description, which is the same text as couponDescSpan,
		// so the bold range lines up. pos > 0 skips descriptions with no colon or a leading one.
		int pos =  coupon.getCouponDesc().indexOf(":");
		if (pos > 0)
			couponDescSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        
        // Missing parts become empty strings, so a row shows the description alone, plus expiry in
        // browse mode, or plus the red reason in order-process mode.
        holder.checkedTxtViewCouponDesc.setText(TextUtils.concat(couponDescSpan, (spannableString != null ? spannableString : ""), (spannableMsg4MinOrder != null ? spannableMsg4MinOrder : "")));
		return view;
	}

    static class ViewHolder {
        CheckedTextView checkedTxtViewCouponDesc;
    }     
}
