/*
 * Shows drawer entries as rows of text and an icon, both taken from each RestoDrawerItem. Rows are
 * inflated once and then reused through a ViewHolder kept in the view's tag, and getView sets the
 * text and image again on every bind.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.and.resto.vo.RestoDrawerItem;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class SearchRestoDrawerBaseAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private ArrayList<RestoDrawerItem> list;

    public SearchRestoDrawerBaseAdapter(ArrayList<RestoDrawerItem> list, Context context){
        this.list = list;
        this.context = context;
        // The inflater is obtained once here and used by getView for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list was given.
        return (list != null) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.listview_searchdrawer_item_layout, parent, false);

            holder = new ViewHolder();
            holder.txtViewText = (TextView) rowView.findViewById(R.id.txtViewRestoOption);
            // A color state list is used so the text color follows the row's state, as defined by
            // drawer_textcolor_selector; it is set once per inflated row.
            holder.txtViewText.setTextColor(context.getResources().getColorStateList(R.color.drawer_textcolor_selector));
            holder.imgViewDrawerItem = (ImageView) rowView.findViewById(R.id.imgViewDrawerItem);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        RestoDrawerItem item = list.get(position);
        // Text and icon are set on every call because a recycled row still holds the previous
        // item's values.
        holder.txtViewText.setText(item.getText());
        holder.imgViewDrawerItem.setImageResource(item.getImgResourceId());
        return rowView;
    }

    static class ViewHolder {
        ImageView imgViewDrawerItem;
        TextView txtViewText;
    }

}
