/*
 * Builds a seven-day list of opening hours, starting today, from a restaurant's calendar rows of
 * three types: "W" opening periods, "H" dated holidays and "C" weekly closed days. Rows come
 * either from the stored calendar, read as W then H then C, or from RestaurantCalenderTask; both
 * paths end in showHours. For each day getClosedMessage decides closure first; otherwise the day's
 * periods are grouped by order type and listed in start-time order.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.CalenderDBHandler;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.vo.CalenderData;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Opening hours of a restaurant for the next seven days, per order type. The selected restaurant's
 * come from the stored calendar; a restaurant of the directory ("fromRestSelection") has its
 * calendar fetched, leaving the stored one alone.
 */
public class RestaurantHoursActivity extends CommonActionBarActivity {

	/**
	 * Set from the extras in onCreate; facilityId and organizationId are used only by the fetch in
	 * RestaurantCalenderTask.
	 */
	int restaurantId;
	int facilityId;
	int organizationId;
	ListView listViewHours;
	TextView txtViewNoHours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_hours);
		setUpToolbar();
		listViewHours = (ListView) findViewById(R.id.listViewHours);
		txtViewNoHours = (TextView) findViewById(R.id.txtViewNoHours);

		restaurantId = getIntent().getIntExtra("restaurantId", 0);
		facilityId = getIntent().getIntExtra("facilityId", 0);
		organizationId = getIntent().getIntExtra("organizationId", 0);
		String tag = getIntent().getStringExtra("tag");
		// The title is the "tag" extra, or the selected restaurant's name when the tag is blank.
		setCustomTitle4ActionBar(AndroidAppUtil.isBlank(tag) ? RestoAppCache.getAppState(this).getSelectedRestoName() : tag);

		// The calendar is fetched only when a restaurant id is given and "fromRestSelection" is
		// true; otherwise the stored one is read for that id, or for the selected restaurant when
		// the id is 0.
		if (restaurantId > 0 && getIntent().getBooleanExtra("fromRestSelection", false)) {
			new RestaurantCalenderTask(this).execute();
		} else {
			int restoId = restaurantId > 0 ? restaurantId : RestoAppCache.getAppState(this).getSelectedRestoId();
			CalenderDBHandler handler = new CalenderDBHandler(this);
			// getClosedMessage takes the first matching closed row, so in this path holidays are
			// checked before weekly closed days; fetched rows keep the order the service returns.
			ArrayList<CalenderData> rows = handler.getCalenderList(restoId, "W");
			rows.addAll(handler.getCalenderList(restoId, "H"));
			rows.addAll(handler.getCalenderList(restoId, "C"));
			showHours(rows);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reached from the restaurant list too, where there is no menu home or order.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * One row a day: its name and date, then each order type's periods, or why it is closed.
	 */
	void showHours(ArrayList<CalenderData> rows) {
		// With no rows at all only the message is shown and the list is left as it was.
		if (rows.isEmpty()) {
			txtViewNoHours.setText(R.string.msgNoOpeningHours);
			txtViewNoHours.setVisibility(View.VISIBLE);
			return;
		}
		ArrayList<CalenderData> periods = new ArrayList<CalenderData>();
		for (CalenderData row : rows) {
			// A "W" row missing either time is left out of every day.
			if ("W".equals(row.getCalenderType()) && row.getStartTime() != null && row.getEndTime() != null) {
				periods.add(row);
			}
		}
		// Period times count by hour and minute only.
		Collections.sort(periods, new Comparator<CalenderData>() {
			@Override
			public int compare(CalenderData lhs, CalenderData rhs) {
				// Both values lie in 0 to 1439, so the difference cannot overflow; for example
				// 09:30 is 570 and 18:00 is 1080.
				return minuteOfDay(lhs) - minuteOfDay(rhs);
			}
		});

		SimpleDateFormat dayFormat = DateUtil.getDateFormatter(this, "EEEE, dd MMM");
		SimpleDateFormat timeFormat = DateUtil.getDateFormatter(this, "hh:mm a");
		// Starts at the current time and moves one day of the year per pass; Calendar carries the
		// change into the next month or year.
		Calendar day = DateUtil.getCalanderObject(this, DateUtil.getCurrentTime(this));
		ArrayList<String> days = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			StringBuilder text = new StringBuilder(dayFormat.format(day.getTime()));
			String closed = getClosedMessage(rows, day);
			if (closed != null) {
				text.append("\n").append(closed);
			} else {
				int lines = 0;
				// Blank is a period for every order type.
				for (String option : new String[] { "", "D", "T", "H" }) {
					// Each order type gets one line listing its periods; a type with no matching
					// period gets none.
					StringBuilder times = new StringBuilder();
					for (CalenderData period : periods) {
						String periodOption = period.getDeliveryOption() == null ? "" : period.getDeliveryOption().trim();
						// A period matches when its day of week is 0 (every day) or equals the
						// Calendar day (Sunday 1 to Saturday 7), and its trimmed option equals
						// this one ignoring case, null counting as blank; for example a period of
						// day 2 and option " d " appears under Dining on a Monday.
						if ((period.getDayOfWeek() == 0 || period.getDayOfWeek() == day.get(Calendar.DAY_OF_WEEK))
								&& option.equalsIgnoreCase(periodOption)) {
							times.append(times.length() > 0 ? ", " : "").append(timeFormat.format(period.getStartTime()))
									.append(" - ").append(timeFormat.format(period.getEndTime()));
						}
					}
					// The line reads like "Label: 09:00 AM - 02:00 PM, 06:00 PM - 10:00 PM", the
					// periods in the sorted order.
					if (times.length() > 0) {
						text.append("\n").append(getOptionLabel(option)).append(": ").append(times);
						lines++;
					}
				}
				// A working day with no matching period at all still shows as closed.
				if (lines == 0) {
					text.append("\n").append(getString(R.string.lblClosed));
				}
			}
			days.add(text.toString());
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		txtViewNoHours.setVisibility(View.GONE);
		listViewHours.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days));
	}

	/**
	 * The holiday or weekly closed day that falls on the day (its description, or "Closed"); null
	 * when it is a working day.
	 */
	String getClosedMessage(ArrayList<CalenderData> rows, Calendar day) {
		// The first matching row wins: a holiday matches by year and day of year, a weekly closed
		// day by day of week, with 0 meaning every day.
		for (CalenderData row : rows) {
			boolean closed = false;
			if ("H".equals(row.getCalenderType()) && row.getCalDate() != null) {
				Calendar holiday = DateUtil.getCalanderObject(this, row.getCalDate());
				closed = holiday.get(Calendar.YEAR) == day.get(Calendar.YEAR) && holiday.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
			} else if ("C".equals(row.getCalenderType())) {
				closed = row.getDayOfWeek() == 0 || row.getDayOfWeek() == day.get(Calendar.DAY_OF_WEEK);
			}
			if (closed) {
				return AndroidAppUtil.isBlank(row.getDescription()) ? getString(R.string.lblClosed) : row.getDescription();
			}
		}
		return null;
	}

	/**
	 * "D", "T" and "H" in any case map to their order-type labels; blank and any other code show
	 * as all order types.
	 */
	String getOptionLabel(String option) {
		if ("D".equalsIgnoreCase(option)) {
			return getString(R.string.DeliveryType_Dining);
		} else if ("T".equalsIgnoreCase(option)) {
			return getString(R.string.DeliveryType_Takeaway);
		} else if ("H".equalsIgnoreCase(option)) {
			return getString(R.string.DeliveryType_HomeDelivery);
		}
		return getString(R.string.lblAllOrderTypes);
	}

	int minuteOfDay(CalenderData period) {
		// Only the hour and minute of the start time count; its date part is ignored.
		Calendar cal = DateUtil.getCalanderObject(this, period.getStartTime());
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	/**
	 * Fetches the restaurant's calendar without storing it.
	 */
	public class RestaurantCalenderTask extends RestoCommonTask {
		ArrayList<CalenderData> rows;
		String errorMsg;

		public RestaurantCalenderTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				rows = new CalenderService(appContext).getCalenderList4Restaurant_sync(restaurantId, facilityId, organizationId);
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			// Only a failed fetch leaves rows null and shows the error, or the network message
			// when the error has no text; an empty list goes to showHours, which shows the
			// no-hours message.
			if (rows == null) {
				txtViewNoHours.setText(AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgCheckNetworkConnection) : errorMsg);
				txtViewNoHours.setVisibility(View.VISIBLE);
			} else {
				showHours(rows);
			}
		}
	}
}
