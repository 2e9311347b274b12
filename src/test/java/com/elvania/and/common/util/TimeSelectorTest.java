/*
 * Tests how TimeSelector turns order periods and a start time into pickup slots. Helpers build
 * times on one fixed day, build periods from HHMM numbers, and render the slots in order as a
 * string with "*" after the ASAP slot. The expected lists show slots 15 minutes apart and a
 * 30-minute wait from the given time.
 */
package com.elvania.and.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvania.and.resto.vo.CalenderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeSelectorTest {

	/**
	 * Times use one fixed day in the default time zone, so the expected labels do not depend on
	 * the day the test runs.
	 */
	private static long at(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(2030, Calendar.MARCH, 4, hour, minute, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private static CalenderData period(int start, int end, int firstOrder, int lastOrder) {
		CalenderData data = new CalenderData();
		// HHMM numbers are split by 100: 1130 gives hour 11, minute 30.
		data.setStartTime(new Date(at(start / 100, start % 100)));
		data.setEndTime(new Date(at(end / 100, end % 100)));
		// A negative order time stores epoch 0 instead of a time on the test day.
		data.setFirstOrderTime(new Date(firstOrder < 0 ? 0 : at(firstOrder / 100, firstOrder % 100)));
		data.setOrderEndTime(new Date(lastOrder < 0 ? 0 : at(lastOrder / 100, lastOrder % 100)));
		return data;
	}

	private static String slots(long input, String deliveryType, CalenderData... periods) throws Exception {
		ArrayList<CalenderData> list = new ArrayList<CalenderData>();
		for (CalenderData p : periods) {
			list.add(p);
		}
		StringBuilder sb = new StringBuilder();
		for (CalendarCell cell : new TimeSelector(input, 15, 30, list, deliveryType, true, null).createSlots()) {
			sb.append(cell.getText()).append(cell.asap ? "*" : "").append(" ");
		}
		return sb.toString().trim();
	}

	@Test
	public void earlyOrderStartsAtFirstOrderTimeAndDineInStopsAWaitBeforeClosing() throws Exception {
		CalenderData lunch = period(1100, 1230, 1130, 1200);
		// Before the period, the first slot is its first order time, 11:30. D stops at 12:00, the
		// last order time and 30 minutes before 12:30, while T runs to closing.
		assertEquals("11:30 AM* 11:45 AM 12:00 PM", slots(at(9, 0), "D", lunch));
		assertEquals("11:30 AM* 11:45 AM 12:00 PM 12:15 PM 12:30 PM", slots(at(9, 0), "T", lunch));
	}

	@Test
	public void orderWithinAPeriodAddsTheWaitAndRoundsToTheSlot() throws Exception {
		CalenderData lunch = period(1100, 1300, -1, -1);
		// 12:07 + 30 = 12:37, rounded down to 12:30; 12:08 + 30 = 12:38, rounded up to 12:45.
		assertEquals("12:30 PM* 12:45 PM 01:00 PM", slots(at(12, 7), "T", lunch));
		assertEquals("12:45 PM* 01:00 PM", slots(at(12, 8), "T", lunch));
	}

	@Test
	public void endedPeriodsGiveNoSlotsAndOverlapsAreNotRepeated() throws Exception {
		assertTrue(slots(at(14, 0), "T", period(1100, 1300, -1, -1)).isEmpty());
		// Both periods start at 17:00, so 17:00 + 30 gives 17:30 only once; the later end, 18:15,
		// sets the last slot.
		assertEquals("05:30 PM* 05:45 PM 06:00 PM 06:15 PM",
				slots(at(17, 0), "T", period(1700, 1800, -1, -1), period(1700, 1815, -1, -1)));
	}

	@Test
	public void onlyTheDaysFirstSlotIsAsapAndNoSlotPassesTheLastOne() throws Exception {
		assertEquals("11:30 AM* 11:45 AM 12:00 PM 05:30 PM 05:45 PM 06:00 PM",
				slots(at(9, 0), "T", period(1100, 1200, -1, -1), period(1700, 1800, -1, -1)));
		// 12:50 + 30 rounds to 1:15, after closing; an 11:05 start steps to 11:50, after 11:45.
		assertTrue(slots(at(12, 50), "T", period(1100, 1300, -1, -1)).isEmpty());
		assertEquals("11:05 AM* 11:20 AM 11:35 AM", slots(at(9, 0), "T", period(1100, 1145, 1105, -1)));
	}
}
