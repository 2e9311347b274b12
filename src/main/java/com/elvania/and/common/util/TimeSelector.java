package com.elvania.and.common.util;

import android.app.Activity;
import android.util.Log;

import com.elvania.and.resto.vo.CalenderData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TimeSelector {
	Set<String> uniqueList;
	ArrayList<CalendarCell> possibleSlots;
    ArrayList<CalenderData> restCalDataList;
	int slotTimeInMin;
	int waitTime;
	Calendar inputCal;
	String inputDeliveryType;
	
	boolean isTodaysOrder;
	Activity activity;

	public TimeSelector(long inputVal,int slotDuration, int waitTime, ArrayList<CalenderData> restCalDataList, String inputDeliveryType, boolean isTodaysOrder, Activity activity) {
		this.inputCal =  DateUtil.getCalanderObject(activity, DateUtil.getCurrentTime(activity));
		// Only the calendar settings come from the current time; the instant is inputVal.
		this.inputCal.setTimeInMillis(inputVal);
		this.slotTimeInMin = slotDuration;
		this.waitTime = waitTime;
		this.restCalDataList = restCalDataList;
		this.inputDeliveryType = inputDeliveryType;
        this.uniqueList = new HashSet<String>();
		
		this.isTodaysOrder = isTodaysOrder;
		this.activity = activity;
		this.possibleSlots = new ArrayList<CalendarCell>();
	}

	/**
	 * Slots accumulate on this instance. A second call adds nothing, since every text is already
	 * in uniqueList, and returns the same list. restCalDataList must be non-null, and so must
	 * every first-order and order-end time. A time of 0 or less there means none.
	 */
	public ArrayList<CalendarCell> createSlots() throws Exception {

		SimpleDateFormat sdf = DateUtil.getDateFormatter(activity, "dd/MMM/yyyy hh:mm a");

		for (CalenderData calendarData : restCalDataList) {
		    // Each time takes inputCal's date with only the period's hour and minute. A period
		    // ending after midnight therefore ends before it starts on that date.
		    Calendar startTime = getCalenderInstance(inputCal.getTime(), calendarData.getStartTime());
			Calendar endTime = getCalenderInstance(inputCal.getTime(), calendarData.getEndTime());
			Calendar acceptFirstOrder = getCalenderInstance(inputCal.getTime(), (calendarData.getFirstOrderTime().getTime() <= 0? null :calendarData.getFirstOrderTime()));
			Calendar acceptLastOrder = getCalenderInstance(inputCal.getTime(),(calendarData.getOrderEndTime().getTime() <= 0? null  : calendarData.getOrderEndTime()));

			Log.e("startCal", sdf.format(calendarData.getStartTime()));
			Log.e("endCal", sdf.format(calendarData.getEndTime()));
			Log.e("firstOrderCal", sdf.format(calendarData.getFirstOrderTime()));
			Log.e("lastOrderCal", sdf.format(calendarData.getOrderEndTime()));
			Log.e("inputCal", sdf.format(inputCal.getTime()));

			// This period already ended for the input time, no slots from it
            if(endTime.getTimeInMillis() < inputCal.getTimeInMillis()) {
                continue;
            }


			Calendar nextSlotStartTime = DateUtil.getCalanderObject(activity, DateUtil.getCurrentTime(activity));;

			// Input time is before the period start, e.g. 9:00 while the
            // restaurant opens at 11:00
            if(inputCal.getTimeInMillis() < startTime.getTimeInMillis()) {
				// Start at first order time if still reachable, otherwise at
				// start time plus wait time, adjusted to a slot
                if (acceptFirstOrder != null
                        && inputCal.getTimeInMillis() + (waitTime * 60 * 1000) < acceptFirstOrder.getTime().getTime()) {
                    // Used as is, without rounding, and only when input plus wait falls strictly
                    // before it. waitTime * 60 * 1000 is int arithmetic and overflows above 35791
                    // minutes.
                    nextSlotStartTime.setTime(acceptFirstOrder.getTime());
                } else {
                    nextSlotStartTime.setTime(startTime.getTime());
                    nextSlotStartTime.add(Calendar.MINUTE, waitTime);
                    nextSlotStartTime = adjustTimeForSlot(nextSlotStartTime);
                }
			} else {
				// Input is greater than start time, so fine for input as starting point
				nextSlotStartTime.setTime(inputCal.getTime());
				// Add minutes
				nextSlotStartTime.add(Calendar.MINUTE, waitTime);
				// Adjust because it might be midle time a slot
				nextSlotStartTime = adjustTimeForSlot(nextSlotStartTime);
			}

			Calendar lastSlotTime = DateUtil.getCalanderObject(activity, DateUtil.getCurrentTime(activity));;
			// Before last order time but the wait time runs past the end:
			// the only last slot is input time plus wait time
            if (acceptLastOrder != null && inputCal.getTimeInMillis() < acceptLastOrder.getTimeInMillis()
                    && inputCal.getTimeInMillis() + (waitTime * 60 * 1000) > endTime.getTimeInMillis()) {
                //customer wait time
                lastSlotTime.setTime(inputCal.getTime());
                lastSlotTime.add(Calendar.MINUTE, waitTime);
                lastSlotTime = adjustTimeForSlot(lastSlotTime);
            } else {
				lastSlotTime.setTime(endTime.getTime());
				// For delivery, leave the wait time before the end
				if ("D".equals(inputDeliveryType)) {
					int averageDeliveryTime = waitTime;
					lastSlotTime.add(Calendar.MINUTE, -averageDeliveryTime);
				}

				lastSlotTime = adjustTimeForSlot(lastSlotTime);
			}

			// For a today's order, only the very first slot of all periods is marked as ASAP
			boolean prepareMessage = isTodaysOrder && possibleSlots.isEmpty();
			SimpleDateFormat timeFormat = DateUtil.getDateFormatter(activity, "hh:mm a");
			while (nextSlotStartTime.getTimeInMillis() <= lastSlotTime.getTimeInMillis()) {
				CalendarCell calendarCell = new CalendarCell();
				// Add to possible slots
				Calendar cellTime = DateUtil.getCalanderObject(activity, nextSlotStartTime.getTime());;

				// Update id
				calendarCell.id = possibleSlots.size();
				// Set time stamp
				calendarCell.time = cellTime;
				// Only while no earlier period has added a slot, so a later period's first slot is
				// not marked asap.
				calendarCell.asap = prepareMessage;
				// Create time for UI purposes
				calendarCell.text = timeFormat.format(cellTime.getTime()).toUpperCase();
				// Finally, we should only prepare message for first slot.
				prepareMessage = false;
				// id equals the cell's index in possibleSlots, because a dropped duplicate does
				// not grow the list.
				addPossibleSlots(calendarCell);

				// now increment to next slot
                if (nextSlotStartTime.getTimeInMillis() < lastSlotTime.getTimeInMillis()) {
                    // No slot passes the last slot: a first slot after it gives none from this
                    // period, and next 11:05, last 11:45 and slot 15 give 11:05, 11:20, 11:35.
                    nextSlotStartTime.add(Calendar.MINUTE, slotTimeInMin);
                } else
                    break;
            }
		}

		return possibleSlots;
	}

	/**
	 * Rounds the minute to the nearest multiple of slotTimeInMin, with ties going down, and
	 * changes the passed calendar. With 15, minute 7 becomes 0, 8 becomes 15, and 53 becomes 60,
	 * which a lenient calendar rolls into the next hour. Seconds and milliseconds stay. A
	 * slotTimeInMin of 0 throws ArithmeticException.
	 */
	private Calendar adjustTimeForSlot(Calendar inputCal) {
		int minute = inputCal.get(Calendar.MINUTE);
		int remainder = minute % slotTimeInMin;

		// Round to the nearest slot boundary
        if (remainder <= (slotTimeInMin / 2))
            inputCal.set(Calendar.MINUTE, minute - remainder);
        else
            inputCal.set(Calendar.MINUTE, minute + (slotTimeInMin - remainder));

        return inputCal;
	}


    /**
     * Duplicates are found by their "hh:mm a" text. The same clock time from another period is
     * dropped and the first one is kept.
     */
    private void addPossibleSlots(CalendarCell cell) {
        boolean addCell = false;

        // See if possible slots have already this item. Sometimes due
        // to average time might produce slot having same SlotCell
        // object
        if (!uniqueList.contains(cell.getText()))
            addCell = true;

        if (addCell) {
            possibleSlots.add(cell);
        }

        // Now add to unique list
        uniqueList.add(cell.getText());
    }
	
	/**
	 * Returns null when time is null. Otherwise it returns date's day with time's hour and minute,
	 * keeping date's seconds and milliseconds.
	 */
	public Calendar getCalenderInstance(Date date, Date time) {
		Calendar in = DateUtil.getCalanderObject(activity, date);
		if(time == null) return null;
		Calendar timeCal = DateUtil.getCalanderObject(activity, time);
		in.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
		in.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		return in;
	}

}
