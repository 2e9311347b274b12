/*
 * Shared values for the app: server address parts, mode flags, request and notification codes,
 * short string codes and date patterns. Fields in an interface are implicitly public static final,
 * so a class that implements it, as RestaurantAppDataBase does, can use them without
 * qualification. The primitive and String values are compile-time constants. The compiler copies
 * them into each class that reads them, so after a change those classes must be rebuilt.
 */
package com.elvania.and.resto.common.util;

public interface AndroidAppConstants {
	
	public int ORGANIZATION_ID = 2;
	public int FACILITY_ID = 0;
	
	public String SERVER_IP = "www.restaurant.example";
	public String SERVER_CONTEXT = "RestoWeb";
	public String SERVER_PORT = "8080";
	
	/**
	 * These have no modifiers but are still public static final, like every interface field.
	 */
	boolean isHTTPS = true;
	boolean isMasterApp = true;
	boolean isDebug = true;
	boolean isCustomMasterApp = true;
	
	public int iMENU4UMASTER_FacilityId = 7;
	public int iMENU4UMASTER_OragnizationId = 2;
	public String iMENU4UMASTER_BaseURL = "www.restaurant.example";
	
	/**
	 * CategoryID_All and GUEST_USER_ID are both -11 but belong to different domains, so a -11 only
	 * has meaning next to the constant it is compared with.
	 */
	public int CategoryID_All = -11;

	public String DelChargeByZipCode="ZC";
	public String DelChargeByDistance="DD";
	
	/**
	 * A distance in meters divided by this gives miles, for example 3218.688 / 1609.344 = 2.
	 */
	public double DISTANCE_UNIT =1609.344; // meters per mile
	public String DISTANCE_UNIT_Label ="mi"; //mi or km	
	
	public int DASHBOARD_ButtonTextColor = android.graphics.Color.WHITE;
	

	/**
	 * ITEM_ACTION_ and ACTION_ both use the values 1 to 4, so a bare int does not tell which set
	 * it came from.
	 */
	public int ITEM_ACTION_Delete = 1;
	public int ITEM_ACTION_Edit = 2;
	public int ITEM_ACTION_Add = 3;
	public int ITEM_ACTION_SyncAll = 4;
	
	public int ACTION_ItemDelete = 1;
	public int ACTION_ItemEdit = 2;
	public int ACTION_OrderUpdated = 3;
	public int ACTION_ResetDeliveryInfo = 4;

	public int GUEST_USER_ID = -11;
	/**
	 * The notification IDs 1001 to 1007 are all distinct, so each kind can be posted or replaced
	 * without touching the others.
	 */
	public int NOTIFICATION_ID_FBLikeCoupon = 1005;
	public int NOTIFICATION_ID_FeedbackReply = 1006;
	public int NOTIFICATION_ID_ORDER_Comment = 1002;
	public int NOTIFICATION_ID_ORDER_Status = 1001;
	public int NOTIFICATION_ID_PushCoupon = 1003;
	public int NOTIFICATION_ID_Scheduler_PushCoupon = 1007;
	public int NOTIFICATION_ID_Wifi = 1004;
	public int GCM_KEY_SYNC_Frequency = 2;
	
	public String NOTIFCATION_TYPE_Banner = "NB";
	public String NOTIFCATION_TYPE_Coupon = "NC";
	public String NOTIFCATION_TYPE_OrderStatus = "NO";
	public String NOTIFCATION_TYPE_Scheduler_PushCoupon = "NSP";

	public String CATCALASSOCIATION_InvalidTime = "I";
	public String CATCALASSOCIATION_Valid = "V";
	
	public String MASTERAPP_Currency = "$";
	public String MASTERAPP_FacebookPageUrl = isDebug?"https://www.facebook.com/SampleDiner":"https://www.facebook.com/SampleDiner";
	public String MASTERAPP_MarketURL ="market://details?id=com.example.masterapp";
	
	public String SORT_ByAlphabetically = "AL";
	public String SORT_ByLastVisited = "LV";
	public String SORT_ByDistance = "SD";
	
	public String RESTAURANT_Opened = "O";
	public String RESTAURANT_Closed = "C";
	public String RESTAURANT_Holiday = "H";
	public String RESTAURANT_ClosedDay = "CD";
	
	public int PAYMENT4VOUCHER = 1;
	public int PAYMENT4GIFTCARD = 2;
	public int PAYMENT4ORDER = 3;
	public int PAYMENT4RECHARGEGIFTCARD = 4;
	
	String SHOW_HEAD_COUNT = "SHOW_HEAD_COUNT"; 
	
	/**
	 * The request codes 155, 556, 1010, 1012, 1013 and 1014 are distinct, so result handlers can
	 * tell the requests apart, and each fits in 16 bits.
	 */
	public int ACTIVITY_RequestCode4GiftCard = 556;
	public int ACTIVITY_RequestCode4PickAddress = 155;
	public int REQUESTCODE_LocationPermission = 1010;
	public int REQUESTCODE_CameraPermission = 1012;
	public int ACTIVITY_RequestCode4ScanCard = 1013;
	public int ACTIVITY_REQUESTCODE_AndroidPay = 1014;

	public int FORGOT_PASSWORD_CONFIRMATION_CODE = 11;
	public int ERROR_CODE = 2;
	public int SUCCESS_CODE = 1;
	
	public int USER_LOGIN_STATUS_LoggedIn = 1;
	public int USER_LOGIN_STATUS_NotLoggedIn = 2;
	public int USER_LOGIN_STATUS_Guest = 3;

	public String BANNER_TestMode = "TM";
	public String BANNER_OrderWaitTime = "OW";
	
	public String INTENT_FILTER_ACTION_RefreshList = "RefreshList";
	public String INTENT_FILTER_ACTION_ShowOnMap = "ShowOnMap";
	public String INTENT_FILTER_ACTION_RefreshMap = "RefreshMap";
	/**
	 * This holds the same string as INTENT_FILTER_ACTION_RefreshList, so a broadcast sent under
	 * either name reaches receivers registered for both.
	 */
	public String INTENT_FILTER_ACTION_Refresh = "RefreshList";
	public String INTENT_FILTER_ACTION_ReloadBanner = "RefreshBanner";
	public String INTENT_FILTER_ACTION_OnTechPropChanged = "OnTechPropChange";
	public String INTENT_FILTER_ACTION_listFilter = "ListFilter";
	public String INTENT_FILTER_ACTION_MarkFavRest = "OnMarkFavRest"; //Fav rest
	public String INTENT_FILTER_ACTION_RefreshOrderList = "RefreshOrderList";
	
	public String OBJECT_TYPE_Comments = "CM";
	
	//Intent Action constants
	public String INTENT_ACTION_GetGCCode = "getcode";
	
	/**
	 * Date pattern letters: hh is the 12-hour clock, mm the minutes, a the AM/PM marker, MMM the
	 * short month name and dd the day. MYORDER_DATE_FORMAT has no marker, so morning and evening
	 * times look the same.
	 */
	public String ORDERINFO_DATE_FORMAT = "hh:mm a MMM dd";
	public String MYORDER_DATE_FORMAT = "hh:mm MMM dd";

	public String ANDROID_PAY_MerchantName = "Sample Merchant LLC";

	public String MASTERAPP_RestaurantGroupTag = "";
	
	
	/**
	 * These end in "?" and "&" so that query parameters can be appended directly.
	 */
	public String URLPART_RequestProcessor="AppRequestProcessor?";
	public String URLPART_WebRequests="pages/web/Web.jsp?&";
	

	
	public String NOTIFICATION_CHANNEL_ID = "im10001";
}
