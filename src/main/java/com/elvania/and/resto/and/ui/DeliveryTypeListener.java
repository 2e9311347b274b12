package com.elvania.and.resto.and.ui;

/**
 * Told the order type (delivery option) the user chose.
 */
public interface DeliveryTypeListener {
	void onDeliveryTypeChaged(String deliveryOption);
}
