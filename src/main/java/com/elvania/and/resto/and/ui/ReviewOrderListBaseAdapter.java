/*
 * Shows the lines of an order under review, one row per order detail, with quantity, item name,
 * unit price with an optional price label, an option description and a line total that adds the
 * option price. The currency text is looked up once, when the adapter is built, from the currently
 * selected restaurant. When isActiveOrder is true, rows are enabled and the remove and edit icons
 * report the row position to the listener as ACTION_ItemDelete or ACTION_ItemEdit. A delete asks
 * for confirmation through alertDialogBox only when more than one item is listed. removeItem
 * changes the same list that getCount and getView read.
 */
package com.elvania.and.resto.and.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.OrderDetailOptionService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class ReviewOrderListBaseAdapter extends CommonBaseAdapter {

    /**
     * Held by reference, not copied: getOrderDetailList hands out this same list, and removeItem
     * changes it in place.
     */
    ArrayList<OrderDetailData> orderDetailList;
    RestoCustomListener listener;
    String currencyType;
    /**
     * Drives both isEnabled for every row and whether getView wires the remove and edit icons or
     * hides them.
     */
    boolean isActiveOrder;
    /**
     * Boxed, but assigned from a primitive in the constructor, so it is never null when
     * alertDialogBox unboxes it.
     */
    Boolean isLoyaltyPointApplied;
    public ReviewOrderListBaseAdapter(ArrayList<OrderDetailData> list, Context  context,
                                      RestoCustomListener listener, boolean isActiveOrder, boolean isLoyaltyPointApplied) {
        super(context, null);
        this.orderDetailList = list;
        this.listener = listener;
        this.isActiveOrder = isActiveOrder;
        // Read once per adapter, so a later change of the selected restaurant is not reflected in
        // rows built by this instance.
        currencyType = new RestaurantService(context).getRestaurantData(RestoAppCache.getAppState(context).getSelectedRestoId()).getCurrencyType();
        this.isLoyaltyPointApplied = isLoyaltyPointApplied;

    }


    @Override
    public boolean isEnabled(int position) {
        // All rows share one enabled state, whatever the position.
        return isActiveOrder;
    }

    @Override
    public int getCount() {
        return (orderDetailList != null) ? orderDetailList.size() : 0;
    }



    public ArrayList<OrderDetailData> getOrderDetailList() {
        return orderDetailList;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the position itself, boxed as an Integer, rather than an
        // OrderDetailData.
        return (orderDetailList != null) ? orderDetailList.get(position) : position;
    }

    /**
     * Later items shift down by one, so the positions captured by click listeners on visible rows
     * point at different items until the list is bound again.
     */
    public OrderDetailData removeItem(int position) {
        if (orderDetailList != null) {
            return orderDetailList.remove(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes once an earlier item is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder = null;
        // reuse views
        if (rowView == null) {
            // Colors are applied only when a row is first inflated; recycled rows keep them
            // because the holder path skips this block.
            rowView = inflater.inflate(R.layout.listview_item_review_order_layout, parent, false);
            rowView.findViewById(R.id.listviewItemReviewLinearLayout).setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_BACKGROUND_COLOR"));
            ((TextView)rowView.findViewById(R.id.txtViewQty)).setTextColor(AppCustomizationUtil.getAppConfigMapValue(context,"APP_CUST_BODY_TEXT_COLOR"));
            holder = new ViewHolder();
            holder.txtItemName = (TextView) rowView.findViewById(R.id.txtViewItemName);
            holder.txtItemName.setTextColor(AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_BODY_TEXT_COLOR"));
            holder.txtItemQty = (TextView) rowView.findViewById(R.id.txtViewQty);
            holder.txtItemTotalPrice = (TextView) rowView.findViewById(R.id.txtViewItemTotalPrice);
            holder.txtItemTotalPrice.setTextColor(AppCustomizationUtil.getAppConfigMapValue(context,"APP_CUST_BODY_TEXT_COLOR"));
            holder.txtMenuItemPrice = (TextView) rowView.findViewById(R.id.txtViewPrice);
            holder.txtMenuItemPrice.setTextColor(AppCustomizationUtil.getAppConfigMapValue(context,"APP_CUST_BODY_TEXT_COLOR"));
            holder.imageViewRemoveItem = (ImageView) rowView.findViewById(R.id.txtViewRemoveItem);
            holder.imageViewEditItem = (ImageView) rowView.findViewById(R.id.txtViewEditItem);
            holder.txtOptionsDesc = (TextView)rowView.findViewById(R.id.txtViewOptionsDesc);
            holder.txtOptionsDesc.setTextColor(AppCustomizationUtil.getAppConfigMapValue(context,"APP_CUST_BODY_TEXT_COLOR"));
            holder.txtOrderNotes = (TextView)rowView.findViewById(R.id.txtViewOrderNotes);
            holder.txtOrderNotes.setTextColor(AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_BODY_TEXT_COLOR"));
            holder.divider = rowView.findViewById(R.id.line);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // getView runs only for positions below getCount, which is 0 for a null list, so the list
        // is non-null here.
        OrderDetailData item = orderDetailList.get(position);
        // The edit icon is disabled only when getClosedDealMenu is "Y" in any letter case; null or
        // any other value leaves it enabled.
        rowView.findViewById(R.id.txtViewEditItem).setEnabled(!"Y".equalsIgnoreCase(item.getClosedDealMenu()));
        // Builds text shaped as "<quantity> X <name> - <currency><price>", followed by "
        // (<label>)" only when the price label is not blank.
        holder.txtItemName.setText(AppUtil.formatQuantity(item.getMenuQuantity()) + " X " + item.getItemName() + " - " + currencyType + AppUtil.formatNumber(item.getPrice())
                + ((!AndroidAppUtil.isBlank(item.getPriceLabel())) ? " ("+ item.getPriceLabel() + ")" : ""));


        // Stays 0 when the option service returns a blank string, so the total is then just price
        // times quantity.
        float menuOptionsPrice = 0f;
        // option description and option price are separated by "~"
        String menuOptionDesc = "", optionDescPrice =  new OrderDetailOptionService(context).getOrderDetailOptionDescString(item.getAppOrderDetailId(), currencyType, item.getMenuQuantity());
        if(!AndroidAppUtil.isBlank(optionDescPrice)) {
            String[] parts = optionDescPrice.split("~");
            menuOptionDesc = parts[0];
            menuOptionsPrice = AndroidAppUtil.parseFloat(parts[1]);
        }
        holder.txtItemQty.setText(AppUtil.formatQuantity(item.getMenuQuantity()) + " X ");

        holder.txtMenuItemPrice.setText("-"+ currencyType + AppUtil.formatNumber(item.getPrice())
                + ((!AndroidAppUtil.isBlank(item.getPriceLabel())) ? " ("+ item.getPriceLabel() + ")" : ""));
        // Unit price times quantity plus the option total; for example, price 4.00, quantity 3 and
        // options 1.50 give 12.00 + 1.50 = 13.50.
        holder.txtItemTotalPrice.setText(currencyType + AppUtil.formatNumber(item.getPrice() * item.getMenuQuantity() + menuOptionsPrice));
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's options.
        if(!AndroidAppUtil.isBlank(menuOptionDesc)) {
            holder.txtOptionsDesc.setText(menuOptionDesc);
            holder.txtOptionsDesc.setVisibility(View.VISIBLE);
        } else {
            holder.txtOptionsDesc.setVisibility(View.GONE);
        }

        if(!AndroidAppUtil.isBlank(item.getOrderNotes())) {
            holder.txtOrderNotes.setVisibility(View.VISIBLE);
            holder.txtOrderNotes.setText("Comment:- " + item.getOrderNotes());
        }else {
            holder.txtOrderNotes.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, so a recycled row's icons act on the position now shown
        // rather than on the one the row was built for.
        if(isActiveOrder) {
            holder.imageViewRemoveItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // With one item left, the delete goes straight to the listener; with two or
                    // more, the user must confirm first.
                    if (getCount() > 1) {
                        alertDialogBox(position);
                    }else {    // single item: notify the listener without confirmation
                        listener.onItemSelected(position, AndroidAppConstants.ACTION_ItemDelete, 0);
                    }
                }
            });

            holder.imageViewEditItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    listener.onItemSelected(position, AndroidAppConstants.ACTION_ItemEdit, 0);
                }
            });
        }  else {
            holder.imageViewRemoveItem.setVisibility(View.GONE);
            holder.imageViewEditItem.setVisibility(View.GONE);
        }


        return rowView;
    }


    // confirmation dialog before removing a menu item from the order
    public void alertDialogBox(final int position) {
        // The dialog cannot be cancelled by back or outside touch, so only Yes or No closes it.
        // Yes sends ACTION_ItemDelete with the position, and the listener does the removal. The
        // message adds a loyalty-points warning when isLoyaltyPointApplied is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(isLoyaltyPointApplied?"Do you want to remove menu from order? Loyalty points will be removed and need to apply again!!":"Do you want to remove menu from order?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       listener.onItemSelected(position, AndroidAppConstants.ACTION_ItemDelete, 0);                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        String restoName = RestoAppCache.getAppState(context).getSelectedRestoName();
        // Falls back to the app name when no restaurant name is stored.
        alert.setTitle((AndroidAppUtil.isBlank(restoName)) ? context.getResources().getString(R.string.app_name) : restoName);
        alert.show();
    }





    /**
     * Caches the row's child views so that reused rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView txtItemName;
        TextView txtItemQty;
        TextView txtItemTotalPrice;
        TextView txtMenuItemPrice;
        ImageView imageViewRemoveItem;
        ImageView imageViewEditItem;
        TextView txtOptionsDesc;
        TextView txtOrderNotes;
        View divider;
    }
}
