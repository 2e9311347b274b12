// Stand-in for the Stripe Android SDK Card (old API): a card as typed in, validated for real.
// validateNumber: digits only (spaces/dashes ignored), 12..19 long, Luhn checksum.
// validateExpiryDate: month 1..12, year as given or 20yy for two digits, not before this month.
// validateCVC: 3 or 4 digits. validateCard: all three.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

	private final String number;
	private final Integer expMonth;
	private final Integer expYear;
	private final String cvc;

	public Card(String number, Integer expMonth, Integer expYear, String cvc) {
		this.number = number == null ? null : number.replaceAll("[\\s-]", "");
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.cvc = cvc == null ? null : cvc.trim();
	}

	public boolean validateCard() {
		return validateNumber() && validateExpiryDate() && validateCVC();
	}

	public boolean validateNumber() {
		if (number == null || !number.matches("[0-9]{12,19}")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int digit = number.charAt(i) - '0';
			if (doubled) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	public boolean validateExpiryDate() {
		if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12 || expYear < 0) {
			return false;
		}
		int year = expYear < 100 ? 2000 + expYear : expYear;
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		int thisMonth = now.get(Calendar.MONTH) + 1;
		return year > thisYear || (year == thisYear && expMonth >= thisMonth);
	}

	public boolean validateCVC() {
		return cvc != null && cvc.matches("[0-9]{3,4}");
	}
}
