/*
 * Binds a list of notification records into RecyclerView rows, one row per record, showing
 * heading, description, formatted creation time and a type-specific icon. The constructor builds
 * the date formatter and a type-code-to-drawable table once. onCreateViewHolder inflates each row,
 * and ViewHolder caches its child views. onBindViewHolder then fills those views from the record
 * at the holder's position, drawing records whose read status is "Y" in gray and all others in
 * black.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.vo.BannerData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

	Context context = null;
	ArrayList<BannerData> list;
	Map<String,Integer> mapIcons;
	/**
	 * Item count is read once in the constructor from the list size, or 0 for a null list; adding
	 * to or removing from the list afterwards does not change it.
	 */
	int totalItems = 0;
	SimpleDateFormat simpleDateFormat;

	public NotificationListAdapter(ArrayList<BannerData> list, Context context) {
		this.context = context;
		this.list = list;
		simpleDateFormat = DateUtil.getDateFormatter(context, "dd MMM yyyy  hh:mm a");
		totalItems = (this.list != null)?this.list.size():0;
		mapIcons = new HashMap<>();
		// Maps notification type codes to drawable ids; two of the codes share the same icon.
		mapIcons.put("NB",R.drawable.im_notification);
		mapIcons.put("NC",R.drawable.ic_offer_1);
		mapIcons.put("NO",R.drawable.im_myorder);
		mapIcons.put("NSP",R.drawable.ic_offer_1);
	}

	@Override
	public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listview_notif_layout, parent, false);
		return new NotificationListAdapter.ViewHolder(v);		
	}

	@Override
	public void onBindViewHolder(final NotificationListAdapter.ViewHolder holder, int position) {
		BannerData notif = list.get(holder.getAdapterPosition());
		
		holder.txtViewNotiHeader.setText(notif.getBannerHeading());
		holder.txtViewNotiBody.setText(notif.getBannerDesc());
		// The Date constructor treats the created time as epoch milliseconds.
		holder.txtViewNotiTime.setText(simpleDateFormat.format(new Date(notif.getCreatedTime())));

		// One color is applied to all three text views and as a tint on the icon, so the read
		// state changes the look of the whole row.
		int color = Color.BLACK;
		if("Y".equals(notif.getReadStatus())) {
			color = context.getResources().getColor(R.color.gray);
		}
		
		holder.txtViewNotiHeader.setTextColor(color);
		holder.txtViewNotiBody.setTextColor(color);
		holder.txtViewNotiTime.setTextColor(color);
		holder.imgViewNotif.setColorFilter(color);
		// The icon is looked up by the record's notification type code in the table built by the
		// constructor.
		holder.imgViewNotif.setImageResource(mapIcons.get(notif.getNotificationType()));
	}


	@Override
	public int getItemCount() {
		return totalItems;
	}

    public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView txtViewNotiHeader, txtViewNotiBody, txtViewNotiTime;
		ImageView imgViewNotif;

		public ViewHolder(View itemView) {
			super(itemView);
			txtViewNotiHeader = (TextView)itemView.findViewById(R.id.txtViewNotiHeader);
			txtViewNotiBody = (TextView)itemView.findViewById(R.id.txtViewNotiBody);
			txtViewNotiTime = (TextView)itemView.findViewById(R.id.txtViewNotiTime);
			imgViewNotif = (ImageView)itemView.findViewById(R.id.imgViewNotif);
		}
	}
}
