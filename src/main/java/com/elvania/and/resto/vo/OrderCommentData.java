/*
 * One comment on an order: its text, a creation time as a Date and a String naming who wrote it.
 * orderCommentId has a getter but no setter, so instances filled through this class read 0 for it.
 */
package com.elvania.and.resto.vo;

import java.util.Date;

public class OrderCommentData {

	private int orderCommentId;
	private int orderId;
	private String comments;
	private Date createdTime;
	private String commentFrom;

	public int getOrderCommentId() {
		return orderCommentId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	/**
	 * The given Date reference is stored, not copied, so changing that Date later also changes
	 * this comment's time.
	 */
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getCommentFrom() {
		return commentFrom;
	}

	public void setCommentFrom(String commentFrom) {
		this.commentFrom = commentFrom;
	}
}
