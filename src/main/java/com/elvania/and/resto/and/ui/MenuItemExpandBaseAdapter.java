/*
 * Expandable list adapter for a menu. Groups are the categories in headerList, and each group's
 * children are the items that mapList holds under that category's id. Child rows show description,
 * a price line, an optional server image, a veg/non-veg indicator, preparation time, and a shadow
 * divider hidden on the group's last item. Header rows show title, and when expanded the
 * description and availability time. Two first-time flags in shared preferences are read and set
 * through the same adapter.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CalCatAssociationService;
import com.elvania.and.resto.service.MiscService;
import com.elvania.and.resto.service.SharedPreference;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;
import com.elvania.universalimageloader.core.ImageLoader;
import com.elvania.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuItemExpandBaseAdapter extends BaseExpandableListAdapter {

	private String currencyType = null;
	private String defaultMenuType = "";
	private Context context = null;
	/**
	 * Built in the constructor as a new HashMap from mapList; it holds the same item lists, not
	 * copies of them.
	 */
	HashMap<Integer, ArrayList<MenuItemData>> menuListItems = null;
	private HashMap<Integer, ArrayList<MenuItemData>> mapList = null;
	ArrayList<MenuCategoryData> headerList = null;
	/**
	 * When non-null, this category's price labels replace each item's own labels in every child
	 * row.
	 */
	private MenuCategoryData categoryData = null;
	private StringBuilder builder;
	protected LayoutInflater inflater = null;
	protected boolean isShowMenuImages = false; 
	private int appBgColor = 0;
	private int themeAlterColor = 0;
	protected ImageLoader imageLoader;
	protected PopupWindow learningPopup = null;
	protected boolean isMasterApp = false;

	public MenuItemExpandBaseAdapter(HashMap<Integer, ArrayList<MenuItemData>> mapList, ArrayList<MenuCategoryData> headerList, Context c,  MenuCategoryData categoryData, PopupWindow learningPopup) {
		this.context = c;
		menuListItems = new HashMap<Integer, ArrayList<MenuItemData>>(mapList);
		this.mapList = mapList;				
		this.headerList = headerList;
		this.categoryData = categoryData;
		isMasterApp = AndroidAppUtil.isMasterApp();
		currencyType = RestoAppCache.getAppState(c).getCurrency();
		defaultMenuType = RestoAppCache.getAppState(c).getDefaultVegNonveg();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are enabled only by "Y" in any letter case; null or any other value leaves them
		// off.
		isShowMenuImages = "Y".equalsIgnoreCase(RestoAppCache.getAppState(c).getShowMenuImges());
		this.themeAlterColor = AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_THEME_COLOR_ALT");
		
		// The shared loader instance is initialised with the default configuration each time an
		// adapter is built.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(c));
	}

	/*** For Child **/
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group position selects a category id, and that id selects the item list. A category
		// with no entry in mapList returns null here and reports 0 children.
		int categoryId = headerList.get(groupPosition).getCategoryId();
		ArrayList<MenuItemData> childList = mapList.get(categoryId);
		if(childList != null)
			return childList.get(childPosition);
		else
			return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Returns the index of the group's last child, e.g. 2 for a group of 3 items. Returns 0 when
	 * the group has no list.
	 */
	public int getGroupChildLastPostion(int groupPosition, int childPosition){
		int categoryId = headerList.get(groupPosition).getCategoryId();
		ArrayList<MenuItemData> childList = mapList.get(categoryId);
		if(childList == null)
			return 0;
		else
			return childList.size()-1;
	}

	/**
	 * Uses the same lookup as getChild(), so the counts reported here match the children
	 * getChild() can return.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int categoryId = headerList.get(groupPosition).getCategoryId();
		ArrayList<MenuItemData> childList = mapList.get(categoryId);
		if(childList != null)
			return childList.size();
		else
			return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
		ViewHolder holder = null;
		// Views are recycled through ViewHolder tags; per-item fields are reset on every bind
		// below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_menu_layout,null, false);
			holder = new ViewHolder();
			holder.txtShortDesc = (TextView) convertView.findViewById(R.id.txtViewShortDesc);
			holder.txtLongDesc = (TextView) convertView.findViewById(R.id.txtViewLongDesc);
			holder.txtViewItemPrices = (TextView) convertView.findViewById(R.id.txtViewItemPrices);
			holder.txtViewTypeIndicator = (TextView) convertView.findViewById(R.id.txtViewTypeIndicator);
			holder.txtViewPreparationTime = (TextView) convertView.findViewById(R.id.txtViewPreparationTime);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.imageViewItem);
			holder.view = convertView.findViewById(R.id.shadowView);
			if(!isShowMenuImages)
				holder.menuIcon.setVisibility(View.GONE);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItemData menuItemData = (MenuItemData)getChild(groupPosition, childPosition);
		holder.txtShortDesc.setText(menuItemData.getShortDesc());
		holder.txtLongDesc.setText(menuItemData.getLongDesc());		
		
		// The long description line is hidden when blank, so short items take less height.
		holder.txtLongDesc.setVisibility(AndroidAppUtil.isBlank(menuItemData.getLongDesc()) ? View.GONE : View.VISIBLE);
		boolean isSinglePrice = false;
		// A single price applies when price labels 2 and 3 are both blank. The category's labels
		// are checked when present, otherwise the item's own.
		if(categoryData != null){
			isSinglePrice = AppUtil.isBlank(categoryData.getPriceLbl2Name()) && 
							AppUtil.isBlank(categoryData.getPriceLbl3Name());
		} else {
			isSinglePrice = AppUtil.isBlank(menuItemData.getPriceLbl2Name()) && 
							AppUtil.isBlank(menuItemData.getPriceLbl3Name());
		}
		if(!isSinglePrice){
			// A fresh builder per bind keeps price text from piling up across rows. Only positive
			// prices are added. For example, labels Small/Large/Family with prices 5, 8 and 0 give
			// "Small: " + currency + 5, then "Large: " + currency + 8, each followed by two
			// spaces; the 0 is skipped.
			builder = new StringBuilder();
			if(menuItemData.getPrice1() > 0)
				builder.append((categoryData != null ? categoryData.getPriceLbl1Name() : menuItemData.getPriceLbl1Name())).append(": ")
						.append(this.currencyType + AppUtil.formatNumber(menuItemData.getPrice1())).append("  ");
			if(menuItemData.getPrice2() > 0)
				builder.append((categoryData != null ? categoryData.getPriceLbl2Name() : menuItemData.getPriceLbl2Name())).append(": ")
				.append(this.currencyType + AppUtil.formatNumber(menuItemData.getPrice2())).append("  ");
			if(menuItemData.getPrice3() > 0)
				builder.append((categoryData != null ? categoryData.getPriceLbl3Name() : menuItemData.getPriceLbl3Name())).append(": ")
				.append(this.currencyType + AppUtil.formatNumber(menuItemData.getPrice3())).append("  ");			
			holder.txtViewItemPrices.setText(builder);
		} else {
			String price1Name = categoryData != null ? categoryData.getPriceLbl1Name() : menuItemData.getPriceLbl1Name();
			// A label of "price", in any case, shows just the currency and amount; any other label
			// is prefixed. Price 1 is shown here even when it is 0.
			if("price".equalsIgnoreCase(price1Name))
				holder.txtViewItemPrices.setText(this.currencyType + AppUtil.formatNumber(menuItemData.getPrice1()));
			else
				holder.txtViewItemPrices.setText(price1Name+": " + this.currencyType + AppUtil.formatNumber(menuItemData.getPrice1()));
		}
	
		if(isShowMenuImages) {
			String baseServerURLString = new MiscService(context).getBaseUrl();
	    	String imageURL = baseServerURLString + "FileRendererServlet?fileName="+menuItemData.getImageFile();
	    	imageLoader.displayImage(imageURL, holder.menuIcon);
		}
		// && binds before ||, so the indicator shows when the item has a menu type and either
		// there is no default type or the type differs from the default. With default "V", an item
		// "N" shows it and an item "V" hides it. A blank item type always hides it.
		if((AndroidAppUtil.isBlank(defaultMenuType) && !AndroidAppUtil.isBlank(menuItemData.getMenuType())) ||
				(!AndroidAppUtil.isBlank(menuItemData.getMenuType())) && !AndroidAppUtil.isBlank(defaultMenuType) &&
				!defaultMenuType.equals(menuItemData.getMenuType())) {
			// Only the "T" setting writes the label. "V" gets the veg label in green; any other
			// type gets the non-veg label in brown. Otherwise the indicator stays visible with
			// empty text.
			if("T".equals(RestoAppCache.getAppState(context).getVegNonvegIndicator())){
				holder.txtViewTypeIndicator.setText(("V"
						.equals(menuItemData.getMenuType()) ? context.getString(R.string.lblMenuTypeVeg) : context.getString(R.string.lblMenuTypeNonVeg)));
				holder.txtViewTypeIndicator.setTextColor(("V".equals(menuItemData.getMenuType()) ? 
						Color.GREEN : context.getResources().getColor(R.color.brown)));
				holder.txtViewTypeIndicator.setBackgroundResource(0);
			}else{
				holder.txtViewTypeIndicator.setText("");
			}
			holder.txtViewTypeIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.txtViewTypeIndicator.setVisibility(View.GONE);
		}
		
		// Days and minutes are combined into one string; a blank result hides the preparation-time
		// row.
		String preparationTime = AndroidAppUtil.getMenuPreparationTimeString(menuItemData.getPreparationTimeInDay(), menuItemData.getPreparationTimeInMin());
		if(!AndroidAppUtil.isBlank(preparationTime)){
			holder.txtViewPreparationTime.setVisibility(View.VISIBLE);
			holder.txtViewPreparationTime.setText(context.getString(R.string.msgPreparationTime, preparationTime));
		}else{
			holder.txtViewPreparationTime.setVisibility(View.GONE);
		}
		// The shadow divider is hidden on the last child. In a group of 3 items, only position 2
		// drops it.
		int childlastPosition = getGroupChildLastPostion(groupPosition, childPosition);
		if(childPosition == childlastPosition){
			holder.view.setVisibility(View.GONE);
		} else{
			holder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}


	/*** For Header **/

	@Override
	public Object getGroup(int groupPosition) {
		return headerList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group reports id 0, as every child does; hasStableIds() returns false.
		return 0;
	}

	@Override
	public int getGroupCount() {
		// A null header list yields zero groups.
		return headerList != null ? headerList.size() : 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if (convertView == null) {			
			// The header layout is inflated once per recycled view.
			convertView = inflater.inflate(R.layout.listview_menulist_header,null, false);
			// The theme background is set only outside the master app, and only at inflation, so
			// recycled headers keep it.
			if(!isMasterApp)
				convertView.setBackgroundColor(themeAlterColor);
			holder = new HeaderViewHolder();
			holder.txtCategoryTitle = (TextView)convertView.findViewById(R.id.txtCategoryTitle);
			holder.txtCategoryLongDesc = (TextView)convertView.findViewById(R.id.txtViewCategoryDesc);
			holder.txtCategoryTime = (TextView)convertView.findViewById(R.id.txtViewCategoryTime);
			convertView.setTag(holder);	
		} else
			holder = (HeaderViewHolder) convertView.getTag();
		MenuCategoryData headerCategory = (MenuCategoryData) getGroup(groupPosition);
		holder.txtCategoryTitle.setText(headerCategory.getShortDesc());
		holder.txtCategoryLongDesc.setText(headerCategory.getLongDesc());
		
		// The availability time is fetched from the service on every bind of a header.
		String time = new CalCatAssociationService(context).getMenuAvailableTime(headerCategory.getCategoryId());
		holder.txtCategoryTime.setText(time);
		// Time and long description are shown only when the group is expanded, and time only when
		// non-blank. Collapsing a group hides both.
		holder.txtCategoryTime.setVisibility((!isExpanded || AndroidAppUtil.isBlank(time))? View.GONE : View.VISIBLE);
		holder.txtCategoryLongDesc.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		return convertView;
	}

	static class HeaderViewHolder {
		TextView txtCategoryTitle;
		TextView txtCategoryLongDesc;
		ImageView imgGroupIndicator;
		TextView txtCategoryTime;

	}

	static class ViewHolder {
		TextView txtShortDesc;
		TextView txtLongDesc;
		TextView txtViewItemPrices;
		TextView txtViewTypeIndicator;
		TextView txtViewPreparationTime;
		ImageView menuIcon;
		View view;
	}

	/**
	 * @param id category id
	 * @return position of the category in the header list, 0 if not found
	 */
	public int getGroupPosition(int id) {
		// Linear scan that stops at the first matching category. A miss returns the same 0 as a
		// match at the first position.
		int categoryPosition = 0;
		for (int i = 0; i < headerList.size(); i++) {

			if (id == headerList.get(i).getCategoryId()) {

				categoryPosition = i;
				break;

			}
		}
		return categoryPosition;
	}

	public boolean isMenuItemVisited() {
		// Reads false until changePreferences(false) has stored true under this key.
		return SharedPreference.getInstance(context).getBoolean("isMenuItemFirstTime", false);
	}	
	
	/**
	 * true writes the category flag, false the menu-item flag. This method only ever sets a flag
	 * to true.
	 */
	public void changePreferences(boolean category) {
		if (category) {
			SharedPreference.getInstance(context).putBoolean("isCategoryFirstTime", true);
		} else {
			SharedPreference.getInstance(context).putBoolean("isMenuItemFirstTime", true);
		}
	}
	
}
