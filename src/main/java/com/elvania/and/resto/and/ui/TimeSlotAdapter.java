/*
 * Shows time slots as checkboxes in a RecyclerView and reports each newly clicked slot to the
 * TimeSelectorFragment. The choice is held in each CalendarCell's selected flag plus
 * lastPosSelected, which is -1 when no slot is chosen. A click marks the new cell, unmarks the
 * previous one and rebinds all rows, and onBindViewHolder copies each flag into its checkbox.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvania.and.common.util.CalendarCell;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.MyViewHolder> {

	private ArrayList<CalendarCell> listTimeSlots;
	TimeSelectorFragment timeSelectorFragment;
	public int size;
	private Context context;
	private int lastPosSelected = -1;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		CheckBox txtTimeSlot;
		View row;

		public MyViewHolder(View view) {
			super(view);
			row = view;
			txtTimeSlot = (CheckBox) view.findViewById(R.id.txtTimeSlot);
			txtTimeSlot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the already selected slot would toggle its checkbox off, so it is
					// checked again and nothing else changes.
					if(lastPosSelected == getAdapterPosition()){
						txtTimeSlot.setChecked(true);
						return;
					}
					CalendarCell timslotCell = listTimeSlots.get(getAdapterPosition());
					timslotCell.setSelected(true);

					// Example: with lastPosSelected at 2, a click at 5 marks cell 5, unmarks cell
					// 2, notifies the fragment, stores 5 and rebinds all rows, so both checkboxes
					// show the new flags.
					if(lastPosSelected != -1) {
						CalendarCell previousCell = listTimeSlots.get(lastPosSelected);
						previousCell.setSelected(false);
					}
					timeSelectorFragment.onTimeSlotSelected(timslotCell);
					lastPosSelected = getAdapterPosition();
					notifyDataSetChanged();
				}
			});
		}
	}

	public TimeSlotAdapter(TimeSelectorFragment fragment, ArrayList<CalendarCell> listTimeSlots, int records, int lastPosSelected) {
		this.timeSelectorFragment = fragment;
		this.listTimeSlots = listTimeSlots;
		this.context = fragment.getActivity();
		this.size = records;
		this.lastPosSelected = lastPosSelected;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeslot_list, parent, false);
		return new MyViewHolder(row);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		CalendarCell timslotCell = listTimeSlots.get(position);

		holder.txtTimeSlot.setText(timslotCell.getText());
		holder.txtTimeSlot.setTag(timslotCell.getTime());
		holder.txtTimeSlot.setChecked(timslotCell.isSelected());
	}

	@Override
	public int getItemCount() {
		return size;
	}

}
