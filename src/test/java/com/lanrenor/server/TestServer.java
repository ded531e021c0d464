package com.lanrenor.server;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application started once per test JVM in an embedded Jetty on a free
 * loopback port, on a copy of the server home built in target/home whose
 * administration and debugger ports are free ones. The server keeps static
 * state, so every test shares this one instance.
 */
public final class TestServer {

	/**
	 * Only one per JVM; a later get ignores its change argument, since the server has already
	 * started.
	 */
	private static TestServer instance;

	private final Path home;
	private final int adminPort;
	private final int port;

	private TestServer(HomeChange change) throws Exception {
		home = Files.createTempDirectory("lanrenor-home");
		// The tests work on a temporary copy, so they never write to the build's target/home.
		copy(Paths.get("target", "home"), home);
		// The port is found by binding port 0 and closing the socket; it is then written into the
		// copied config.
		adminPort = freePort();
		Path config = home.resolve("conf/global_config.xml");
		String xml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// Only plain digit values are replaced; a port written any other way stays as it is.
		xml = xml.replaceAll("<administration_port>\\d+</administration_port>",
				"<administration_port>" + adminPort + "</administration_port>");
		xml = xml.replaceAll("<debugger_port>\\d+</debugger_port>", "<debugger_port>" + freePort() + "</debugger_port>");
		Files.write(config, xml.getBytes(StandardCharsets.UTF_8));
		if (change != null)
			change.apply(home);
		// Set before Jetty starts; it also stops StubGatewayAdapter from initialising
		// DirectoryStructure itself.
		System.setProperty("Lanrenor.Home", home.toString());

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Loopback only; without a port set, the connector takes a free one, which is read back
		// after start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/CVP");
		// Parent loader first, so the web application shares its classes and their static state
		// with the test code.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// Checked here, so a web application that failed to deploy stops the test at once, before
		// any request is made.
		if (webapp.getUnavailableException() != null)
			throw new IllegalStateException("The web application did not start", webapp.getUnavailableException());
		port = connector.getLocalPort();
	}

	/**
	 * @return the server, started on the first call
	 */
	public static synchronized TestServer get() throws Exception {
		return get(null);
	}

	/**
	 * @param change what to change in the copy of the server home before the server
	 *        starts on it, if this call starts it (for example, add an application)
	 * @return the server, started on the first call
	 */
	public static synchronized TestServer get(HomeChange change) throws Exception {
		if (instance == null)
			instance = new TestServer(change);
		return instance;
	}

	/**
	 * A change of the copy of the server home made before the server starts.
	 */
	public interface HomeChange {
		void apply(Path home) throws Exception;
	}

	public File getHome() {
		return home.toFile();
	}

	public int getAdminPort() {
		return adminPort;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + "/CVP" + path;
	}

	/**
	 * @return a new voice browser, with cookies of its own
	 */
	public Client newClient() {
		return new Client();
	}

	/**
	 * A voice browser: it keeps the cookies of its call.
	 */
	public final class Client {
		/**
		 * A cookie store per client, so its requests stay in one call and two clients are two
		 * separate calls.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		private int status;

		/**
		 * Requests a path of the web application, posting the name/value pairs given.
		 *
		 * @return the body of the answer
		 */
		public String post(String path, String... nameValues) throws IOException, InterruptedException {
			StringBuilder form = new StringBuilder();
			// Pairs are read two at a time; a last name given without a value is ignored.
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpRequest request = HttpRequest.newBuilder(URI.create(url(path)))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
			HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
			status = response.statusCode();
			return response.body();
		}

		public int getStatus() {
			return status;
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Copies a folder and its content, for example an application of the server home.
	 */
	public static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
