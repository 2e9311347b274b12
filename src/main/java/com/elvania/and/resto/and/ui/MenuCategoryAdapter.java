/*
 * List adapter that shows one category name per MenuItemIndex row, with a divider line visible
 * only on rows whose index is -1.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.and.resto.vo.MenuItemIndex;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class MenuCategoryAdapter extends BaseAdapter{				

	ArrayList<MenuItemIndex> menuCategoryData;
	Context context;
	LayoutInflater layoutInflater;
	
	/**
	 * The inflater is fetched once here and reused by every getView() call.
	 */
	public MenuCategoryAdapter(Context context , ArrayList<MenuItemIndex> menuCategoryData){
		this.menuCategoryData = menuCategoryData;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem() and getView() are not reached for it.
		return menuCategoryData != null ? menuCategoryData.size() : 0;
	}

	@Override
	public MenuItemIndex getItem(int position) {
		return menuCategoryData != null ? menuCategoryData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow position rather than content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are recycled through a ViewHolder stored in the tag, so findViewById runs only
		// when a new row is inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.item_category_layout, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text1);
			holder.viewline = convertView.findViewById(R.id.viewline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItemIndex menuItemIndex = getItem(position);
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// item set.
		if(menuItemIndex.getIndex() == -1){
			holder.viewline.setVisibility(View.VISIBLE);
		}else{
			holder.viewline.setVisibility(View.GONE);
		}
		holder.textView.setText(menuItemIndex.getCategoryName());

		return convertView;
	}

	static class ViewHolder {
		TextView textView;
		View viewline;
	}
}
