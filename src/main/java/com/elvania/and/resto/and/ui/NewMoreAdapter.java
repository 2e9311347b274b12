package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.and.resto.vo.RestoDrawerItem;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an icon and a label, for the profile tab and the "more" tab. Two ways to use it:
 * - (Context, items, listener): a tapped row reports its RestoFeature to the listener (the
 *   profile list's UserProfileListAdapter.onClickListener); an item of type 1 is a section header
 *   (no icon, not clickable); an item's visibility is that of the row's arrow.
 * - (Context, labels, icons): plain rows without arrow; the ListView's OnItemClickListener gets
 *   the position.
 */
public class NewMoreAdapter extends BaseAdapter {

	ArrayList<RestoDrawerItem> list;
	LayoutInflater inflater;
	UserProfileListAdapter.onClickListener listener;

	public NewMoreAdapter(Context context, ArrayList<RestoDrawerItem> list, UserProfileListAdapter.onClickListener listener) {
		this.list = list;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * icons: drawable ids, one per label (0 = none); may be null.
	 */
	public NewMoreAdapter(Context context, List<String> labels, List<Integer> icons) {
		this(context, new ArrayList<RestoDrawerItem>(), null);
		for (int i = 0; i < labels.size(); i++) {
			RestoDrawerItem item = new RestoDrawerItem();
			item.setText(labels.get(i));
			item.setImgResourceId(icons != null && i < icons.size() ? icons.get(i) : 0);
			item.setItemType(2);
			item.setVisibility(View.GONE);
			list.add(item);
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isHeader(int position) {
		return list.get(position).getItemType() == 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.new_more_adapter, parent, false);
		}
		final RestoDrawerItem item = list.get(position);
		boolean header = isHeader(position);
		TextView txtViewMoreItem = (TextView) view.findViewById(R.id.txtViewMoreItem);
		txtViewMoreItem.setText(item.getText());
		txtViewMoreItem.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		ImageView imgViewMoreItem = (ImageView) view.findViewById(R.id.imgViewMoreItem);
		if (header || item.getImgResourceId() == 0) {
			imgViewMoreItem.setVisibility(View.GONE);
		} else {
			imgViewMoreItem.setImageResource(item.getImgResourceId());
			imgViewMoreItem.setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.txtViewMoreArrow).setVisibility(item.getVisibility());
		view.setBackgroundResource(header ? R.color.moreListHeaderBG : 0);

		if (listener != null && !header) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onListItemClickListener(item.getRestoFeature());
				}
			});
		} else {
			// Recycled rows drop their listener, so the ListView's item click (plain rows) works.
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		return view;
	}
}
