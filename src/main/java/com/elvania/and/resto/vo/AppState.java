/*
 * Flat, mutable session state: the selected restaurant, restaurant settings, the user's filters
 * and order choices, and upgrade and coupon markers. RestoAppCache.getAppState hands out an
 * instance and saveAppState stores one. RestaurantService sets the selected restaurant and fills a
 * settings row into an instance, and saves after each change. A fresh instance starts with the
 * Java defaults (0, 0.0, false and null), and nothing here checks or links values, so keeping
 * related fields consistent is up to the caller.
 */
package com.elvania.and.resto.vo;

public class AppState {

	/**
	 * A plain int id with no link to any order table enforced here; a fresh instance holds 0.
	 */
	private int currentAppOrderIdInProgess;
	/**
	 * Set from the first row of a restaurant sync. VoucherService sends it as restaurantId only
	 * when it is above 0. The changes-sync compares each changed restaurant's id with it to decide
	 * whether to fetch settings again. The dial action looks up the restaurant by it. A fresh
	 * instance holds 0.
	 */
	private int selectedRestoId;
	/**
	 * Written together with selectedRestoId from the same restaurant row; the two stay in step
	 * only as long as callers set them as a pair.
	 */
	private String selectedRestoName;
	private String currency;
	/**
	 * This and the String settings down to androidPayMode hold text rather than booleans, so
	 * readers compare the value themselves. Each is null in a fresh instance, and an equals call
	 * made on the field itself would then throw.
	 */
	private String testMode;
	private String onlyCCForGiftCard;
	private String androidPayFeature;
	private String discountAllowOnlyCreditCard;
	private String corporateDeliveryFlag;
	private String tipAsService;
	private String onlyTodaysOrder;
	private String onlyTodays4CateringOrder;
	private String allowCouponAndLoyaltyPoint;
	private String androidPayMode;
	/**
	 * A float, unlike cardConvFees and defaultTip beside it, which are Strings, so only this
	 * amount is ready for arithmetic without parsing.
	 */
	private float maxPayRestaurantAmount;
	private String cardConvFees;
	private String defaultTip;
	private String serviceChargeMessage;
	/**
	 * corporateDeliveryId is an int separate from the String corporateDeliveryFlag, and nothing
	 * here keeps the two in step.
	 */
	private int corporateDeliveryId;
	/**
	 * The delivery option is text and the guest count is an int; a fresh instance holds null and
	 * 0.
	 */
	private String selectedDeliveryOption;
	private int selectedDineInNumberofGuest;
	private String deliveryPopup;
	private String thirdPartyDelURL;
	private String defaultVegNonveg;
	private String showMenuImges;
	private String vegNonvegIndicator;
	/**
	 * An int with no unit fixed in this class; a fresh instance holds 0.
	 */
	private int timeSloatInterval;
	/**
	 * Doubles that default to 0.0, so a filter that was never set reads as the point 0,0 rather
	 * than as absent.
	 */
	private double filterLat;
	private double filterLng;
	private String filterAddress;
	private String filterZip;
	private String urlOfflineSupport;
	private String cateringSupport;
	private String facebookPageURL;
	private String facebookShareURL;
	private String facebookShareText;
	/**
	 * currentAppVersion and forceUpgradeVersion are Strings while skippedAppVersion is an int, so
	 * comparing them needs a conversion first.
	 */
	private String currentAppVersion;
	private String forceUpgradeVersion;
	private String appMarketURL;
	private String referralBenefits;
	/**
	 * Both are booleans read through get-prefixed methods, and both start false.
	 */
	private boolean gpsLocationSet;
	private boolean restOpenCloseStatus;
	/**
	 * The three filter values are Strings with setters; each is null until set.
	 */
	private String sortFilter;
	private String orderTypeFilter;
	private String cuisionFilter;
	private String fbLikeCouponNotification;
	private boolean dontAskUpgrade;
	private int skippedAppVersion;
	/**
	 * orderExpTime, orderInfoTime and selectTimeSloat are longs with no unit fixed here; each is 0
	 * in a fresh instance.
	 */
	private long orderExpTime;
	private long orderInfoTime;
	private String orderAsapFlag;
	private long selectTimeSloat;
	/**
	 * availableCredits is a float amount while selectedCredits is text, so the two cannot be
	 * compared without parsing.
	 */
	private float availableCredits;
	private String selectedCredits;
	private boolean onlyFirstTime;
	/**
	 * giftAMeal and the two giftMealFrd fields are three separate Strings, and nothing here
	 * requires the latter when giftAMeal is set.
	 */
	private String giftAMeal;
	private String giftMealFrdEmail;
	private String giftMealFrdMobileNo;
	/**
	 * savedCouponId and inProgressCouponId are plain ints, 0 in a fresh instance, with the boolean
	 * applyInProgressCoupon beside them; nothing here clears one when another changes.
	 */
	private int savedCouponId;
	private int inProgressCouponId;
	private boolean applyInProgressCoupon;

	public int getCurrentAppOrderIdInProgess() {
		return currentAppOrderIdInProgess;
	}

	public void setCurrentAppOrderIdInProgess(int currentAppOrderIdInProgess) {
		this.currentAppOrderIdInProgess = currentAppOrderIdInProgess;
	}

	public int getSelectedRestoId() {
		return selectedRestoId;
	}

	/**
	 * Does not touch selectedRestoName. RestaurantService sets both, one after the other, before
	 * it saves the state.
	 */
	public void setSelectedRestoId(int selectedRestoId) {
		this.selectedRestoId = selectedRestoId;
	}

	public String getSelectedRestoName() {
		return selectedRestoName;
	}

	public void setSelectedRestoName(String selectedRestoName) {
		this.selectedRestoName = selectedRestoName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getTestMode() {
		return testMode;
	}

	public String getOnlyCCForGiftCard() {
		return onlyCCForGiftCard;
	}

	public void setOnlyCCForGiftCard(String onlyCCForGiftCard) {
		this.onlyCCForGiftCard = onlyCCForGiftCard;
	}

	public String getAndroidPayFeature() {
		return androidPayFeature;
	}

	public String getDiscountAllowOnlyCreditCard() {
		return discountAllowOnlyCreditCard;
	}

	public void setDiscountAllowOnlyCreditCard(String discountAllowOnlyCreditCard) {
		this.discountAllowOnlyCreditCard = discountAllowOnlyCreditCard;
	}

	public String getCorporateDeliveryFlag() {
		return corporateDeliveryFlag;
	}

	public void setCorporateDeliveryFlag(String corporateDeliveryFlag) {
		this.corporateDeliveryFlag = corporateDeliveryFlag;
	}

	public String getTipAsService() {
		return tipAsService;
	}

	public String getOnlyTodaysOrder() {
		return onlyTodaysOrder;
	}

	public String getOnlyTodays4CateringOrder() {
		return onlyTodays4CateringOrder;
	}

	public String getAllowCouponAndLoyaltyPoint() {
		return allowCouponAndLoyaltyPoint;
	}

	public String getAndroidPayMode() {
		return androidPayMode;
	}

	public float getMaxPayRestaurantAmount() {
		return maxPayRestaurantAmount;
	}

	public String getCardConvFees() {
		return cardConvFees;
	}

	public String getDefaultTip() {
		return defaultTip;
	}

	public void setDefaultTip(String defaultTip) {
		this.defaultTip = defaultTip;
	}

	public String getServiceChargeMessage() {
		return serviceChargeMessage;
	}

	public int getCorporateDeliveryId() {
		return corporateDeliveryId;
	}

	public void setCorporateDeliveryId(int corporateDeliveryId) {
		this.corporateDeliveryId = corporateDeliveryId;
	}

	public String getSelectedDeliveryOption() {
		return selectedDeliveryOption;
	}

	public void setSelectedDeliveryOption(String selectedDeliveryOption) {
		this.selectedDeliveryOption = selectedDeliveryOption;
	}

	public int getSelectedDineInNumberofGuest() {
		return selectedDineInNumberofGuest;
	}

	public void setSelectedDineInNumberofGuest(int selectedDineInNumberofGuest) {
		this.selectedDineInNumberofGuest = selectedDineInNumberofGuest;
	}

	public String getDeliveryPopup() {
		return deliveryPopup;
	}

	public String getThirdPartyDelURL() {
		return thirdPartyDelURL;
	}

	public String getDefaultVegNonveg() {
		return defaultVegNonveg;
	}

	public String getShowMenuImges() {
		return showMenuImges;
	}

	public String getVegNonvegIndicator() {
		return vegNonvegIndicator;
	}

	public int getTimeSloatInterval() {
		return timeSloatInterval;
	}

	public void setTimeSloatInterval(int timeSloatInterval) {
		this.timeSloatInterval = timeSloatInterval;
	}

	public double getFilterLat() {
		return filterLat;
	}

	public void setFilterLat(double filterLat) {
		this.filterLat = filterLat;
	}

	public double getFilterLng() {
		return filterLng;
	}

	public void setFilterLng(double filterLng) {
		this.filterLng = filterLng;
	}

	public String getFilterAddress() {
		return filterAddress;
	}

	public void setFilterAddress(String filterAddress) {
		this.filterAddress = filterAddress;
	}

	public String getFilterZip() {
		return filterZip;
	}

	public void setFilterZip(String filterZip) {
		this.filterZip = filterZip;
	}

	public String getUrlOfflineSupport() {
		return urlOfflineSupport;
	}

	public String getCateringSupport() {
		return cateringSupport;
	}

	public String getFacebookPageURL() {
		return facebookPageURL;
	}

	public void setFacebookPageURL(String facebookPageURL) {
		this.facebookPageURL = facebookPageURL;
	}

	public String getFacebookShareURL() {
		return facebookShareURL;
	}

	public String getFacebookShareText() {
		return facebookShareText;
	}

	public String getCurrentAppVersion() {
		return currentAppVersion;
	}

	public String getForceUpgradeVersion() {
		return forceUpgradeVersion;
	}

	public String getAppMarketURL() {
		return appMarketURL;
	}

	public void setAppMarketURL(String appMarketURL) {
		this.appMarketURL = appMarketURL;
	}

	public String getReferralBenefits() {
		return referralBenefits;
	}

	public void setReferralBenefits(String referralBenefits) {
		this.referralBenefits = referralBenefits;
	}

	public boolean getGpsLocationSet() {
		return gpsLocationSet;
	}

	public void setGpsLocationSet(boolean gpsLocationSet) {
		this.gpsLocationSet = gpsLocationSet;
	}

	public boolean getRestOpenCloseStatus() {
		return restOpenCloseStatus;
	}

	public void setRestOpenCloseStatus(boolean restOpenCloseStatus) {
		this.restOpenCloseStatus = restOpenCloseStatus;
	}

	public String getSortFilter() {
		return sortFilter;
	}

	public void setSortFilter(String sortFilter) {
		this.sortFilter = sortFilter;
	}

	public String getOrderTypeFilter() {
		return orderTypeFilter;
	}

	public void setOrderTypeFilter(String orderTypeFilter) {
		this.orderTypeFilter = orderTypeFilter;
	}

	public String getCuisionFilter() {
		return cuisionFilter;
	}

	public void setCuisionFilter(String cuisionFilter) {
		this.cuisionFilter = cuisionFilter;
	}

	public void setFbLikeCouponNotification(String fbLikeCouponNotification) {
		this.fbLikeCouponNotification = fbLikeCouponNotification;
	}

	public boolean getDontAskUpgrade() {
		return dontAskUpgrade;
	}

	public void setDontAskUpgrade(boolean dontAskUpgrade) {
		this.dontAskUpgrade = dontAskUpgrade;
	}

	public int getSkippedAppVersion() {
		return skippedAppVersion;
	}

	public void setSkippedAppVersion(int skippedAppVersion) {
		this.skippedAppVersion = skippedAppVersion;
	}

	public long getOrderExpTime() {
		return orderExpTime;
	}

	public void setOrderExpTime(long orderExpTime) {
		this.orderExpTime = orderExpTime;
	}

	public void setOrderInfoTime(long orderInfoTime) {
		this.orderInfoTime = orderInfoTime;
	}

	public String getOrderAsapFlag() {
		return orderAsapFlag;
	}

	public void setOrderAsapFlag(String orderAsapFlag) {
		this.orderAsapFlag = orderAsapFlag;
	}

	public long getSelectTimeSloat() {
		return selectTimeSloat;
	}

	public void setSelectTimeSloat(long selectTimeSloat) {
		this.selectTimeSloat = selectTimeSloat;
	}

	public float getAvailableCredits() {
		return availableCredits;
	}

	public void setAvailableCredits(float availableCredits) {
		this.availableCredits = availableCredits;
	}

	public String getSelectedCredits() {
		return selectedCredits;
	}

	public void setSelectedCredits(String selectedCredits) {
		this.selectedCredits = selectedCredits;
	}

	public boolean getOnlyFirstTime() {
		return onlyFirstTime;
	}

	public void setOnlyFirstTime(boolean onlyFirstTime) {
		this.onlyFirstTime = onlyFirstTime;
	}

	public String getGiftAMeal() {
		return giftAMeal;
	}

	public void setGiftAMeal(String giftAMeal) {
		this.giftAMeal = giftAMeal;
	}

	public String getGiftMealFrdEmail() {
		return giftMealFrdEmail;
	}

	public void setGiftMealFrdEmail(String giftMealFrdEmail) {
		this.giftMealFrdEmail = giftMealFrdEmail;
	}

	public String getGiftMealFrdMobileNo() {
		return giftMealFrdMobileNo;
	}

	public void setGiftMealFrdMobileNo(String giftMealFrdMobileNo) {
		this.giftMealFrdMobileNo = giftMealFrdMobileNo;
	}

	public int getSavedCouponId() {
		return savedCouponId;
	}

	public void setSavedCouponId(int savedCouponId) {
		this.savedCouponId = savedCouponId;
	}

	public int getInProgressCouponId() {
		return inProgressCouponId;
	}

	public void setInProgressCouponId(int inProgressCouponId) {
		this.inProgressCouponId = inProgressCouponId;
	}

	public void setApplyInProgressCoupon(boolean applyInProgressCoupon) {
		this.applyInProgressCoupon = applyInProgressCoupon;
	}
}
