/*
 * Checks cookie handling in two ways. CookieValueContainer is fed Set-Cookie strings and asked
 * what it returns for given URLs. Separately, a form registered with FormDataManager is sent by
 * ParserForForm to a local server, whose cookie must end up in the container given to the parser.
 */
package jp.gr.java_conf.p_chin.page_scanner.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributesList;
import jp.gr.java_conf.p_chin.page_scanner.form.FormDataManager;
import jp.gr.java_conf.p_chin.page_scanner.form.FormLoginTest;
import jp.gr.java_conf.p_chin.page_scanner.form.HTMLFormAnalyzer;
import jp.gr.java_conf.p_chin.page_scanner.parser.ParserForForm;

public class CookiesTest {

	private static CookieValueContainer received(String host, String... setCookies) throws Exception {
		CookieValueContainer cookies = new CookieValueContainer();
		for (String set : setCookies) {
			cookies.add(new CookieValue(new URL("http://" + host + "/a/"), set));
		}
		return cookies;
	}

	@Test
	public void cookiesGoToTheirOwnDomainAndPathWithTheLatestValue() throws Exception {
		// Cookies whose Domain covers only a suffix such as .uk or .co.uk must not reach another
		// host. In the .com.au case, only the .example.com.au cookie is returned.
		CookieValueContainer cookies = received("www.example.co.uk", "tld=1; Domain=.uk", "suffix=1; Domain=.co.uk");
		assertNull(cookies.getCookie(new URL("http://other.co.uk/")));
		cookies = received("shop.example.com.au", "suffix=1; Domain=.com.au", "site=1; Domain=.example.com.au");
		assertEquals("site=1; ", cookies.getCookie(new URL("http://www.example.com.au/")));

		// Path /a matches /a/x but not /b/a/, and a URL with no path still gets the root cookie.
		// Matches come out in insertion order, each as "name=value; ".
		cookies = received("localhost", "root=1; Path=/", "deep=1; Path=/a");
		assertEquals("root=1; ", cookies.getCookie(new URL("http://localhost")));
		assertEquals("root=1; ", cookies.getCookie(new URL("http://localhost/b/a/")));
		assertEquals("root=1; deep=1; ", cookies.getCookie(new URL("http://localhost/a/x")));

		// A later cookie with the same name and path replaces the earlier value.
		cookies = received("localhost", "session=1; Path=/", "session=2; Path=/");
		assertEquals("session=2; ", cookies.getCookie(new URL("http://localhost/")));
	}

	@Test
	public void aNamedFormIsPostedToItsRelativeActionAndItsCookiesKept() throws Exception {
		Crawl.home("form-cookies");
		// The form has no action when analysed and marked for sending. The page is then swapped
		// for a same-named form whose relative action resolves to /m/signin.
		try (Site site = new Site("/m/login.html", "<form name=login method=post><input name=user value=alice></form>")) {
			site.server.createContext("/m/signin", exchange -> {
				exchange.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
				FormLoginTest.reply(exchange, "welcome");
			});
			URL page = new URL(site.url("/m/login.html"));
			HTMLFormAnalyzer analyzer = new HTMLFormAnalyzer(page);
			analyzer.analyze();
			FormAttributesList forms = analyzer.forms();
			forms.get(0).setSending(true);
			FormDataManager.getInstance().setFormData(List.of(forms));

			site.pages.put("/m/login.html", "<form name=login action=signin method=post>"
					+ "<input type=hidden name=\"t k\" value=\"a b\"></form>");
			CookieValueContainer cookies = new CookieValueContainer();
			// The parser reads the swapped page. The session cookie set by /m/signin must then be
			// returned for /m/.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(page.openStream()))) {
				new ParserForForm(page, page, cookies).parse(reader);
			}
			assertEquals("session=42; ", cookies.getCookie(new URL(site.url("/m/"))));
		}
	}
}
