/*
 * Tests the synchronous server request against a local HTTP server that answers every path with
 * the text held in reply and records the raw query it received. setUp starts that server before
 * each test and puts its URL in the resto.server system property, and tearDown stops it. One test
 * shows rows and a loose value becoming table rows; the other shows that error elements and broken
 * XML raise ApplicationException.
 */
package com.elvania.and.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.resto.vo.ResponseVO;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {

	private HttpServer server;
	private String reply;
	private String query;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back below to build the
		// URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.setProperty("resto.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ResponseVO request() throws ApplicationException {
		return new CommonService(RuntimeEnvironment.getApplication()).processServerRequestInSyncMode(new HashMap<String, String>(), "menu", "itemList");
	}

	@Test
	public void rowsBecomeTheResponse() throws Exception {
		// Two row elements and one s element outside any row: the expected count of 3 shows the
		// loose value becomes a row of its own, while the m message adds none.
		reply = "<r><m> Saved </m><row><s name=\"menuId\" value=\"4\"/><s name=\"shortDesc\" value=\"Soup\"/></row>"
				+ "<row><s name=\"menuId\" value=\"5\"/></row><s name=\"total\" value=\"2\"/></r>";
		ResponseVO vo = request();
		// Only the part before _reqSrc is compared, so parameters after it may change without
		// breaking this check.
		assertEquals("_action=menu&_subAction=itemList", query.substring(0, query.indexOf("&_reqSrc")));
		assertEquals(3, vo.getTable().getRowCount());
		assertEquals("Soup", vo.getTable().getRow(0).getColVal("shortDesc"));
		assertEquals("5", vo.getTable().getRow(1).getColVal("menuId"));
		assertEquals("2", vo.getTable().getRow(2).getColVal("total"));
	}

	@Test
	public void errorsAndBadRepliesRaiseApplicationException() {
		// Errors win even though a row follows: both e texts come back joined by a newline.
		reply = "<r><e>Coupon expired</e><e>Try another</e><row><s name=\"a\" value=\"1\"/></row></r>";
		try {
			request();
			fail();
		} catch (ApplicationException e) {
			assertEquals("Coupon expired\nTry another", e.getMessage());
		}
		reply = "<r><row>";
		try {
			request();
			fail();
		} catch (ApplicationException e) {
			assertEquals("Error while parsing response froms server", e.getMessage());
		}
	}
}
