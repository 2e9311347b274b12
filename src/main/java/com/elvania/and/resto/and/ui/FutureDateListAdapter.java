/*
 * Keeps selectedPos as the index of the one selected day and mirrors it in each item's selected
 * flag. The constructor sets these flags, and a click on a different day moves them. Each click
 * repaints the whole strip and then reports the new date to the listener, which must not be null.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.vo.DatePickerData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Horizontal strip of the days an order may be placed for (TimeSelectorFragment). One day is
 * selected at a time; picking another tells the listener its date.
 */
public class FutureDateListAdapter extends RecyclerView.Adapter<FutureDateListAdapter.DateViewHolder> {

	public interface OnDateSelectedLisener {
		void onDateSelected(Date date);
	}

	ArrayList<DatePickerData> listDate;
	/**
	 * Must be a valid index into listDate, because a click reads listDate.get(selectedPos) before
	 * moving the selection.
	 */
	int selectedPos;
	OnDateSelectedLisener listener;
	SimpleDateFormat dateFormat;

	public class DateViewHolder extends RecyclerView.ViewHolder {
		CheckBox chkDate;

		public DateViewHolder(View view) {
			super(view);
			chkDate = (CheckBox) view.findViewById(R.id.chkDate);
			chkDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					// A CheckBox unchecks itself on click: the selected day stays checked.
					if (position == selectedPos || position == RecyclerView.NO_POSITION) {
						chkDate.setChecked(position == selectedPos);
						return;
					}
					// Clears the old item's flag before setting the new one, so exactly one item
					// stays flagged.
					listDate.get(selectedPos).setSelected(false);
					listDate.get(position).setSelected(true);
					selectedPos = position;
					// Rebinds every row, so the old day's box unchecks as well.
					notifyDataSetChanged();
					listener.onDateSelected(listDate.get(position).getDate());
				}
			});
		}
	}

	/**
	 * selectedPos: the day shown selected at first.
	 */
	public FutureDateListAdapter(ArrayList<DatePickerData> listDate, int selectedPos, Activity activity, OnDateSelectedLisener listener) {
		this.listDate = listDate;
		this.selectedPos = selectedPos;
		this.listener = listener;
		// The pattern puts the weekday on one line and the day and month on the next, for example
		// "Mon" above "5 Mar", in the activity's locale as DateUtil configures it.
		this.dateFormat = DateUtil.getDateFormatter(activity, "EEE\nd MMM");
		for (int i = 0; i < listDate.size(); i++) {
			// Brings every item's flag in line with selectedPos, whatever the list held before.
			listDate.get(i).setSelected(i == selectedPos);
		}
	}

	@Override
	public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.future_date_list_adapter, parent, false));
	}

	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		holder.chkDate.setText(dateFormat.format(listDate.get(position).getDate()));
		holder.chkDate.setChecked(position == selectedPos);
	}

	@Override
	public int getItemCount() {
		// Returns 0 for a null list.
		return listDate != null ? listDate.size() : 0;
	}
}
