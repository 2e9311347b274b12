/*
 * Result of a loyalty-point lookup: available points, a minimum to redeem, a cap on the amount,
 * the points and discount redeemable now, a success or error message and a text describing the
 * formula. Every field has a getter and a setter, and no method relates the values, so nothing
 * stops redemablePoints from exceeding availablePoints.
 */
package com.elvania.and.resto.vo;

public class LoyaltiPointResult {

	/**
	 * Point counts are ints and money values floats; a fresh instance holds 0 for all of them and
	 * null for the three strings.
	 */
	private int availablePoints;
	private int minRedeemPoint;
	private float maxRedeemAmount;
	private int redemablePoints;
	private float redemableDiscount;
	/**
	 * successMessage and errorMessage are independent, so both can be set at once, and a reader
	 * must choose which to check first.
	 */
	private String successMessage;
	private String errorMessage;
	private String lpFormulaDescription;

	public int getAvailablePoints() {
		return availablePoints;
	}

	public void setAvailablePoints(int availablePoints) {
		this.availablePoints = availablePoints;
	}

	public int getMinRedeemPoint() {
		return minRedeemPoint;
	}

	public void setMinRedeemPoint(int minRedeemPoint) {
		this.minRedeemPoint = minRedeemPoint;
	}

	public float getMaxRedeemAmount() {
		return maxRedeemAmount;
	}

	public void setMaxRedeemAmount(float maxRedeemAmount) {
		this.maxRedeemAmount = maxRedeemAmount;
	}

	public int getRedemablePoints() {
		return redemablePoints;
	}

	public void setRedemablePoints(int redemablePoints) {
		this.redemablePoints = redemablePoints;
	}

	public float getRedemableDiscount() {
		return redemableDiscount;
	}

	public void setRedemableDiscount(float redemableDiscount) {
		this.redemableDiscount = redemableDiscount;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getLpFormulaDescription() {
		return lpFormulaDescription;
	}

	public void setLpFormulaDescription(String lpFormulaDescription) {
		this.lpFormulaDescription = lpFormulaDescription;
	}
}
