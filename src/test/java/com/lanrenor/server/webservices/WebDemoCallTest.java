package com.lanrenor.server.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.Admin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Calls of the sample application WebDemo through the started web application,
 * against the start of call URI, the configuration URI and the SOAP service it
 * names, served here on loopback.
 */
public class WebDemoCallTest {

	/**
	 * SOAP 1.1 envelope namespace.
	 */
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The balances of the accounts the SOAP service knows. */
	private static final Map<String, String> BALANCES = new HashMap<String, String>();

	static {
		BALANCES.put("A-5551234567", "120.50");
		BALANCES.put("A-5559876543", "42.00");
	}

	private static TestServer server;
	private static HttpServer backend;

	/** The requests the backend received: their path, then their parameters or SOAP parts. */
	private static final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
		// Port 0 takes a free port, so nothing clashes with a service already running; the real
		// port is written into the application below.
		backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.createContext("/webdemo/start", WebDemoCallTest::startOfCall);
		backend.createContext("/webdemo/config", WebDemoCallTest::configuration);
		backend.createContext("/webdemo/soap", WebDemoCallTest::soap);
		backend.start();

		// WebDemo names the backend at port 18080: point its copy at this one and load it again
		Path app = server.getHome().toPath().resolve("applications/WebDemo");
		try (Stream<Path> files = Files.walk(app)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(file)) {
					String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
					// Every regular file of the copy is rewritten, so the start, configuration and
					// SOAP addresses all point at this backend.
					Files.write(file, text.replace("127.0.0.1:18080", "127.0.0.1:" + backend.getAddress().getPort())
							.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The application is loaded again so the rewritten files take effect. The command's output
		// must report the update.
		new Admin().executeCommand(out, "appupdate WebDemo");
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("updated"));
	}

	@AfterClass
	public static void stop() {
		if (backend != null)
			backend.stop(0);
	}

	@Before
	public void clear() {
		// Cleared before each test, so request() only sees the calls of that test.
		synchronized (requests) {
			requests.clear();
		}
	}

	@Test
	public void startOfCallUriSetsSessionDataThatLaterElementsRead() throws Exception {
		String page = call("5551234567");

		Map<String, String> start = request("/webdemo/start");
		assertTrue(start.get("inputs"), start.get("inputs").contains("<ani>5551234567</ani>"));
		assertTrue(start.get("settings"), start.get("settings").contains("<voice_browser>vxml21_stub</voice_browser>"));
		// Lookup sent the session data the URI answered, and Return gives it back
		assertEquals("A-5551234567", request("/webdemo/soap").get("account"));
		assertEquals("A-5551234567", returned(page, "account"));
	}

	@Test
	public void decisionTakesTheConfigurationTheUriAnswers() throws Exception {
		String page = call("5551234567");
		Map<String, String> route = request("/webdemo/config", "Route");
		// the inputs posted hold the element data the web service element stored before
		assertTrue(route.get("inputs"), route.get("inputs").contains("<element name=\"Lookup\"><variable")
				&& route.get("inputs").contains(">120.50</variable>"));
		assertEquals("gold", returned(page, "tier"));

		assertEquals("standard", returned(call("5559876543"), "tier"));
	}

	@Test
	public void webServiceElementSendsTheRequestOfTheWsdlAndStoresTheAnswer() throws Exception {
		String page = call("5551234567");

		Map<String, String> soap = request("/webdemo/soap");
		assertEquals("\"urn:webdemo:GetBalance\"", soap.get("SOAPAction"));
		assertEquals("{urn:webdemo}GetBalance", soap.get("operation"));
		assertEquals("A-5551234567", soap.get("account"));
		assertEquals("120.50", returned(page, "balance"));
	}

	@Test
	public void soapFaultIsTheErrorOfTheElement() throws Exception {
		// No account in BALANCES matches this number, so the SOAP service answers with a fault.
		String page = call("5550000000");

		assertEquals("A-5550000000", request("/webdemo/soap").get("account"));
		// the error exit state of Lookup leads to Failed, not to Route and Return
		assertEquals("failed", returned(page, "lookup"));
		assertFalse(page, page.contains("balance"));
	}

	/**
	 * Makes a call of WebDemo from the number given.
	 *
	 * @return the page that ends it
	 */
	private static String call(String ani) throws Exception {
		TestServer.Client browser = server.newClient();
		// the elements before Return run on the first request, whose page starts Return
		String page = browser.post("/Server", "application", "WebDemo", "callid", "web-" + ani, "_ani", ani);
		assertTrue(page, page.contains("lanrenor_start_form"));
		// The second request, with an empty log, runs Return and answers the page that ends the
		// call.
		return browser.post("/Server", "lanrenor_vxmlLog", "");
	}

	/**
	 * @return the value the page returns to the caller under the name given
	 */
	private static String returned(String page, String name) {
		// The value must be a single-quoted literal in expr; a value that holds a quote would not
		// match.
		Matcher var = Pattern.compile("<var name=\"" + name + "\" expr=\"'([^']*)'\"").matcher(page);
		// The variable must also be on the page that returns to the caller.
		assertTrue(page, var.find() && page.contains("<return namelist="));
		return var.group(1);
	}

	/**
	 * @return the last request the backend received at the path (and for the element named, if any)
	 */
	private static Map<String, String> request(String path, String... elementName) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				Map<String, String> request = requests.get(i);
				if (path.equals(request.get("path"))
						&& (elementName.length == 0 || elementName[0].equals(request.get("name"))))
					return request;
			}
		}
		throw new AssertionError("No request at " + path + " in " + requests);
	}

	/*
	 * The start of call URI: the account is the caller's number, after "A-".
	 */
	private static void startOfCall(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		// The account is "A-" plus the ani, so 5551234567 gives A-5551234567, a key of BALANCES.
		String ani = document(form.get("inputs")).getElementsByTagName("ani").item(0).getTextContent();
		answer(exchange, 200, "<start><new_data><session name=\"account\">A-" + ani + "</session></new_data></start>");
	}

	/*
	 * The dynamic configurations: Route leads to "gold" from a balance of 100 on, to
	 * "standard" below, and keeps the tier as element data.
	 */
	private static void configuration(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		// Every element but Route gets an empty configuration.
		if (!"Route".equals(form.get("name"))) {
			answer(exchange, 200, "<configuration/>");
			return;
		}
		// With no variable named balance the balance stays 0, which gives standard.
		String balance = "0";
		NodeList variables = document(form.get("inputs")).getElementsByTagName("variable");
		for (int i = 0; i < variables.getLength(); i++) {
			Element variable = (Element) variables.item(i);
			if ("balance".equals(variable.getAttribute("name")))
				balance = variable.getTextContent();
		}
		// 120.50 gives gold and 42.00 gives standard; exactly 100 is gold.
		String tier = Double.parseDouble(balance) >= 100 ? "gold" : "standard";
		answer(exchange, 200, "<configuration><setting name=\"exitState\">" + tier + "</setting>"
				+ "<new_data><set_element name=\"tier\">" + tier + "</set_element></new_data></configuration>");
	}

	/*
	 * The SOAP service: the balance of a known account, a fault for any other.
	 */
	private static void soap(HttpExchange exchange) throws IOException {
		Map<String, String> request = new HashMap<String, String>();
		request.put("path", "/webdemo/soap");
		// The header is kept as sent, quotes included.
		request.put("SOAPAction", exchange.getRequestHeaders().getFirst("SOAPAction"));
		Document envelope = document(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// The operation is the first element inside Body, and the account is the first element
		// inside the operation. Whitespace between them is skipped by first().
		Element operation = first(envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
		request.put("operation", "{" + operation.getNamespaceURI() + "}" + operation.getLocalName());
		String account = first(operation).getTextContent();
		request.put("account", account);
		// Recorded before answering, so a request for an unknown account is recorded too.
		synchronized (requests) {
			requests.add(request);
		}

		String balance = BALANCES.get(account);
		if (balance == null) {
			// SOAP 1.1 sends a fault with HTTP status 500.
			answer(exchange, 500, "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Client</faultcode><faultstring>Unknown account " + account + "</faultstring>"
					+ "</soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		answer(exchange, 200, "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ "<GetBalanceResponse xmlns=\"urn:webdemo\"><balance>" + balance + "</balance></GetBalanceResponse>"
				+ "</soap:Body></soap:Envelope>");
	}

	/**
	 * Reads the whole body as a URL-encoded form and records it with the context path. A handler
	 * cannot read the body again after this.
	 */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		form.put("path", exchange.getHttpContext().getPath());
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
			int equals = pair.indexOf('=');
			// A pair with no '=' or with an empty name is skipped.
			if (equals > 0)
				form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		synchronized (requests) {
			requests.add(form);
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// The exact body length is sent, so the response is not chunked.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Document document(String xml) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getElementsByTagNameNS and for getNamespaceURI and
			// getLocalName to be set.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Wrapped in IOException so the handlers can throw it; the message carries the text
			// that did not parse.
			throw new IOException("Not XML: " + xml, e);
		}
	}

	/**
	 * Skips text and comment nodes. A parent with no element child fails the test.
	 */
	private static Element first(org.w3c.dom.Node parent) {
		for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				return (Element) child;
		throw new AssertionError("No element in " + parent);
	}
}
