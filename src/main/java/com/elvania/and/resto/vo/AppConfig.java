/*
 * Holds the connection and login settings that the shown services read through
 * RestoAppCache.getAppConfig. Every server request they send is built from it by
 * createRequestObject, and the favourite-restaurant service keys its rows by currentLoginPersonId.
 * It is plain fields with getters and setters, with no checks or logic.
 */
package com.elvania.and.resto.vo;

public class AppConfig {

	private int organizationId;
	private int faciltyId;
	private String serverUrl;
	private String userLoginId;
	private String userLoginPassword;
	/**
	 * The favourite service reads this on every lookup, insert and delete, so changing it switches
	 * whose favourites are read and written. A fresh instance holds 0.
	 */
	private int currentLoginPersonId;
	private String gcmAppRegId;
	private String adhocPaymentProcessor;
	private String adhocPaymentPublishableKey;

	public int getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}

	public int getFaciltyId() {
		return faciltyId;
	}

	public void setFaciltyId(int faciltyId) {
		this.faciltyId = faciltyId;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getUserLoginPassword() {
		return userLoginPassword;
	}

	public void setUserLoginPassword(String userLoginPassword) {
		this.userLoginPassword = userLoginPassword;
	}

	public int getCurrentLoginPersonId() {
		return currentLoginPersonId;
	}

	public void setCurrentLoginPersonId(int currentLoginPersonId) {
		this.currentLoginPersonId = currentLoginPersonId;
	}

	public String getGcmAppRegId() {
		return gcmAppRegId;
	}

	public String getAdhocPaymentProcessor() {
		return adhocPaymentProcessor;
	}

	public void setAdhocPaymentProcessor(String adhocPaymentProcessor) {
		this.adhocPaymentProcessor = adhocPaymentProcessor;
	}

	public String getAdhocPaymentPublishableKey() {
		return adhocPaymentPublishableKey;
	}

	public void setAdhocPaymentPublishableKey(String adhocPaymentPublishableKey) {
		this.adhocPaymentPublishableKey = adhocPaymentPublishableKey;
	}
}
