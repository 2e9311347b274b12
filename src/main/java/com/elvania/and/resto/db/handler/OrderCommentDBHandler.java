/*
 * Keeps the comments of each order. getCommentList reads one order's comments, and
 * replaceCommentList swaps them for a new list in one transaction, leaving other orders' comments
 * alone.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.resto.vo.OrderCommentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the ORDER_COMMENT table.
 */
public class OrderCommentDBHandler extends CommonDBHandler<OrderCommentData> {

	public OrderCommentDBHandler(Context context) {
		super(context, "ORDER_COMMENT", OrderCommentData.class, "orderCommentId", false);
	}

	/**
	 * The order's comments, oldest first.
	 */
	public ArrayList<OrderCommentData> getCommentList(int orderId) {
		// orderCommentId breaks ties between comments with the same createdTime, so their order
		// stays the same on every read.
		return getList("orderId = ?", new String[] { String.valueOf(orderId) }, "createdTime, orderCommentId");
	}

	/**
	 * Replaces the order's comments with the given list.
	 */
	public void replaceCommentList(int orderId, List<OrderCommentData> list) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		// Deleting and inserting inside one transaction means a throwing insert rolls everything
		// back and the order keeps its previous comments.
		try {
			db.delete(tableName, "orderId = ?", new String[] { String.valueOf(orderId) });
			for (OrderCommentData commentData : list) {
				db.insertWithOnConflict(tableName, null, toContentValues(commentData), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
