/*
 * Supplies the rows of the earlier-feedback list, one per FeedbackData, using the ViewHolder
 * pattern so that recycled rows skip the findViewById lookups. Each row shows the feedback text,
 * the formatted creation time and, when the entry has one, a reply block built by getFeedbackReply
 * from the packed reply string.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.vo.FeedbackData;
import com.elvania.restaurant.victorskafe.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedbackBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context = null;
	ArrayList<FeedbackData> feedbackList;
	RestoCustomListener listener;

	public FeedbackBaseAdapter(ArrayList<FeedbackData> feedbacks,
			Context context, RestoCustomListener listener) {
		super();
		this.context = context;
		this.feedbackList = feedbacks;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView, which reads the list directly, is not called
		// for it.
		return (feedbackList != null ? feedbackList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (feedbackList != null ? feedbackList.get(position) : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {

		TextView txtViewFeedback;
		TextView txtViewFeedbackReply;
		TextView txtViewFeedbackTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only newly inflated rows look up their TextViews; recycled rows reuse the holder stored
		// in the view tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.listview_feedback_layout,
					parent, false);

			holder = new ViewHolder();

			holder.txtViewFeedback = (TextView) convertView
					.findViewById(R.id.txtViewFeedback);
			holder.txtViewFeedbackReply = (TextView) convertView
					.findViewById(R.id.txtViewFeedbackReply);
			holder.txtViewFeedbackTime = (TextView) convertView
					.findViewById(R.id.txtViewFeedbackTime);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final FeedbackData feedbackData = feedbackList.get(position);
		holder.txtViewFeedback.setText(feedbackData.getFeedback());
		// The reply string is parsed and trimmed, then shown under a "Reply" heading; a blank
		// reply hides the view, so recycled rows don't keep an old reply.
		holder.txtViewFeedbackReply
				.setText(AndroidAppUtil
						.isBlank(feedbackData.getFeedbackReply()) ? ""
						: ("Reply\n" + getFeedbackReply(
								feedbackData.getFeedbackReply()).trim()));
		holder.txtViewFeedbackReply
				.setVisibility(AndroidAppUtil.isBlank(feedbackData
						.getFeedbackReply()) ? View.GONE : View.VISIBLE);

		// Twelve-hour time then month and day, e.g. "03:45 Jan 05"; createdTime is read as epoch
		// milliseconds by Date(long).
		DateFormat format = DateUtil.getDateFormatter(context, "hh:mm MMM dd");
		holder.txtViewFeedbackTime.setText(format.format(
				new Date(feedbackData.getCreatedTime())));

		return convertView;

	}

	// Replies are separated by "`"; in each reply the text is the second "#FD#" field.
	private String getFeedbackReply(String feedbackReply) {

		// Example: "x#FD#Thanks`y#FD#Sorry" gives "Thanks\n\nSorry\n\n", and the caller's trim
		// makes it "Thanks\n\nSorry".
		String[] replies = feedbackReply.split("`");

		StringBuilder builder = new StringBuilder();

		for (String reply : replies) {

			String[] fd = reply.split("#FD#");
			builder.append(AndroidAppUtil.getValueAtIndex(fd, 1));
			builder.append("\n\n");

		}

		return builder.toString();
	}
}
