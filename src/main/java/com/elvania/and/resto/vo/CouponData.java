/*
 * Coupon value object that can pass between Android components as a Parcelable and formats its own
 * discount text. writeToParcel and the Parcel constructor move all seventeen fields in one fixed
 * order. CREATOR is the hook Android uses to rebuild an instance. getCouponDesc(currency) builds
 * display text from discountType, discountValue and couponDesc.
 */
package com.elvania.and.resto.vo;

import android.os.Parcel;
import android.os.Parcelable;
import com.elvania.common.util.AppUtil;

public class CouponData implements Parcelable {

	private int couponId;
	private int restoId;
	private String couponCode;
	private String couponDesc;
	private String couponType;
	private String usageType;
	private String discountType;
	private float discountValue;
	private float minOrderAmount;
	private long startDate;
	private long endDate;
	private int remainningUsage;
	private int masterCouponLinkId;
	private boolean dealMenu;
	private String dealDescription;
	private int menuId;
	private String restaurantName;

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public int getRestoId() {
		return restoId;
	}

	public void setRestoId(int restoId) {
		this.restoId = restoId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public String getCouponType() {
		return couponType;
	}

	public String getUsageType() {
		return usageType;
	}

	public String getDiscountType() {
		return discountType;
	}

	public float getDiscountValue() {
		return discountValue;
	}

	public float getMinOrderAmount() {
		return minOrderAmount;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public int getRemainningUsage() {
		return remainningUsage;
	}

	public int getMasterCouponLinkId() {
		return masterCouponLinkId;
	}

	public boolean isDealMenu() {
		return dealMenu;
	}

	public void setDealMenu(boolean dealMenu) {
		this.dealMenu = dealMenu;
	}

	public String getDealDescription() {
		return dealDescription;
	}

	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	/**
	 * Declaring the Parcel constructor removes Java's implicit no-argument one, so this keeps
	 * empty construction possible for code that fills a coupon through setters.
	 */
	public CouponData() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
	 * names, so adding, dropping or reordering a field on one side only shifts every later value
	 * into the wrong field.
	 */
	protected CouponData(Parcel in) {
		couponId = in.readInt();
		restoId = in.readInt();
		couponCode = in.readString();
		couponDesc = in.readString();
		couponType = in.readString();
		usageType = in.readString();
		discountType = in.readString();
		discountValue = in.readFloat();
		minOrderAmount = in.readFloat();
		startDate = in.readLong();
		endDate = in.readLong();
		remainningUsage = in.readInt();
		masterCouponLinkId = in.readInt();
		// Any nonzero byte reads as true, matching the 1 or 0 written for the flag.
		dealMenu = in.readByte() != 0;
		dealDescription = in.readString();
		menuId = in.readInt();
		restaurantName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(couponId);
		dest.writeInt(restoId);
		dest.writeString(couponCode);
		dest.writeString(couponDesc);
		dest.writeString(couponType);
		dest.writeString(usageType);
		dest.writeString(discountType);
		dest.writeFloat(discountValue);
		dest.writeFloat(minOrderAmount);
		dest.writeLong(startDate);
		dest.writeLong(endDate);
		dest.writeInt(remainningUsage);
		dest.writeInt(masterCouponLinkId);
		dest.writeByte((byte) (dealMenu ? 1 : 0));
		dest.writeString(dealDescription);
		dest.writeInt(menuId);
		dest.writeString(restaurantName);
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android finds this public static field by the name CREATOR when it unparcels, so its name
	 * and modifiers must stay as they are.
	 */
	public static final Creator<CouponData> CREATOR = new Creator<CouponData>() {
		@Override
		public CouponData createFromParcel(Parcel in) {
			return new CouponData(in);
		}

		@Override
		public CouponData[] newArray(int size) {
			// Parcel calls this when it reads an array of coupons; every slot starts null.
			return new CouponData[size];
		}
	};

	/**
	 * The description with the discount in the given currency, e.g. "10% off" or "$5.00 off".
	 */
	public String getCouponDesc(String currency) {
		// Only discountType "P" gives a percentage. Any other value, null included, formats
		// discountValue as a currency amount, and calling equals on the literal keeps a null type
		// from throwing.
		String discount = "P".equals(discountType) ? AppUtil.formatNumber(discountValue) + "% off" : AppUtil.formatWithCurrency(discountValue, currency) + " off";
		// With couponDesc "Lunch deal" and a "P" coupon of 10, the result is "Lunch deal (" plus
		// formatNumber(10) plus "% off)". When AppUtil.isBlank reports the description blank, the
		// discount text comes back alone.
		return AppUtil.isBlank(couponDesc) ? discount : couponDesc + " (" + discount + ")";
	}
}
