package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.CouponDBHandler;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailOptionDBHandler;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of the order in progress (OrderDetailData.orderId holds the app order id).
 */
public class OrderDetailService extends CommonService {

	public OrderDetailService(Context context) {
		super(context);
	}

	/**
	 * Adds an item with its options (menuOptionId -> chosen options, as the option list gives
	 * them; may be null) to the order in progress, creating that order for the selected restaurant
	 * and delivery option when there is none (a catering order, type "C", when the item is from a
	 * catering category). Returns the new item's appOrderDetailId.
	 */
	public int addItemToOrder(MenuItemData item, float quantity, String priceLabel, float price, String notes,
			HashMap<Integer, ArrayList<OrderDetailOptionData>> options) {
		AppState state = RestoAppCache.getAppState(context);
		OrderDBHandler orderHandler = new OrderDBHandler(context);
		OrderData od = state.getCurrentAppOrderIdInProgess() > 0 ? orderHandler.getByKey(state.getCurrentAppOrderIdInProgess()) : null;
		if (od == null) {
			od = new OrderData();
			od.setRestaurantId(state.getSelectedRestoId());
			od.setOrderDate(DateUtil.getCurrentTime(context).getTime());
			od.setOrderType(isCateringMenu(item) ? "C" : "N");
			od.setDeliveryType(state.getSelectedDeliveryOption());
			od.setNumberOfGuest(state.getSelectedDineInNumberofGuest());
			if ("Y".equalsIgnoreCase(state.getCorporateDeliveryFlag())) {
				od.setDeliveryAddressId(state.getCorporateDeliveryId());
			}
			od.setExpDelivery(state.getOrderExpTime());
			od.setAsapFlag(AppUtil.isBlank(state.getOrderAsapFlag()) ? "N" : state.getOrderAsapFlag());
			od.setFavouriteOrder("N");
			orderHandler.insert(od);
			state.setCurrentAppOrderIdInProgess(od.getAppOrderId());
			RestoAppCache.saveAppState(context, state);
		}
		OrderDetailData detail = new OrderDetailData();
		detail.setOrderId(od.getAppOrderId());
		detail.setMenuId(item.getMenuId());
		detail.setItemName(item.getShortDesc());
		detail.setMenuQuantity(quantity);
		detail.setPrice(price);
		detail.setPriceLabel(priceLabel);
		detail.setOrderNotes(notes);
		detail.setClosedDealMenu("Y".equalsIgnoreCase(item.getClosingDeal()) ? "Y" : "N");
		new OrderDetailDBHandler(context).insert(detail);
		new OrderDetailOptionService(context).saveOrderDetailOptions(detail.getAppOrderDetailId(), options);
		itemsChanged(od.getAppOrderId(), false);
		return detail.getAppOrderDetailId();
	}

	/**
	 * True when the item belongs to one of the selected restaurant's catering ("C") categories.
	 */
	private boolean isCateringMenu(MenuItemData item) {
		for (MenuCategoryData category : new MenuCategoryService(context).getMenuCategoryList_app("C")) {
			if (category.getCategoryId() == item.getCategoryId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes an item of the order (from the cart's edit) and replaces its options.
	 */
	public void updateOrderItem(int appOrderDetailId, float quantity, String priceLabel, float price, String notes,
			HashMap<Integer, ArrayList<OrderDetailOptionData>> options) {
		OrderDetailDBHandler handler = new OrderDetailDBHandler(context);
		OrderDetailData detail = handler.getByKey(appOrderDetailId);
		if (detail != null) {
			detail.setMenuQuantity(quantity);
			detail.setPriceLabel(priceLabel);
			detail.setPrice(price);
			detail.setOrderNotes(notes);
			handler.update(detail);
			new OrderDetailOptionService(context).saveOrderDetailOptions(appOrderDetailId, options);
			itemsChanged(detail.getOrderId(), false);
		}
	}

	/**
	 * The items of an order, in the order they were added.
	 */
	public ArrayList<OrderDetailData> getOrderDetailList(int appOrderId) {
		return new OrderDetailDBHandler(context).getOrderDetailList(appOrderId, 0, null);
	}

	/**
	 * The number of items (menu lines) in the order.
	 */
	public int getMenuCountInOrder(int appOrderId) {
		return getOrderDetailList(appOrderId).size();
	}

	/**
	 * The order's items by the category of their menu (0 when the menu is unknown).
	 */
	public HashMap<Integer, ArrayList<OrderDetailData>> getOrderDetailListMap(int appOrderId) {
		HashMap<Integer, ArrayList<OrderDetailData>> map = new HashMap<Integer, ArrayList<OrderDetailData>>();
		MenuItemService menuItemService = new MenuItemService(context);
		for (OrderDetailData detail : getOrderDetailList(appOrderId)) {
			MenuItemData menu = menuItemService.getMenuItemData_app(detail.getMenuId(), null);
			int categoryId = menu == null ? 0 : menu.getCategoryId();
			ArrayList<OrderDetailData> list = map.get(categoryId);
			if (list == null) {
				list = new ArrayList<OrderDetailData>();
				map.put(categoryId, list);
			}
			list.add(detail);
		}
		return map;
	}

	/**
	 * True when the order holds a menu that is served for corporate delivery only.
	 */
	public boolean isCorpMenuIncludesInOrder(int appOrderId) {
		MenuItemService menuItemService = new MenuItemService(context);
		for (OrderDetailData detail : getOrderDetailList(appOrderId)) {
			MenuItemData menu = menuItemService.getMenuItemData_app(detail.getMenuId(), null);
			if (menu != null && "Y".equalsIgnoreCase(menu.getCorporateMenu())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes an item and its options from the order (appOrderId); any loyalty discount is
	 * dropped, as it must be chosen again for the new total. deleteEmptyOrder deletes the order
	 * when this was its last item.
	 */
	public void deleteOrderDetailData(int appOrderDetailId, int appOrderId, boolean deleteEmptyOrder) {
		new OrderDetailOptionDBHandler(context).deleteOptions(appOrderDetailId);
		new OrderDetailDBHandler(context).delete("appOrderDetailId = ?", new String[] { String.valueOf(appOrderDetailId) });
		if (deleteEmptyOrder && getOrderDetailList(appOrderId).isEmpty()) {
			new OrderService(context).deleteOrderData(0, appOrderId);
		} else {
			itemsChanged(appOrderId, true);
		}
	}

	/**
	 * After closing deals were added: a coupon can't be combined with them (it is removed), and
	 * the delivery minimum must be met without them. Sets the two ClosedDeal_*ValMsg fields
	 * (blank when fine).
	 */
	public void validateOrderAfterClosedDeal(OrderData od) {
		od.setClosedDeal_CouponValMsg("");
		od.setClosedDeal_DelAddressValMsg("");
		ArrayList<OrderDetailData> deals = new OrderDetailDBHandler(context).getOrderDetailList(od.getAppOrderId(), 0, "Y");
		if (deals.isEmpty()) {
			return;
		}
		if (od.getAppliedCouponId() > 0) {
			new CouponService(context).applyCoupon(null, od);
			od.setAppliedCouponId(0);
			od.setDiscountAmt(0);
			new OrderService(context).calculateOrderTotals(od);
			od.setClosedDeal_CouponValMsg("A coupon can't be combined with closing deals, so the coupon was removed from your order.");
		}
		RestaurantData restaurant = new RestaurantService(context).getRestaurantData(od.getRestaurantId());
		if ("H".equalsIgnoreCase(od.getDeliveryType()) && !"Y".equalsIgnoreCase(RestoAppCache.getAppState(context).getCorporateDeliveryFlag())
				&& restaurant != null && restaurant.getMinimumDelAmount() > 0) {
			float regular = 0;
			OrderDetailOptionDBHandler optionHandler = new OrderDetailOptionDBHandler(context);
			for (OrderDetailData detail : getOrderDetailList(od.getAppOrderId())) {
				if (!"Y".equalsIgnoreCase(detail.getClosedDealMenu())) {
					regular += detail.getPrice() * detail.getMenuQuantity();
					for (OrderDetailOptionData option : optionHandler.getOptionList(detail.getAppOrderDetailId())) {
						regular += option.getPrice() * detail.getMenuQuantity();
					}
				}
			}
			if (regular < restaurant.getMinimumDelAmount()) {
				od.setClosedDeal_DelAddressValMsg("Closing deals don't count toward the delivery minimum of "
						+ AppUtil.formatWithCurrency(restaurant.getMinimumDelAmount(), restaurant.getCurrencyType())
						+ ". Please add more items or choose another order type.");
			}
		}
	}

	/**
	 * The items changed: a write-off of a small remainder no longer holds, loyalty is dropped on
	 * removal, an applied coupon is checked again (and removed when it no longer fits), and the
	 * totals are recalculated.
	 */
	private void itemsChanged(int appOrderId, boolean clearLoyalty) {
		OrderData od = new OrderDBHandler(context).getByKey(appOrderId);
		if (od == null) {
			return;
		}
		od.setAdhocDiscount(0);
		if (clearLoyalty) {
			od.setLoyaltiAmtApplied(0);
			od.setLoyaltyPointConsumed(0);
		}
		if (od.getAppliedCouponId() > 0) {
			CouponData coupon = new CouponDBHandler(context).getByKey(od.getAppliedCouponId());
			if (coupon != null) {
				CouponService couponService = new CouponService(context);
				new OrderService(context).calculateOrderTotals(od);
				couponService.applyCoupon(couponService.validateCoupon(coupon, od) == null ? coupon : null, od);
			}
		}
		new OrderService(context).calculateOrderTotals(od);
	}
}
