package com.elvania.and.common.util;

import android.content.Context;

import com.elvania.restaurant.victorskafe.R;

import java.util.HashMap;

public class AppCustomizationUtil {
		
	//Add all the coustomzation keys to this map as static ones or from server
	//Use this method to get the keys value.. It will return color AINT STRING
	private static HashMap<String, Integer> custMap = null; 
	
	//For master app, these default values will be used.
	static HashMap<String, Integer> defaultCustMap = new HashMap<String, Integer>();
	static{
		
		defaultCustMap.put("APP_CUST_DRAWERCOLOR", R.color.defDashDrawerListBG);
		defaultCustMap.put("APP_CUST_DRAWERCOLOR_PRESSED", R.color.defDashDrawerListItemPressedColor);
		defaultCustMap.put("APP_CUST_DRAWERCOLOR_NORMAL", R.color.defDashDrawerListItemNormalColor);
		
		defaultCustMap.put("APP_CUST_THEME_COLOR", R.color.defAppThemeColor);
		defaultCustMap.put("APP_CUST_THEME_COLOR_ALT", R.color.defAppThemeAlterColor);
		defaultCustMap.put("APP_CUST_THEME_COLOR_CONTRAST", R.color.defAppThemeContrastColor);
		defaultCustMap.put("APP_CUST_FORM_COLOR", R.color.defAppFormBGColor);
		defaultCustMap.put("APP_CUST_BACKGROUND_COLOR", R.color.defAppBGColor);
		defaultCustMap.put("APP_CUST_HEADER_TEXT_COLOR", R.color.defAppHeaderTextColor);
		defaultCustMap.put("APP_CUST_BODY_TEXT_COLOR", R.color.defAppBodyTextColor);
		defaultCustMap.put("APP_CUST_HEADER_TEXT_COLOR_ALT", R.color.defAppHeaderAlterTextColor);
	
	}
	
	/**
	 * Master apps always use the defaults. Values in custMap are returned directly as color ints,
	 * while defaults are color resource ids resolved through getColor. A key missing from
	 * defaultCustMap on a fallback path throws NullPointerException when unboxed.
	 */
	public static int getAppConfigMapValue(Context context, String keyCode){
		
		if(AndroidAppUtil.isMasterApp()){
			return context.getResources().getColor(defaultCustMap.get(keyCode));
		}else if(custMap != null && custMap.get(keyCode) != null){
			return custMap.get(keyCode);
		}else{
			return context.getResources().getColor(defaultCustMap.get(keyCode));
		}
		
	}
	
	/**
	 * Later lookups then use the defaults.
	 */
	public static void resetAppConfigMap(){
		custMap = null;
	}
	
}
