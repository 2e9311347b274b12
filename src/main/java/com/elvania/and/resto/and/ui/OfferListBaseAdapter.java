/*
 * Renders coupon rows for OfferFragment and reports row taps through OnUseCouponClickListener. Two
 * kinds of row share one layout: closing deals show only a description and ignore taps, while
 * normal coupons show code, expiry, description and usage and pass taps to the callback. Currency,
 * the date formatter and login state are read once in the constructor, so logging in while the
 * adapter exists does not change how rows render.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfferListBaseAdapter extends RecyclerView.Adapter<OfferListBaseAdapter.ViewHolder> {

	 Context context = null;
	 /**
	  * Item count is fixed at construction from the list size, or 0 for a null list.
	  */
	 int totalItems = 0;
	 ArrayList<CouponData> listCouponList;
	 SimpleDateFormat simpleDateFormat;
	 /**
	  * Both are filled from the same app-state currency; only currency is used when binding.
	  */
	 String currencyType, currency;
	 boolean isLoggedIn = false;

	 OnUseCouponClickListener callback;

	 /**
	  * Implemented by the screen that hosts the list; it receives the coupon of the row that was
	  * tapped.
	  */
	 public interface OnUseCouponClickListener{
		 void onUseCouponClicked(CouponData couponData);
	 }

	public OfferListBaseAdapter(ArrayList<CouponData> listCouponList, Context context,OnUseCouponClickListener callback) {
		this.context = context;
		this.callback = callback;
		this.listCouponList = listCouponList;
		currencyType = RestoAppCache.getAppState(context).getCurrency();
		simpleDateFormat = DateUtil.getDateFormatter(context, "dd MMM yyyy");
		totalItems = (this.listCouponList != null)?this.listCouponList.size():0;
		currency = RestoAppCache.getAppState(context).getCurrency();
		isLoggedIn = AndroidAppUtil.isUserLoggedIn(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listview_offers, parent, false);
        return new ViewHolder(v);
	}

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CouponData couponData = listCouponList.get(holder.getAdapterPosition());
        //Closing deals coming from menu so no need to show usage info
        if(couponData.isDealMenu()) {
            holder.txtViewCouponDesc.setText(couponData.getDealDescription());
            holder.txtViewCPRemainingUsage.setVisibility(View.GONE);
            holder.txtViewUseCouponCode.setVisibility(View.GONE);
            holder.txtViewExpiry.setVisibility(View.GONE);
            holder.txtViewCouponCode.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.rootView.setOnClickListener(null);
        } else {
            holder.txtViewCouponCode.setText(couponData.getCouponCode());
            holder.txtViewExpiry.setText("Valid till " + simpleDateFormat.format(new Date(couponData.getEndDate())));
            // The bound position is stored as a tag, and the listener reads the tag at tap time to
            // look up the coupon.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onUseCouponClicked(listCouponList.get((Integer)view.getTag()));
                }
            });

            // "BG" coupons use the description without currency; every other type gets the
            // currency-aware description.
            if("BG".equalsIgnoreCase(couponData.getCouponType())) {
                holder.txtViewCouponDesc.setText(couponData.getCouponDesc());
            } else  {
                //Coupon for registered users only while the user is not logged in
                if("C".equalsIgnoreCase(couponData.getUsageType()) && !isLoggedIn){
                    SpannableString ss = new SpannableString(" (for registered user)");
                    // The span runs from 0 to 22, which is the whole 22-character suffix including
                    // its leading space, so all of it turns red.
                    ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 22, 0);
                    holder.txtViewCouponDesc.setText(TextUtils.concat(couponData.getCouponDesc(currency), ss));
                } else
                    holder.txtViewCouponDesc.setText(couponData.getCouponDesc(currency));
            }

            // Remaining usage is shown only when the user was logged in at the time the adapter
            // was built.
            if(isLoggedIn) {
                holder.txtViewCPRemainingUsage.setText("Remaining Usage: " + couponData.getRemainningUsage());
                holder.txtViewCPRemainingUsage.setVisibility(View.VISIBLE);
            } else {
                holder.txtViewCPRemainingUsage.setVisibility(View.GONE);
            }
            holder.txtViewUseCouponCode.setVisibility(View.VISIBLE);
            holder.txtViewExpiry.setVisibility(View.VISIBLE);
            holder.txtViewCouponCode.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.txtViewUseCouponCode.setText("Use Code: " + couponData.getCouponCode());
        }
    }
	
	@Override
	public int getItemCount() {
		return totalItems;
	}

	/**
	 * Keeps the item view as rootView, which carries the position tag and the click listener, plus
	 * the child views looked up once.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView,divider;
		TextView txtViewCouponCode, txtViewCouponDesc, txtViewExpiry, txtViewUseCouponCode, txtViewCPRemainingUsage;

		public ViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
            divider =  itemView.findViewById(R.id.divider);
            txtViewCouponCode = (TextView)itemView.findViewById(R.id.txtViewCouponCode);
			txtViewCouponDesc = (TextView)itemView.findViewById(R.id.txtViewCouponDesc);
			txtViewExpiry = (TextView)itemView.findViewById(R.id.txtViewExpiry);
			txtViewUseCouponCode = (TextView)itemView.findViewById(R.id.txtViewUseCouponCode);
			txtViewCPRemainingUsage = (TextView)itemView.findViewById(R.id.txtViewCPRemainingUsage);
		}
	}
}
