package com.elvania.and.resto.vo;

import java.util.ArrayList;

/**
 * What the server answered: its errors, its messages and a table of rows.
 */
public class ResponseVO {

	private ArrayList<String> errors = new ArrayList<String>();
	private ArrayList<String> messages = new ArrayList<String>();
	private Table table = new Table();

	public void addError(String error) {
		errors.add(error);
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/**
	 * All errors, one per line.
	 */
	public String getErrorMessage() {
		StringBuilder sb = new StringBuilder();
		for (String error : errors) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(error);
		}
		return sb.toString();
	}

	public Table getTable() {
		return table;
	}

	public static class Table {

		private ArrayList<RowVO> rows = new ArrayList<RowVO>();

		public void addRow(RowVO row) {
			rows.add(row);
		}

		public ArrayList<RowVO> getRows() {
			return rows;
		}

		/**
		 * Every row as a value object of voClass.
		 */
		public <T> ArrayList<T> toVOList(Class<T> voClass) {
			ArrayList<T> list = new ArrayList<T>();
			for (RowVO row : rows) {
				list.add(row.toVO(voClass));
			}
			return list;
		}

		public int getRowCount() {
			return rows.size();
		}

		/**
		 * The row at index, or an empty row past the end.
		 */
		public RowVO getRow(int index) {
			return index < rows.size() ? rows.get(index) : new RowVO();
		}
	}
}
