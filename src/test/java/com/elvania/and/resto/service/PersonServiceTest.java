/*
 * Robolectric tests for registering with a referral code, reading the referral friend list, and
 * logging out. setUp starts the server, resets the app and selects restaurant 1 in the cached
 * AppState. The referral test registers a new person with an existing person's code, logs in as
 * that code's owner, and checks each friend's benefit status. The logout test creates a local
 * guest, logs in, syncs feedback, then logs out and resets user data, and checks what is cleared
 * and what is kept.
 */
package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.ReferralFriendListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonServiceTest {

	Context context;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedRestoId(1);
		RestoAppCache.saveAppState(context, state);
	}

	@Test
	public void referralFriendsOfJane() throws Exception {
		PersonService ps = new PersonService(context);
		// Bob registers with Jane's code for restaurant 1, which gives the benefit on registration
		PersonData person = new PersonData();
		person.setCustomerName("Bob Stone");
		person.setEmailId("bob@example.com");
		person.setReferralCode("R1P1");
		// Registration runs with no one logged in. The login that follows switches to the owner of
		// the code.
		ps.registerUser_sync(person, "bobpass");

		ps.loginUser_sync("jane@example.com", "secret12");
		ReferralFriendListResponse out = new ReferralFriendListResponse();
		// Fills out with the customer referral coupon, besides returning the friend list.
		ArrayList<PersonData> friends = ps.getReferralFriendList(out);
		// Keyed by customer name so that each friend's status can be checked regardless of list
		// order.
		Map<String, String> status = new LinkedHashMap<String, String>();
		for (PersonData friend : friends) {
			status.put(friend.getCustomerName(), friend.getReferralBenefitStatus());
		}
		assertEquals("Y", status.get("John Smith"));
		assertEquals("N", status.get("Mary Major"));
		assertEquals("Y", status.get("Bob Stone"));
		assertEquals(3, friends.size());
		assertEquals("REFER5", out.getReferralCouponCustomer());
		assertTrue(ps.allocateRefBenifitOnShareMsg());
	}

	@Test
	public void logoutResetsUserData() throws Exception {
		PersonService ps = new PersonService(context);
		PersonData guest = new PersonData();
		guest.setCustomerName("Guest Joe");
		guest.setPhoneNumber("2125550122");
		// Creates a guest person locally, with both flags false, before any login.
		ps.createNewPerson(guest, false, false, null);
		assertEquals("Guest Joe", ps.getPersonDetail().getCustomerName());

		ps.loginUser_sync("jane@example.com", "secret12");
		// Feedback is synced so that the reset below can be shown to empty the feedback list.
		new FeedbackService(context).sync_feedbacks();
		assertEquals("Jane Doe", ps.getPersonDetail().getCustomerName());

		AppConfig config = RestoAppCache.getAppConfig(context);
		assertTrue(ps.logoutUser_sync(config.getUserLoginId(), config.getUserLoginPassword()));
		// After this reset the login status is 2, the login id is null and restaurant 1 has no
		// feedback left.
		ps.resetAllUserData(true, false, true, false);
		assertEquals(2, AndroidAppUtil.getUserLogInStatus(context));
		assertNull(RestoAppCache.getAppConfig(context).getUserLoginId());
		assertEquals(0, new FeedbackService(context).getFeedbackList_app(1).size());
		// the guest's details stay, the registered person is gone
		assertEquals("Guest Joe", ps.getPersonDetail().getCustomerName());
	}
}
