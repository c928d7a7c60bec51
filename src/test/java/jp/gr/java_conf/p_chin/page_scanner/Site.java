/*
 * Serves a fixed set of pages from localhost with the JDK HTTP server, so crawl tests can point
 * categories at it and then check which paths were fetched. The constructor fills the page map,
 * installs one root handler and starts the server. url builds addresses from the bound port, and
 * close stops the server at once.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/** A small web site served on localhost with the JDK's HTTP server; it records each path asked for. */
public final class Site implements AutoCloseable {
	public final Map<String, String> pages = new HashMap<>();
	public final List<String> requested = Collections.synchronizedList(new ArrayList<>());
	/** Tests add contexts of their own for pages that answer requests. */
	public final HttpServer server;

	public Site(String... pathsAndPages) throws Exception {
		this(0, pathsAndPages);
	}

	public Site(int port, String... pathsAndPages) throws Exception {
		// Arguments come as path, page pairs, so their count must be even.
		for (int i = 0; i < pathsAndPages.length; i += 2) {
			pages.put(pathsAndPages[i], pathsAndPages[i + 1]);
		}
		// Port 0 lets the system choose a free port, which url reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requested.add(path);
			if (path.startsWith("/slow")) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
			String page = pages.get(path);
			byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					path.endsWith(".txt") ? "text/plain" : "text/html; charset=UTF-8");
			// A path with no page gets a 404 with the text "not found" as its body.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	public void close() {
		server.stop(0);
	}
}
