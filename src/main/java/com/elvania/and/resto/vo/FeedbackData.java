/*
 * Feedback one person gives a restaurant: contact details, the text, a rating, a type, a reply and
 * a creation time. fullName, contactNo and fbType can only be set here, and feedbackReply can only
 * be read, so a fresh instance returns null from getFeedbackReply.
 */
package com.elvania.and.resto.vo;

public class FeedbackData {

	private int feedbackId;
	private int personId;
	private int restaurantId;
	private String fullName;
	private String emailId;
	private String contactNo;
	private String feedback;
	/**
	 * rating is a String, so no numeric range is checked when it is set.
	 */
	private String rating;
	private String fbType;
	private String feedbackReply;
	/**
	 * createdTime is a long, unlike the Date used by OrderCommentData; setCreatedTime stores the
	 * number unchanged with no unit conversion.
	 */
	private long createdTime;

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setFbType(String fbType) {
		this.fbType = fbType;
	}

	public String getFeedbackReply() {
		return feedbackReply;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
}
