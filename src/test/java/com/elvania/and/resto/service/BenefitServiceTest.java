/*
 * Checks coupon listing, validation and application, and loyalty point redemption, against the
 * local test server for a guest at restaurant 1. setUp edits the server rows for tax and for
 * combining coupons with loyalty before the restaurant is chosen, so the app loads those values.
 * loginJane turns the guest into a logged-in user by writing credentials into the cached app
 * config only. Orders are built through the order services and read back from the local database
 * to check what was stored.
 */
package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.LoyaltiPointResult;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BenefitServiceTest {

	private Context context;
	private CouponService couponService;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		couponService = new CouponService(context);

		// A guest at Victor's Kafe (restaurant 1, tax 10% here); coupons and loyalty don't combine.
		RestoTestSupport.server.getData().first("restaurant", "restoId", "1").put("tax", "10");
		RestoTestSupport.server.getData().first("appstate", "restaurantId", "1").put("allowCouponAndLoyaltyPoint", "N");
		RestoTestSupport.chooseRestaurant(1);
		// Takeaway is chosen before any order is built, so FREEDEL later fails for needing home
		// delivery.
		new AppService(context).changeSelectedDeliveryOption("T", 0, "", 0);
	}

	private void loginJane() {
		// No server call: only the cached config changes, and later service calls read it.
		AppConfig config = RestoAppCache.getAppConfig(context);
		config.setUserLoginId("jane@example.com");
		config.setUserLoginPassword("secret12");
		config.setCurrentLoginPersonId(1);
		RestoAppCache.saveAppConfig(context, config);
	}

	/** An order of 12.50 + 7.50 = 20.00 in progress. */
	private OrderData orderOf20() {
		OrderDetailService detailService = new OrderDetailService(context);
		MenuItemData item = new MenuItemData();
		item.setMenuId(1021);
		item.setShortDesc("Classic Burger");
		detailService.addItemToOrder(item, 1, "Price", 12.50f, "", null);
		item.setMenuId(1001);
		item.setShortDesc("Pancake Stack");
		detailService.addItemToOrder(item, 1, "Price", 7.50f, "", null);
		// The order in progress is read back with its totals computed.
		return new OrderService(context).getOrderData(RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
	}

	private static CouponData find(ArrayList<CouponData> list, String code) {
		// Returns the first coupon with this code, or null if the list lacks it.
		for (CouponData coupon : list) {
			if (code.equals(coupon.getCouponCode())) {
				return coupon;
			}
		}
		return null;
	}

	@Test
	public void couponValidationAndApplyRecomputeTotals() throws Exception {
		// WELCOME2 ends a moment after the list is fetched.
		long welcomeEnds = System.currentTimeMillis() + 3000;
		RestoTestSupport.server.getData().first("coupon", "couponCode", "WELCOME2").put("endDate", String.valueOf(welcomeEnds));
		OrderData od = orderOf20();
		assertEquals(20f, od.getTotalAmount(), 0.001f);

		// Fetched once here; the same objects are validated again after WELCOME2 expires.
		ArrayList<CouponData> list = couponService.getCouponList_sync(null, "N", "N");
		assertNull(find(list, "OLD20"));     // expired: not listed
		assertNull(find(list, "BELLA10"));   // another restaurant's
		assertNotNull(find(list, "WELCOME2")); // usable at any restaurant
		CouponData save10 = find(list, "SAVE10");
		// The remaining usage count of 97 comes from the server's coupon row.
		assertEquals(97, save10.getRemainningUsage());

		// A null result means the coupon is valid for this order.
		assertNull(couponService.validateCoupon(save10, od));
		assertEquals(null, couponService.validateCoupon(find(list, "WELCOME2"), od));
		assertTrue(couponService.validateCoupon(find(list, "ONCE15"), od).contains("no usage left"));
		assertTrue(couponService.validateCoupon(find(list, "MEMBER8"), od).contains("registered users only"));
		assertTrue(couponService.validateCoupon(find(list, "FLAT5"), od).contains("Minimum order amount for this coupon is $25.00"));
		assertTrue(couponService.validateCoupon(find(list, "FREEDEL"), od).contains("home delivery"));
		// Sleeps until 10 ms past the end time; the max keeps the sleep from being negative if
		// that time has passed.
		Thread.sleep(Math.max(0, welcomeEnds + 10 - System.currentTimeMillis()));
		assertTrue(couponService.validateCoupon(find(list, "WELCOME2"), od).contains("expired"));
		// With the last flag Y the list for restaurant 3 includes DIWALI25, which has not started
		// yet; with N (below) it is left out.
		CouponData upcoming = find(couponService.getCouponList_sync(3, "N", "Y"), "DIWALI25");
		assertTrue(couponService.validateCoupon(upcoming, null).contains("can be used from"));
		assertNull(find(couponService.getCouponList_sync(3, "N", "N"), "DIWALI25"));
		// With loyalty applied and combining turned off, the coupon is refused; the amount is
		// reset for the checks that follow.
		od.setLoyaltiAmtApplied(5);
		assertTrue(couponService.validateCoupon(save10, od).contains("loyalty points"));
		od.setLoyaltiAmtApplied(0);

		loginJane();
		// The same coupon passes once a person is logged in.
		assertNull(couponService.validateCoupon(find(list, "MEMBER8"), od));

		// 10% of 20.00 off; tax 10% of 18.00
		couponService.applyCoupon(save10, od);
		// Read from the database to prove the discount and totals were stored, not only set on od.
		OrderData stored = new OrderDBHandler(context).getByKey(od.getAppOrderId());
		assertEquals(1, stored.getAppliedCouponId());
		assertEquals(2f, stored.getDiscountAmt(), 0.001f);
		assertEquals(1.80f, stored.getTaxAmount(), 0.001f);
		// 20.00 - 2.00 + 1.80 tax = 19.80.
		assertEquals(19.80f, stored.getTotalBill(), 0.001f);
		assertEquals("SAVE10", couponService.getCouonData().getCouponCode());

		// flat 8.00 replaces it; then removing the coupon restores the full bill
		couponService.applyCoupon(find(list, "MEMBER8"), od);
		assertEquals(8f, od.getDiscountAmt(), 0.001f);
		// 20.00 - 8.00 = 12.00, plus 10% tax of 1.20 gives 13.20.
		assertEquals(13.20f, od.getTotalBill(), 0.001f);
		// A null coupon removes it: tax is back on the full 20.00, giving 2.00 + 20.00 = 22.00.
		couponService.applyCoupon(null, od);
		stored = new OrderDBHandler(context).getByKey(od.getAppOrderId());
		assertEquals(0, stored.getAppliedCouponId());
		assertEquals(0f, stored.getDiscountAmt(), 0.001f);
		assertEquals(22f, stored.getTotalBill(), 0.001f);
		assertNull(couponService.getCouonData());
	}

	@Test
	public void loyaltyRedeemablePointsByFormulaAndTiers() throws Exception {
		LoyaltyPointService service = new LoyaltyPointService(context);
		// A guest has no points, so nothing can be redeemed.
		LoyaltiPointResult guest = service.getRedemableLoyaltyPoints4Order_sync(40);
		assertEquals(0, guest.getAvailablePoints());
		assertEquals(0, guest.getRedemablePoints());

		// Jane has 250 points; 100 points = $5, steps of 100, at most 50% of the order;
		// tiers: from $10 up to 100 points, from $30 up to 300.
		loginJane();
		LoyaltiPointResult r = service.getRedemableLoyaltyPoints4Order_sync(40);
		assertEquals(250, r.getAvailablePoints());
		assertEquals(100, r.getMinRedeemPoint());
		assertEquals(5f, r.getMaxRedeemAmount(), 0.001f);
		// For 40.00: half is 20.00 = 400 points, the 30.00 tier caps at 300, Jane has 250, and
		// steps of 100 leave 200, worth 10.00.
		assertEquals(200, r.getRedemablePoints());
		assertEquals(10f, r.getRedemableDiscount(), 0.001f);
		assertEquals("", r.getErrorMessage());
		assertTrue(r.getLpFormulaDescription().contains("100 points = $5.00"));

		r = service.getRedemableLoyaltyPoints4Order_sync(15);
		// For 15.00: half is 7.50 = 150 points and the 10.00 tier caps at 100, so 100 points worth
		// 5.00.
		assertEquals(100, r.getRedemablePoints());
		assertEquals(5f, r.getRedemableDiscount(), 0.001f);

		r = service.getRedemableLoyaltyPoints4Order_sync(8);
		// 8.00 is below the lowest tier, so no points and an error naming the 10.00 minimum.
		assertEquals(0, r.getRedemablePoints());
		assertTrue(r.getErrorMessage().contains("$10.00 or more"));
	}
}
