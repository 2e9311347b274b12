package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.and.ui.MasterAppUserLoginActivity;
import com.elvania.and.resto.and.ui.RegisterUserActivity;
import com.elvania.and.resto.and.ui.UserLoginActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.DeliveryAddressDBHandler;
import com.elvania.and.resto.db.handler.FeedbackDBHandler;
import com.elvania.and.resto.db.handler.OrderCommentDBHandler;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailOptionDBHandler;
import com.elvania.and.resto.db.handler.PersonDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.ReferralFriendListResponse;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * The person using the app: the logged-in person, or a guest's saved contact details; login,
 * registration, passwords, profile and referral friends.
 */
public class PersonService extends CommonService {

	public PersonService(Context context) {
		super(context);
	}

	/**
	 * The logged-in person, else the guest's saved details, else null.
	 */
	public PersonData getPersonDetail() {
		PersonDBHandler handler = new PersonDBHandler(context);
		if (AndroidAppUtil.isUserLoggedIn(context)) {
			return handler.getPerson(RestoAppCache.getAppConfig(context).getCurrentLoginPersonId());
		}
		return handler.getGuestPerson();
	}

	public void updatePersonData(PersonData personData) {
		new PersonDBHandler(context).update(personData);
	}

	/**
	 * Keeps the phone and e-mail that coupons sent by SMS or e-mail are checked against on the
	 * current person (a guest gets saved details).
	 */
	public void setPersonDataforMediaCoupon(String phoneNumber, String emailId) {
		PersonData personData = getPersonDetail();
		if (personData == null) {
			personData = new PersonData();
			personData.setPersonId(GUEST_USER_ID);
		}
		personData.setPhoneNumber(phoneNumber);
		personData.setEmailId(emailId);
		new PersonDBHandler(context).insert(personData);
	}

	public boolean isPersonMobileAndEmailAvailable() {
		PersonData personData = getPersonDetail();
		return personData != null && !AndroidAppUtil.isBlank(personData.getPhoneNumber())
				&& !AndroidAppUtil.isBlank(personData.getEmailId());
	}

	/**
	 * After logout: always forgets the login (AppConfig login id, password and person id). The
	 * flags name the local data dropped as well: the registered person; the orders (with the one
	 * in progress); the person's history (feedback, order comments, own delivery addresses); the
	 * guest's saved details.
	 */
	public void resetAllUserData(boolean resetPerson, boolean resetOrders, boolean resetHistory, boolean resetGuestDetails) {
		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		appConfig.setUserLoginId(null);
		appConfig.setUserLoginPassword(null);
		appConfig.setCurrentLoginPersonId(0);
		RestoAppCache.saveAppConfig(context, appConfig);

		PersonDBHandler personDBHandler = new PersonDBHandler(context);
		if (resetPerson) {
			personDBHandler.deleteRegisteredPersons();
		}
		if (resetGuestDetails) {
			personDBHandler.delete("personId = ?", new String[] { String.valueOf(GUEST_USER_ID) });
		}
		if (resetOrders) {
			new OrderDetailOptionDBHandler(context).delete(null, null);
			new OrderDetailDBHandler(context).delete(null, null);
			new OrderDBHandler(context).delete(null, null);
			AppState appState = RestoAppCache.getAppState(context);
			appState.setCurrentAppOrderIdInProgess(0);
			RestoAppCache.saveAppState(context, appState);
		}
		if (resetHistory) {
			new FeedbackDBHandler(context).delete(null, null);
			new OrderCommentDBHandler(context).delete(null, null);
			new DeliveryAddressDBHandler(context).delete("personId > ?", new String[] { "0" });
		}
	}

	/**
	 * Saves a person. A guest's details (isRegisteredUser false) are kept locally only. For the
	 * logged-in person, with syncWithServer the changes go to the server first.
	 */
	public boolean createNewPerson(PersonData personData, boolean isRegisteredUser, boolean syncWithServer, String gcmRegId) throws ApplicationException {
		if (isRegisteredUser) {
			personData.setPersonId(RestoAppCache.getAppConfig(context).getCurrentLoginPersonId());
			if (syncWithServer && !syncPersonDataToServer(personData, true, true, gcmRegId)) {
				return false;
			}
		} else {
			personData.setPersonId(GUEST_USER_ID);
		}
		new PersonDBHandler(context).insert(personData);
		return true;
	}

	/**
	 * Sends the logged-in person's profile (updateProfile) and this device's notification id
	 * (updateGcmId) to the server and keeps the server's copy. A null personData means the stored
	 * person. False when nobody is logged in.
	 */
	public boolean syncPersonDataToServer(PersonData personData, boolean updateProfile, boolean updateGcmId, String gcmRegId) throws ApplicationException {
		if (!AndroidAppUtil.isUserLoggedIn(context)) {
			return false;
		}
		if (personData == null) {
			personData = getPersonDetail();
		}
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("updateProfile", updateProfile ? "Y" : "N");
		postData.put("updateGcmId", updateGcmId ? "Y" : "N");
		postData.put("gcmRegId", gcmRegId == null ? "" : gcmRegId);
		if (updateProfile && personData != null) {
			postData.put("customerName", nonNull(personData.getCustomerName()));
			postData.put("emailId", nonNull(personData.getEmailId()));
			postData.put("phoneNumber", nonNull(personData.getPhoneNumber()));
		}
		ResponseVO vo = processServerRequestInSyncMode(postData, "person", "update");
		if (vo.getTable().getRowCount() > 0 && personData != null) {
			vo.getTable().getRow(0).fill(personData);
			new PersonDBHandler(context).insert(personData);
			// The e-mail id is the login id.
			AppConfig appConfig = RestoAppCache.getAppConfig(context);
			appConfig.setUserLoginId(personData.getEmailId());
			RestoAppCache.saveAppConfig(context, appConfig);
		}
		return true;
	}

	public boolean logoutUser_sync(String loginId, String password) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("loginId", AppUtil.encrypt(loginId));
		postData.put("password", AppUtil.encrypt(password));
		processServerRequestInSyncMode(postData, "person", "logout");
		return true;
	}

	/**
	 * Checks the login with the server; on success stores the login in AppConfig and the person
	 * locally. A wrong login id or password throws with the server's message.
	 */
	public PersonData loginUser_sync(String loginId, String password) throws ApplicationException {
		loginId = nonNull(loginId).trim();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("loginId", AppUtil.encrypt(loginId));
		postData.put("password", AppUtil.encrypt(password));
		ResponseVO vo = processServerRequestInSyncMode(postData, "person", "login");
		return saveLogin(vo, loginId, password);
	}

	/**
	 * The server resets the password of a known login id and mails the new one.
	 */
	public boolean forgotPassword_sync(String loginId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("loginId", AppUtil.encrypt(loginId));
		processServerRequestInSyncMode(postData, "person", "forgotPassword");
		return true;
	}

	/**
	 * Registers the person (login id = e-mail id; a referralCode on it is the friend's code the
	 * person registers with), then logs in.
	 */
	public PersonData registerUser_sync(PersonData person, String password) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(RestoAppCache.getAppState(context).getSelectedRestoId()));
		postData.put("customerName", nonNull(person.getCustomerName()));
		postData.put("emailId", nonNull(person.getEmailId()).trim());
		postData.put("phoneNumber", nonNull(person.getPhoneNumber()));
		postData.put("socialSource", nonNull(person.getSocialSource()));
		postData.put("referredBy", nonNull(person.getReferralCode()));
		postData.put("password", AppUtil.encrypt(password));
		ResponseVO vo = processServerRequestInSyncMode(postData, "person", "register");
		return saveLogin(vo, nonNull(person.getEmailId()).trim(), password);
	}

	public boolean changePassword_sync(String oldPassword, String newPassword) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("oldPassword", AppUtil.encrypt(oldPassword));
		postData.put("newPassword", AppUtil.encrypt(newPassword));
		processServerRequestInSyncMode(postData, "person", "changePassword");
		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		appConfig.setUserLoginPassword(newPassword);
		RestoAppCache.saveAppConfig(context, appConfig);
		return true;
	}

	/**
	 * Friends who registered with the person's referral code for the selected restaurant, with
	 * their benefit status; fills out with what the person gets per referral.
	 */
	public ArrayList<PersonData> getReferralFriendList(ReferralFriendListResponse out) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(RestoAppCache.getAppState(context).getSelectedRestoId()));
		ResponseVO vo = processServerRequestInSyncMode(postData, "person", "referralFriends");
		ArrayList<PersonData> friends = new ArrayList<PersonData>();
		for (RowVO row : vo.getTable().getRows()) {
			if (row.hasCol("loyaltyPoints4Customer")) {
				row.fill(out);
			} else {
				friends.add(row.toVO(PersonData.class));
			}
		}
		return friends;
	}

	/**
	 * Asks the server for the benefit of sharing the referral message at the selected restaurant.
	 */
	public boolean allocateRefBenifitOnShareMsg() throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(RestoAppCache.getAppState(context).getSelectedRestoId()));
		processServerRequestInSyncMode(postData, "person", "shareReferral");
		return true;
	}

	/**
	 * The login screen of this kind of app; isFromRestaurantSelection tells it where to go after
	 * the login.
	 */
	public void navigateToUserLoginActivity(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(context, AndroidAppUtil.isMasterApp() ? MasterAppUserLoginActivity.class : UserLoginActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		startActivity(intent);
	}

	/**
	 * The register screen; it goes on as the login screens do after a login.
	 */
	public void navigateToRegisterActivity(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(context, RegisterUserActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		startActivity(intent);
	}

	private void startActivity(Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private PersonData saveLogin(ResponseVO vo, String loginId, String password) throws ApplicationException {
		if (vo.getTable().getRowCount() == 0) {
			throw new ApplicationException("Invalid login id or password.");
		}
		PersonData personData = vo.getTable().getRow(0).toVO(PersonData.class);
		PersonDBHandler handler = new PersonDBHandler(context);
		handler.deleteRegisteredPersons();
		handler.insert(personData);

		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		appConfig.setUserLoginId(loginId);
		appConfig.setUserLoginPassword(password);
		appConfig.setCurrentLoginPersonId(personData.getPersonId());
		RestoAppCache.saveAppConfig(context, appConfig);
		return personData;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
