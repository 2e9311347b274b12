/*
 * Turns each OrderCommentData in a list shared with OrderCommentActivity into a row with an author
 * label, the comment text and the time. Rows reuse inflated views through ViewHolder. The author
 * label depends on the comment's origin code, and "CS" comments appear under the logged-in
 * customer's name.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.OrderCommentData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderCommentListBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	Context context = null;
	ArrayList<OrderCommentData> orderCommentList;
	RestoCustomListener listener;
	/**
	 * This fallback label is used when no person record is stored; otherwise the constructor
	 * replaces it with the customer name.
	 */
	String currentLoggedInUserName = "Me";
	public OrderCommentListBaseAdapter(ArrayList<OrderCommentData> orderCommentList,Context context,RestoCustomListener listener) {
		this.context=context;
		this.orderCommentList = orderCommentList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		PersonService personService = new PersonService(this.context);
		PersonData customerData = personService.getPersonDetail();
		if(customerData != null){
			currentLoggedInUserName = customerData.getCustomerName();
		}
		
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty.
		return (null != orderCommentList) ? orderCommentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list, the position itself is returned as an Integer.
		return (null != orderCommentList) ? orderCommentList.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// On first use a row is inflated and its three TextViews are cached in the tag; recycled
		// rows read them back instead of looking them up again.
		if (vi == null) {
			vi = inflater.inflate(R.layout.listview_item_ordercomment_layout, parent, false);
			holder = new ViewHolder();
			holder.txtComment = (TextView) vi.findViewById(R.id.txtViewOrderComment);
			holder.txtCommentTime = (TextView)vi.findViewById(R.id.txtViewCommentTime);
			holder.txtUserName = (TextView)vi.findViewById(R.id.txtViewUserName);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		OrderCommentData orderCommentData = orderCommentList.get(position);
		// A 12-hour format with seconds: a comment created at 14:05:09 shows as 02:05:09 PM.
		SimpleDateFormat timeFormat = DateUtil.getDateFormatter(context, "hh:mm:ss a");
		holder.txtCommentTime.setText(timeFormat.format(orderCommentData.getCreatedTime()));
		// This is an exact, case-sensitive match, unlike the activity's tap check. Both branches
		// set all three colors, so a recycled row never keeps the other branch's colors.
		if("CS".equals(orderCommentData.getCommentFrom())){
			holder.txtUserName.setText(currentLoggedInUserName+": ");
			SpannableString content = new SpannableString(orderCommentData.getComments());
			// Underlines the whole text, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			holder.txtComment.setText(content);
			holder.txtUserName.setTextColor(Color.BLACK);
			holder.txtComment.setTextColor(Color.BLACK);
			holder.txtCommentTime.setTextColor(Color.BLACK);
		}else{
			String additionalText = "";
			// Any origin other than "BO" or "OM" is labeled as restaurant manager.
			if("BO".equals(orderCommentData.getCommentFrom())){
				additionalText = "Bussiness Owner";
			}else if("OM".equals(orderCommentData.getCommentFrom())){
				additionalText = "Order Manager";
			}else{
				additionalText = "Restaurant Manager";
			}
			holder.txtUserName.setText(additionalText+": ");
			holder.txtComment.setText(orderCommentData.getComments());
			holder.txtUserName.setTextColor(context.getResources().getColor(R.color.userNameColor));
			holder.txtComment.setTextColor(context.getResources().getColor(R.color.userNameColor));
			holder.txtCommentTime.setTextColor(context.getResources().getColor(R.color.userNameColor));
		}
		
		return vi;
	}

	static class ViewHolder {
		TextView txtComment;
		TextView txtUserName;
		TextView txtCommentTime;
	}
}
