package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.FeedbackDBHandler;
import com.elvania.and.resto.db.handler.PersonDBHandler;
import com.elvania.and.resto.vo.FeedbackData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * Feedback sent to a restaurant and the restaurant's replies. A reply text comes as
 * "time#FD#text", several replies joined by "`".
 */
public class FeedbackService extends CommonService {

	public FeedbackService(Context context) {
		super(context);
	}

	/**
	 * The restaurant's feedback kept on this device, newest first.
	 */
	public ArrayList<FeedbackData> getFeedbackList_app(int restoId) {
		return new FeedbackDBHandler(context).getFeedbackList(restoId);
	}

	/**
	 * Sends the feedback and keeps it, with the server's id and time, on this device.
	 */
	public boolean submitFeedback_sync(FeedbackData feedbackData) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		RowVO row = RowVO.fromVO(feedbackData);
		for (String col : new String[] { "restaurantId", "personId", "fullName", "emailId", "contactNo", "feedback", "rating", "fbType" }) {
			postData.put(col, row.getColVal(col));
		}
		ResponseVO vo = processServerRequestInSyncMode(postData, "feedback", "submit");
		if (vo.getTable().getRowCount() == 0) {
			return false;
		}
		vo.getTable().getRow(0).fill(feedbackData);
		new FeedbackDBHandler(context).insert(feedbackData);
		return true;
	}

	/**
	 * Fetches the feedback history at the selected restaurant, with replies: the logged-in
	 * person's, or the guest's by the saved e-mail id. False when a guest has none saved.
	 */
	public boolean sync_feedbacks() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		if (!AndroidAppUtil.isUserLoggedIn(context)) {
			PersonData guest = new PersonDBHandler(context).getGuestPerson();
			if (guest == null || AndroidAppUtil.isBlank(guest.getEmailId())) {
				return false;
			}
			postData.put("emailId", guest.getEmailId());
		}
		ResponseVO vo = processServerRequestInSyncMode(postData, "feedback", "list");
		ArrayList<FeedbackData> list = vo.getTable().toVOList(FeedbackData.class);
		new FeedbackDBHandler(context).replaceFeedbackList(restoId, list);
		return true;
	}
}
