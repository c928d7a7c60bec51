/*
 * Checks that a stored form login lets a text-mode crawl reach a page behind it. The test serves a
 * login form, a sign-in handler that sets a session cookie only for the exact expected body, and a
 * members page that answers only to that cookie. It fills the analysed form, stores it with
 * cookies on, then runs a child JVM. After disabling the forms, it expects the next run to find
 * nothing.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;

import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.ChildJvm;
import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Site;

public class FormLoginTest {

	/**
	 * The body length is sent before writing, and closing the stream ends the exchange.
	 */
	public static void reply(HttpExchange exchange, String page) throws java.io.IOException {
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Reads the newest result folder's page for the category, or its log when no page was written,
	 * so tests can search either.
	 */
	private static String lastResult(File home, String category) throws Exception {
		File[] dirs = ChildJvm.resultDirs(home);
		File result = new File(dirs[dirs.length - 1], category + ".html");
		return result.exists() ? Files.readString(result.toPath())
				: Files.readString(new File(dirs[dirs.length - 1], "page_scanner.log").toPath());
	}

	@Test
	public void textModeSubmitsTheStoredFormAndKeepsTheSessionCookie() throws Exception {
		try (Site site = new Site("/login.html", "<form action=\"/signin\" method=\"post\"><input name=user>"
				+ "<input type=password name=pass><input type=submit name=go value=Enter></form>")) {
			// Only the exact body user=alice&pass=secret&go=Enter gets the cookie and the link;
			// anything else is echoed back.
			site.server.createContext("/signin", exchange -> {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (body.equals("user=alice&pass=secret&go=Enter")) {
					exchange.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
					reply(exchange, "<a href=\"/secret.html\">members</a>");
				} else {
					reply(exchange, "wrong login: " + body);
				}
			});
			// A request without a Cookie header gives "null", which does not match, so the answer
			// is denied.
			site.server.createContext("/secret.html", exchange -> reply(exchange,
					String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).contains("session=42")
							? "the treasure" : "denied"));
			File home = Crawl.home("login");
			HTMLFormAnalyzer analyzer = new HTMLFormAnalyzer(new URL(site.url("/login.html")));
			analyzer.analyze();
			FormAttributesList forms = analyzer.forms();
			FormAttributes form = forms.get(0);
			// The form is marked for sending; fields 0 and 1 take the user and password, and field
			// 2, the submit button, is marked so go=Enter is posted.
			form.setSending(true);
			((InputType) form.inputs().get(0)).setValue("alice");
			((InputType) form.inputs().get(1)).setValue("secret");
			((InputType) form.inputs().get(2)).setSending(true);
			List<FormAttributesList> data = new ArrayList<>(List.of(forms));
			FormDataManager.getInstance().setFormData(data);
			FormDataManager.getInstance().store();
			// Cookies must be on for the session cookie to reach secret.html.
			AppSettingsHelper.getSettings().setUseCookie(true);
			AppSettingsHelper.store();
			Crawl.store(Crawl.category("members", site.url("/login.html"), 3, "treasure"));

			ChildJvm run = ChildJvm.run(home, "-t");
			assertEquals(run.output, 0, run.exitCode);
			assertTrue(lastResult(home, "members"), lastResult(home, "members").contains("the treasure"));

			// With the list disabled, a reload gives no form for the login URL, so the next run
			// cannot sign in.
			forms.setDisabled(true);
			FormDataManager.getInstance().store();
			FormDataManager.getInstance().load();
			assertEquals(null, FormDataManager.getInstance().getAttributes(new URL(site.url("/login.html"))));
			Thread.sleep(1100);
			ChildJvm off = ChildJvm.run(home, "-t");
			assertEquals(0, off.exitCode);
			assertTrue(lastResult(home, "members").contains("members has no result."));
		}
	}
}
