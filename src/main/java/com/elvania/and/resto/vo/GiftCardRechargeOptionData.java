/*
 * One gift card recharge option, an id with a recharge amount and a sale amount, made Parcelable
 * so Android can pass it in an Intent or Bundle.
 */
package com.elvania.and.resto.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCardRechargeOptionData implements Parcelable {

	private int optionId;
	private float rechargeAmount;
	private float saleAmount;

	public int getOptionId() {
		return optionId;
	}

	public float getRechargeAmount() {
		return rechargeAmount;
	}

	public float getSaleAmount() {
		return saleAmount;
	}

	/**
	 * No setters exist, so an instance made here keeps 0 in all three fields.
	 */
	public GiftCardRechargeOptionData() {
	}

	/**
	 * Reads must mirror writeToParcel: an int, then two floats; swapping the float reads would
	 * exchange the two amounts without any error.
	 */
	protected GiftCardRechargeOptionData(Parcel in) {
		optionId = in.readInt();
		rechargeAmount = in.readFloat();
		saleAmount = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(optionId);
		dest.writeFloat(rechargeAmount);
		dest.writeFloat(saleAmount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static final field by the name CREATOR to rebuild instances
	 * from a Parcel.
	 */
	public static final Creator<GiftCardRechargeOptionData> CREATOR = new Creator<GiftCardRechargeOptionData>() {
		@Override
		public GiftCardRechargeOptionData createFromParcel(Parcel in) {
			return new GiftCardRechargeOptionData(in);
		}

		@Override
		public GiftCardRechargeOptionData[] newArray(int size) {
			return new GiftCardRechargeOptionData[size];
		}
	};
}
