/*
 * Streams a server reply through the platform SAX parser, which calls back into this handler and
 * fills the ResponseVO given to the constructor once parseDocument is called. Between callbacks
 * the handler keeps three pieces of state: the row being built, the row gathering loose columns,
 * and a text buffer for an error or message.
 */
package com.elvania.and.common.service;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a server reply into a ResponseVO: each "e" is an error, each "m" a message, each "row" a
 * row of "s" columns (name and value attributes). Loose "s" elements outside any row form one
 * more row, added at the end.
 */
public class PMLSAXParser extends DefaultHandler {

	private InputStream in;
	private ResponseVO vo;
	private RowVO row;
	/**
	 * Created at the first "s" seen outside a row and kept for the whole document, so all such
	 * columns land in one row.
	 */
	private RowVO looseRow;
	/**
	 * Non-null only between the start and end of an "e" or "m" element; characters relies on that
	 * to ignore all other text.
	 */
	private StringBuilder text;

	public PMLSAXParser(InputStream in, ResponseVO vo) {
		this.in = in;
		this.vo = vo;
	}

	public void parseDocument() throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(in, this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("row".equals(qName)) {
			row = new RowVO();
		} else if ("s".equals(qName)) {
			// Both attributes are trimmed, so value=" 12 " is stored as "12"; a missing attribute
			// stays null.
			String name = AndroidAppUtil.trim(attributes.getValue("name"));
			String value = AndroidAppUtil.trim(attributes.getValue("value"));
			if (row != null) {
				row.addColVal(name, value);
			} else {
				if (looseRow == null) {
					looseRow = new RowVO();
				}
				looseRow.addColVal(name, value);
			}
		} else if ("e".equals(qName) || "m".equals(qName)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("row".equals(qName)) {
			vo.getTable().addRow(row);
			// Cleared so that an "s" coming after this row closes goes to the loose row instead.
			row = null;
		} else if ("e".equals(qName)) {
			vo.addError(AndroidAppUtil.trim(text.toString()));
			text = null;
		} else if ("m".equals(qName)) {
			vo.addMessage(AndroidAppUtil.trim(text.toString()));
			text = null;
		}
	}

	@Override
	public void endDocument() {
		// Added after every explicit row, so when present it is the last row of the table.
		if (looseRow != null) {
			vo.getTable().addRow(looseRow);
		}
	}
}
