/*
 * List adapter for MenuCategoryData rows, built on CommonBaseAdapter's inflater, context, image
 * loader and show-images flag. Each row shows the category's short description and, when images
 * are enabled, an image fetched from the server's file renderer. The all-menus entry instead shows
 * a localized label and a cleared image.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.MiscService;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class MenuCategoryBaseAdapter extends CommonBaseAdapter {
	
	private ArrayList<MenuCategoryData> menuCategoryList = null;

	public MenuCategoryBaseAdapter(ArrayList<MenuCategoryData> menuCategoryList, Context context, PopupWindow learningPopup) {
		super(context, learningPopup);
		this.menuCategoryList = menuCategoryList;
    }

	@Override
	public int getCount() {
		return menuCategoryList != null ? menuCategoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the position itself, as a boxed Integer, instead of a
		// category.
		return menuCategoryList != null ? menuCategoryList.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		// The category id serves as the row id; a null list gives 0.
		return menuCategoryList != null ? menuCategoryList.get(position).getCategoryId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_menu_category_layout, parent, false);
			holder = new ViewHolder();	
			holder.txtShortDesc = (TextView) convertView.findViewById(R.id.txtViewShortDesc);
			// Text color comes from the app configuration and is set only at inflation, so
			// recycled rows keep it.
			holder.txtShortDesc.setTextColor(AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_DRAWERCOLOR_PRESSED"));
			
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.imageViewItem);
			// When images are off, the icon is hidden once at inflation and stays hidden in
			// recycled rows.
			if(!isShowMenuImages)
				holder.menuIcon.setVisibility(View.GONE);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuCategoryData menuCategoryData = menuCategoryList.get(position);
		// category id -11 stands for the "all menus" entry
		if(menuCategoryData.getCategoryId() != AndroidAppConstants.CategoryID_All){
			holder.txtShortDesc.setText(menuCategoryData.getShortDesc());
			
			if(isShowMenuImages) {
				String baseServerURLString = new MiscService(context).getBaseUrl();
		    	// The URL is the base URL followed by "FileRendererServlet?fileName=" and the
		    	// category's image file. A file "soup.png" gives base +
		    	// "FileRendererServlet?fileName=soup.png".
		    	String imageURL = baseServerURLString + "FileRendererServlet?fileName="+menuCategoryData.getImageFile();
		    	imageLoader.displayImage(imageURL, holder.menuIcon);
			}
			
			// Only regular rows reset padding to zero; the all-menus branch leaves padding as it
			// is.
			holder.txtShortDesc.setPadding(0, 0, 0, 0);
		} else {
			holder.txtShortDesc.setText(context.getResources().getString(R.string.lblAllMenus));
			if(isShowMenuImages) {
				// Clearing both background and bitmap keeps a recycled row from showing the
				// previous category's image.
				holder.menuIcon.setBackgroundResource(0);
				holder.menuIcon.setImageBitmap(null);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView txtShortDesc;
		ImageView menuIcon;
	}
}
