package com.elvania.resto.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data: named tables of rows, column name to text. The data file holds sections
 * "[table]", each a header line of column names and then one line a row, values split by "|".
 * Lines starting with "#" are comments. Column names are the app's value-object field names.
 */
public class ServerData {

	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	private File file;

	public static ServerData load(File file) throws IOException {
		ServerData data = new ServerData();
		data.file = file;
		data.reset();
		return data;
	}

	/**
	 * Drops every change and reads the data file again.
	 */
	public synchronized void reset() throws IOException {
		tables.clear();
		ServerData data = this;
		List<Map<String, String>> table = null;
		String[] header = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = data.table(line.substring(1, line.indexOf(']')));
				header = null;
			} else if (header == null) {
				header = line.split("\\|", -1);
			} else {
				String[] values = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i].trim(), i < values.length ? values[i].trim() : "");
				}
				table.add(row);
			}
		}
	}

	/**
	 * The named table, created empty when new.
	 */
	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, String>>();
			tables.put(name, table);
		}
		return table;
	}

	public List<Map<String, String>> where(String table, String col, Object value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (String.valueOf(value).equals(row.get(col))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The first row whose column has the value, or null.
	 */
	public Map<String, String> first(String table, String col, Object value) {
		List<Map<String, String>> rows = where(table, col, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * One more than the largest id in the column.
	 */
	public int nextId(String table, String col) {
		int max = 0;
		for (Map<String, String> row : table(table)) {
			max = Math.max(max, (int) num(row.get(col)));
		}
		return max + 1;
	}

	public Map<String, String> insert(String table, Map<String, String> row) {
		table(table).add(row);
		return row;
	}

	public static double num(String text) {
		try {
			return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
