/*
 * Feeds a list of past orders to an Android list view, one row per OrderData showing an order
 * number line and an expected-delivery date line. Rows are inflated once and then reused through a
 * ViewHolder kept in each row's tag. Tapping a row's share area passes that order's id to the
 * RestoCustomListener given at construction, which decides what sharing does.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReceiptOrderListBaseAdapter extends BaseAdapter  {
	private LayoutInflater inflater = null;
    Context context = null;
    
    ArrayList<OrderData> orderList;
    RestoCustomListener  listener;
    /**
     * Built once in the constructor with a day-month, weekday, hour:minute am/pm pattern and
     * reused to format every row's delivery date.
     */
    SimpleDateFormat dateFormat = null;
        
	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView txtOrderNo;
		TextView txtOrderDate;
		LinearLayout shareIconLayout;
	}
	
	public ReceiptOrderListBaseAdapter (ArrayList<OrderData> orderList, Context context, RestoCustomListener listener ) {
		this.context = context;
		this.orderList = orderList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = DateUtil.getDateFormatter(context, "dd-MMM EE hh:mm aa");
		this.listener = listener;
	}

	@Override
	public int getCount() {	
		// A null list counts as empty, so the list view shows no rows.
		return orderList!=null?orderList.size():0;
	}

	@Override
	public Object getItem(int position) {		
		return orderList!=null?orderList.get(position):position;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is stored in the tag for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_receipt_layout, parent, false);
			holder = new ViewHolder();
			holder.txtOrderDate = (TextView)convertView.findViewById(R.id.txtViewOrderDate);
			holder.txtOrderNo = (TextView)convertView.findViewById(R.id.txtViewOrderNo);
			holder.shareIconLayout = (LinearLayout)convertView.findViewById(R.id.layoutShareReceipt);
					
			convertView.setTag(holder);
		} else {			
			holder = (ViewHolder) convertView.getTag();
		}

		OrderData od = orderList.get(position);	
		// The order id is stored on the share layout because the click handler reads it back from
		// the clicked view, and it must be an Integer for the cast in onClick.
		holder.shareIconLayout.setTag(od.getOrderId());
		holder.shareIconLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				listener.onItemSelected(0, 0, (Integer)view.getTag());
			}
		});
		String orderIdStr = "";
		// Order type "C", matched in any case, marks a catering order.
		if ("C".equalsIgnoreCase(od.getOrderType())) {
			orderIdStr = "Catering OrderId: " + od.getDisplayOrderId();
		} else {
			orderIdStr = "OrderId: " + od.getDisplayOrderId();
		}
		SpannableString content = new SpannableString(orderIdStr);
		// Underlines only the trailing display id; for example, "OrderId: " plus 1234 is 13
		// characters, so the span runs from 13 minus 4, which is 9, to 13.
		content.setSpan(new UnderlineSpan(), 
                        orderIdStr.length()-String.valueOf(od.getDisplayOrderId()).length(), orderIdStr.length(), 
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.txtOrderNo.setText(content);
		// The expected delivery value is treated as epoch milliseconds.
		holder.txtOrderDate.setText(dateFormat.format(new Date(od.getExpDelivery())));
			
		return convertView;
	}	
}
