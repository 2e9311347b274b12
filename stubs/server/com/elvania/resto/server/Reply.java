package com.elvania.resto.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reply being built: errors, messages, rows and loose columns.
 */
public class Reply {

	private final List<String> errors = new ArrayList<String>();
	private final List<String> messages = new ArrayList<String>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private final Map<String, String> loose = new LinkedHashMap<String, String>();

	public void error(String text) {
		errors.add(text);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public void message(String text) {
		messages.add(text);
	}

	public void row(Map<String, String> row) {
		rows.add(row);
	}

	public void rows(List<Map<String, String>> list) {
		rows.addAll(list);
	}

	/**
	 * A column outside any row; all loose columns form one row for the app.
	 */
	public void col(String name, Object value) {
		loose.put(name, String.valueOf(value));
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<r>");
		for (String e : errors) {
			sb.append("<e>").append(escape(e)).append("</e>");
		}
		for (String m : messages) {
			sb.append("<m>").append(escape(m)).append("</m>");
		}
		for (Map<String, String> row : rows) {
			sb.append("<row>");
			appendCols(sb, row);
			sb.append("</row>");
		}
		appendCols(sb, loose);
		return sb.append("</r>").toString();
	}

	private static void appendCols(StringBuilder sb, Map<String, String> cols) {
		for (Map.Entry<String, String> col : cols.entrySet()) {
			sb.append("<s name=\"").append(escape(col.getKey())).append("\" value=\"")
					.append(escape(col.getValue() == null ? "" : col.getValue())).append("\"/>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
