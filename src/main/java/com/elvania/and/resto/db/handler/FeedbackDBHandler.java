/*
 * Keeps server feedback per restaurant. Reads come newest first, and replaceFeedbackList swaps one
 * restaurant's feedback for a new list without touching other restaurants' rows.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.resto.vo.FeedbackData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the FEEDBACK table.
 */
public class FeedbackDBHandler extends CommonDBHandler<FeedbackData> {

	public FeedbackDBHandler(Context context) {
		super(context, "FEEDBACK", FeedbackData.class, "feedbackId", false);
	}

	/**
	 * The restaurant's feedback, newest first.
	 */
	public ArrayList<FeedbackData> getFeedbackList(int restoId) {
		return getList("restaurantId = ?", new String[] { String.valueOf(restoId) }, "createdTime DESC");
	}

	/**
	 * Replaces the restaurant's feedback with the given list.
	 */
	public void replaceFeedbackList(int restoId, List<FeedbackData> list) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		// The delete and the inserts share one transaction. If an insert throws, the rollback
		// keeps the old feedback, so readers never see a half-replaced list. Conflict-replace on
		// feedbackId lets the list overwrite an existing row with the same id.
		try {
			db.delete(tableName, "restaurantId = ?", new String[] { String.valueOf(restoId) });
			for (FeedbackData feedbackData : list) {
				db.insertWithOnConflict(tableName, null, toContentValues(feedbackData), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
