/*
 * Supplies list rows for RestoDrawerItem entries, each showing the item's text in black and its
 * icon, and passes the tapped row's feature to the listener given at construction. Each row view
 * is inflated once and reused, with a ViewHolder kept in its tag. The adapter is itself the click
 * handler on every row and reads the feature back from that tag.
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

public class UserProfileListAdapter extends BaseAdapter implements View.OnClickListener{

    ArrayList<RestoDrawerItem> list;
    Context context;
    LayoutInflater inflater;
    ViewHolder viewHolder;
    onClickListener onClickListener;
    boolean isLoggedInUser;

    public UserProfileListAdapter(Context context, ArrayList<RestoDrawerItem> list, onClickListener onClickListener) {
        super();
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return list != null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return (list != null?list.get(position):null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // New rows are inflated and given a holder, while recycled rows reuse the holder in their
        // tag; lookups and text colouring therefore happen once per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_profile_menu, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.txtViewText = (TextView) view
                    .findViewById(R.id.textViewProfileMenu);
            viewHolder.txtViewText.setTextColor(context.getResources().getColorStateList(
                    R.color.black));
            viewHolder.imgViewDrawerItem = (ImageView) view
                    .findViewById(R.id.imageViewProfile);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RestoDrawerItem drawerItem = list.get(position);
        viewHolder.txtViewText.setText(drawerItem.getText());

        viewHolder.imgViewDrawerItem.setImageResource(drawerItem.getImgResourceId());
        // Set again on every bind, so a recycled row reports the item it now shows rather than the
        // one it first held.
        viewHolder.restoFeature = drawerItem.getRestoFeature();

        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Reads the holder from the tapped row's tag, not from the viewHolder field, which only
        // holds the most recently bound row.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        onClickListener.onListItemClickListener(viewHolder.restoFeature);
    }


    static class ViewHolder {
        TextView txtViewText;
        ImageView imgViewDrawerItem;
        RestoFeature restoFeature;
    }

    /**
     * Callback the adapter calls on a row tap, passing the feature of the item in that row.
     */
    interface onClickListener {
        void onListItemClickListener(RestoFeature feature);
    }
}
