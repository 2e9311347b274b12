package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.FeedbackData;
import com.elvania.and.resto.vo.OrderCommentData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.ReferralFriendListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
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
	public void loginChecksPasswordAndStoresLogin() throws Exception {
		PersonService ps = new PersonService(context);
		try {
			ps.loginUser_sync("jane@example.com", "wrong");
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage().contains("Invalid login id or password"));
		}
		assertFalse(AndroidAppUtil.isUserLoggedIn(context));

		PersonData jane = ps.loginUser_sync("jane@example.com", "secret12");
		AppConfig config = RestoAppCache.getAppConfig(context);
		assertEquals("jane@example.com", config.getUserLoginId());
		assertEquals("secret12", config.getUserLoginPassword());
		assertEquals(1, config.getCurrentLoginPersonId());
		assertEquals(1, AndroidAppUtil.getUserLogInStatus(context));
		assertEquals(1, jane.getPersonId());
		assertEquals("Jane Doe", ps.getPersonDetail().getCustomerName());

		// a profile edit goes to the server: the next login brings it back
		PersonData edited = ps.getPersonDetail();
		edited.setPhoneNumber("2125550100");
		assertTrue(ps.createNewPerson(edited, true, true, "gcm-1"));
		assertEquals("2125550100", ps.loginUser_sync("jane@example.com", "secret12").getPhoneNumber());

		assertTrue(ps.changePassword_sync("secret12", "newpass1"));
		assertEquals("newpass1", RestoAppCache.getAppConfig(context).getUserLoginPassword());
		ps.loginUser_sync("jane@example.com", "newpass1");
	}

	@Test
	public void registerRefusesKnownEmailAndCreatesPerson() throws Exception {
		PersonService ps = new PersonService(context);
		PersonData person = new PersonData();
		person.setCustomerName("Bob Stone");
		person.setEmailId("jane@example.com");
		person.setPhoneNumber("2125550111");
		try {
			ps.registerUser_sync(person, "bobpass");
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage().contains("already registered"));
		}
		person.setEmailId("bob@example.com");
		PersonData bob = ps.registerUser_sync(person, "bobpass");
		assertTrue(bob.getPersonId() > 1);
		assertEquals(bob.getPersonId(), RestoAppCache.getAppConfig(context).getCurrentLoginPersonId());
		assertEquals(1, AndroidAppUtil.getUserLogInStatus(context));
		assertEquals("Bob Stone", ps.getPersonDetail().getCustomerName());
		ps.loginUser_sync("bob@example.com", "bobpass");
	}

	@Test
	public void referralFriendsOfJane() throws Exception {
		PersonService ps = new PersonService(context);
		// Bob registers with Jane's code for restaurant 1, which gives the benefit on registration
		PersonData person = new PersonData();
		person.setCustomerName("Bob Stone");
		person.setEmailId("bob@example.com");
		person.setReferralCode("R1P1");
		ps.registerUser_sync(person, "bobpass");

		ps.loginUser_sync("jane@example.com", "secret12");
		ReferralFriendListResponse out = new ReferralFriendListResponse();
		ArrayList<PersonData> friends = ps.getReferralFriendList(out);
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
		ps.createNewPerson(guest, false, false, null);
		assertEquals("Guest Joe", ps.getPersonDetail().getCustomerName());

		ps.loginUser_sync("jane@example.com", "secret12");
		new FeedbackService(context).sync_feedbacks();
		assertEquals("Jane Doe", ps.getPersonDetail().getCustomerName());

		AppConfig config = RestoAppCache.getAppConfig(context);
		assertTrue(ps.logoutUser_sync(config.getUserLoginId(), config.getUserLoginPassword()));
		ps.resetAllUserData(true, false, true, false);
		assertEquals(2, AndroidAppUtil.getUserLogInStatus(context));
		assertNull(RestoAppCache.getAppConfig(context).getUserLoginId());
		assertEquals(0, new FeedbackService(context).getFeedbackList_app(1).size());
		// the guest's details stay, the registered person is gone
		assertEquals("Guest Joe", ps.getPersonDetail().getCustomerName());
	}

	@Test
	public void forgotPasswordResetsKnownLogin() throws Exception {
		PersonService ps = new PersonService(context);
		try {
			ps.forgotPassword_sync("nobody@example.com");
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage().length() > 0);
		}
		assertTrue(ps.forgotPassword_sync("jane@example.com"));
		try {
			ps.loginUser_sync("jane@example.com", "secret12");
			fail();
		} catch (ApplicationException e) {
			// the old password no longer works
		}
		String mailed = RestoTestSupport.server.getData().first("person", "emailId", "jane@example.com").get("password");
		assertEquals(1, ps.loginUser_sync("jane@example.com", mailed).getPersonId());
	}

	@Test
	public void feedbackSubmitThenSyncShowsReplies() throws Exception {
		new PersonService(context).loginUser_sync("jane@example.com", "secret12");
		FeedbackService fs = new FeedbackService(context);
		FeedbackData fd = new FeedbackData();
		fd.setFullName("Jane Doe");
		fd.setEmailId("jane@example.com");
		fd.setFeedback("Lovely waffles.");
		fd.setRating("4");
		fd.setPersonId(1);
		fd.setRestaurantId(1);
		fd.setFbType("A");
		assertTrue(fs.submitFeedback_sync(fd));
		assertTrue(fd.getFeedbackId() > 0);
		assertEquals("Lovely waffles.", fs.getFeedbackList_app(1).get(0).getFeedback());

		// the restaurant answers it
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("replyId", "9");
		reply.put("feedbackId", String.valueOf(fd.getFeedbackId()));
		reply.put("reply", "Thank you!");
		reply.put("createdTime", String.valueOf(System.currentTimeMillis()));
		RestoTestSupport.server.getData().insert("feedbackreply", reply);

		assertTrue(fs.sync_feedbacks());
		ArrayList<FeedbackData> list = fs.getFeedbackList_app(1);
		assertEquals(3, list.size());
		assertEquals("Thank you!", list.get(0).getFeedbackReply().split("`")[0].split("#FD#")[1]);
		String[] replies = list.get(2).getFeedbackReply().split("`");
		assertEquals(2, replies.length);
		assertEquals("We are sorry about that. Your next pancakes are on us.", replies[0].split("#FD#")[1]);
		assertEquals("", list.get(1).getFeedbackReply());
	}

	@Test
	public void commentsPostEditDeleteFetch() throws Exception {
		new PersonService(context).loginUser_sync("jane@example.com", "secret12");
		OrderCommentService cs = new OrderCommentService(context);
		assertTrue(cs.getAllComment_sync(1001));
		ArrayList<OrderCommentData> list = cs.getOrderCommentList(1001);
		assertEquals(3, list.size());
		assertEquals("CS", list.get(0).getCommentFrom());
		assertEquals("BO", list.get(1).getCommentFrom());
		assertEquals("OM", list.get(2).getCommentFrom());

		OrderCommentData comment = new OrderCommentData();
		comment.setOrderId(1001);
		comment.setComments("Extra napkins please.");
		comment.setCommentFrom("CS");
		comment.setCreatedTime(new Date(0));
		comment = cs.postComment_sync(comment);
		assertTrue(comment.getOrderCommentId() > 3);
		assertTrue(comment.getCreatedTime().getTime() > 0);
		assertEquals("Extra napkins please.", cs.getOrderCommentData_app(comment.getOrderCommentId()).getComments());

		comment.setComments("Extra napkins and straws please.");
		assertTrue(cs.editComment_sync(comment));
		assertTrue(cs.deleteComment_sync(1));
		try {
			cs.deleteComment_sync(2);
			fail();
		} catch (ApplicationException e) {
			// the restaurant's reply is not the customer's to delete
		}
		cs.getAllComment_sync(1001);
		list = cs.getOrderCommentList(1001);
		assertEquals(3, list.size());
		assertEquals("Extra napkins and straws please.", list.get(2).getComments());
	}
}
