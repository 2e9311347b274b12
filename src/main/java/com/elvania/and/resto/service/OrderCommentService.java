/*
 * Keeps an order's comments in step between the server and this device. The _app methods read or
 * change only the local table, through a new OrderCommentDBHandler on each call. The _sync methods
 * build a request from the app config, add their fields, send it as a "comment" request with an
 * operation name, and block until the server answers. Only posting and listing write the server's
 * reply back to the local table; editing and deleting on the server leave the local rows as they
 * are, so the caller changes them with the _app methods.
 */
package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.OrderCommentDBHandler;
import com.elvania.and.resto.vo.OrderCommentData;
import com.elvania.and.resto.vo.ResponseVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * Comments on an order (server order id): the customer's ("CS") and the restaurant's replies
 * ("BO" business owner, "OM" order manager).
 */
public class OrderCommentService extends CommonService {

	public OrderCommentService(Context context) {
		super(context);
	}

	/**
	 * The order's comments kept on this device, oldest first; never null.
	 */
	public ArrayList<OrderCommentData> getOrderCommentList(int orderId) {
		return new OrderCommentDBHandler(context).getCommentList(orderId);
	}

	public OrderCommentData getOrderCommentData_app(int orderCommentId) {
		return new OrderCommentDBHandler(context).getByKey(orderCommentId);
	}

	public void deleteComment_app(int orderCommentId) {
		new OrderCommentDBHandler(context).delete("orderCommentId = ?", new String[] { String.valueOf(orderCommentId) });
	}

	public void updateComment_app(OrderCommentData orderCommentData) {
		new OrderCommentDBHandler(context).insert(orderCommentData);
	}

	/**
	 * Posts the comment; returns it with the server's id and time, also kept on this device.
	 */
	public OrderCommentData postComment_sync(OrderCommentData orderCommentData) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("orderId", String.valueOf(orderCommentData.getOrderId()));
		postData.put("comments", orderCommentData.getComments());
		ResponseVO vo = processServerRequestInSyncMode(postData, "comment", "post");
		// Only the first row of the reply is used; its values are copied onto the caller's own
		// object, which is then stored and returned. With an empty reply nothing is stored, and
		// the comment comes back without a server id.
		if (vo.getTable().getRowCount() > 0) {
			vo.getTable().getRow(0).fill(orderCommentData);
			new OrderCommentDBHandler(context).insert(orderCommentData);
		}
		return orderCommentData;
	}

	public boolean editComment_sync(OrderCommentData orderCommentData) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("orderCommentId", String.valueOf(orderCommentData.getOrderCommentId()));
		postData.put("comments", orderCommentData.getComments());
		// The reply is not read, so true comes back whenever the request returns without throwing.
		processServerRequestInSyncMode(postData, "comment", "edit");
		return true;
	}

	public boolean deleteComment_sync(int orderCommentId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("orderCommentId", String.valueOf(orderCommentId));
		processServerRequestInSyncMode(postData, "comment", "delete");
		return true;
	}

	/**
	 * Replaces the order's comments on this device with the server's.
	 */
	public boolean getAllComment_sync(int orderId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("orderId", String.valueOf(orderId));
		ResponseVO vo = processServerRequestInSyncMode(postData, "comment", "list");
		ArrayList<OrderCommentData> list = vo.getTable().toVOList(OrderCommentData.class);
		// The whole reply list goes to replaceCommentList for this orderId, even when it is empty.
		new OrderCommentDBHandler(context).replaceCommentList(orderId, list);
		return true;
	}
}
