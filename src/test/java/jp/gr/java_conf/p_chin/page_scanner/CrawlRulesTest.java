/*
 * Crawls pages from a local test site with the program's own search classes and checks which pages
 * are fetched and which words are found. Each test builds a category with Crawl, runs it through
 * SearchManager in this JVM, and inspects the paths the site received or the extracts the category
 * collected. All tests share one home folder prepared in setUp.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;

import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParseException;
import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParser;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURL;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorLink;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;
import jp.gr.java_conf.p_chin.page_scanner.output.FileCreator;
import jp.gr.java_conf.p_chin.page_scanner.output.creator.TabDeliminatedCreator;

public class CrawlRulesTest {
	private static File home;

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once before any test, so all of them share the properties and settings loaded for
		// this home.
		home = Crawl.home("crawl-rules");
	}

	/** The paths a crawl of /dir/index.html asks for, with the search info set up by the caller. */
	private static Set<String> crawled(Site site, int level, Consumer<SearchInfo> setUp) throws Exception {
		// Cleared first so the returned set holds only the paths asked for by this one crawl.
		site.requested.clear();
		Category category = Crawl.category("scope", site.url("/dir/index.html"), level);
		// The caller changes the start page's search info before the crawl, which is how each case
		// narrows or widens the crawl.
		setUp.accept(category.getSearchInfo(0));
		Crawl.run(category);
		return new TreeSet<>(site.requested);
	}

	private static IgnoredURL ignored(String input, boolean regex) {
		IgnoredURL url = new IgnoredURL();
		url.setInput(input);
		url.setRegex(regex);
		return url;
	}

	@Test
	public void levelHostDirectoryIgnoredAndPriorPagesBoundTheCrawl() throws Exception {
		try (Site site = new Site("/dir/index.html", "", "/dir/a.html", "", "/dir/b.html", "", "/top.html", "",
				"/dir/c.html", "")) {
			site.pages.put("/dir/index.html", "<a href=\"a.html\">Alpha</a><a href=\"b.html\">Beta</a>"
					+ "<a href=\"/top.html\">Top</a><a href=\"" + site.url("/dir/c.html").replace("localhost", "127.0.0.1")
					+ "\">Other host</a>");
			String index = "/dir/index.html";
			// Level 1 fetches only the start page.
			assertEquals(Set.of(index), crawled(site, 1, info -> {}));
			// Level 2 follows the links but leaves out the page on the other host.
			assertEquals(Set.of(index, "/dir/a.html", "/dir/b.html", "/top.html"), crawled(site, 2, info -> {}));
			assertEquals(Set.of(index, "/dir/a.html", "/dir/b.html", "/top.html", "/dir/c.html"),
					crawled(site, 2, info -> info.setInsideHost(false)));
			// Keeping under the start folder drops /top.html.
			assertEquals(Set.of(index, "/dir/a.html", "/dir/b.html"), crawled(site, 2, info -> info.setUnderDir(true)));
			// One entry ignores by regex and the other by exact URL, removing b.html and a.html.
			assertEquals(Set.of(index, "/top.html"), crawled(site, 2, info -> {
				info.getIgnoredList().addConstant(ignored(".*/b\\.html", true));
				info.getIgnoredList().addConstant(ignored(site.url("/dir/a.html"), false));
			}));
			// An ignored entry whose regex does not compile ignores nothing.
			assertEquals(Set.of(index, "/dir/a.html", "/dir/b.html", "/top.html"),
					crawled(site, 2, info -> info.getIgnoredList().addConstant(ignored("[", true))));
			// A prior link naming Alpha limits the followed links to the one with that text.
			assertEquals(Set.of(index, "/dir/a.html"), crawled(site, 2, info -> {
				PriorLink prior = new PriorLink();
				prior.setInput("Alpha");
				info.getPriorList().addPrior(prior);
			}));
		}
	}

	private static SearchWord word(String text, boolean distinctCase, boolean distinctByte, boolean regex,
			String comment) {
		SearchWord word = Crawl.word(text, distinctCase, distinctByte, regex);
		word.setComment(comment);
		return word;
	}

	@Test
	public void wordsMatchByCaseWidthRegexAndGroup() throws Exception {
		// The page holds a word in escaped characters, a phone-like number and the word pie, so
		// each word below tests one matching flag against it.
		try (Site site = new Site("/index.html",
				"<html><head><title>Words</title></head><body><p>\uff21\uff50\uff50\uff4c\uff45 pie, call 555-1234</p></body></html>")) {
			Category category = Crawl.category("words", site.url("/index.html"), 1);
			category.addSearchWord(word("apple", false, false, false, "any case, any width"));
			category.addSearchWord(word("apple", true, false, false, "case kept"));
			category.addSearchWord(word("Apple", true, false, false, "case kept, any width"));
			category.addSearchWord(word("Apple", false, true, false, "width kept"));
			category.addSearchWord(word("\\d{3}-\\d{4}", false, false, true, "regex"));
			category.addSearchWord(word("^call", false, false, true, "regex not at start"));
			SearchWordGroup group = new SearchWordGroup();
			group.setGroupName("desserts");
			group.add(word("PIE", false, false, false, "in a group"));
			SearchWordGroupManager.getInstance().getRoot().add(group);
			SearchWordGroupProxy proxy = new SearchWordGroupProxy();
			proxy.setGroupName("desserts");
			category.addSearchWord(proxy);

			Crawl.run(category);
			List<String> hits = new ArrayList<>();
			for (Iterator<?> it = category.extracts().iterator(); it.hasNext();) {
				ExtractInfo hit = (ExtractInfo) it.next();
				hits.add(hit.getComment() + (hit.getGroupName() == null ? "" : " @" + hit.getGroupName()));
			}
			// Only these four hit: the case-sensitive lowercase word, the width-sensitive word and
			// the anchored regex find nothing, and the group hit carries the group name followed
			// by " / ".
			assertEquals(List.of("any case, any width", "case kept, any width", "regex", "in a group @desserts / "),
					hits);

			File dir = new File(home, "tab");
			dir.mkdirs();
			// Writes the category's hits as tab-separated lines into words.txt in a fresh folder
			// of the home.
			new FileCreator(dir, new TabDeliminatedCreator()).create(category, false, false);
			List<String> lines = Files.readAllLines(new File(dir, "words.txt").toPath());
			assertEquals("Search word\tGroup\tTitle\tLevel\tPage name\tURL\tExtract\tComment\t", lines.get(0));
			// The third line is the group hit, holding the word, group name, page title, level,
			// page name and URL, then ending in its comment.
			assertTrue(lines.get(2), lines.get(2).startsWith("PIE\tdesserts / \tWords\t1\twords start\t"
					+ site.url("/index.html") + "\t"));
			assertTrue(lines.get(2), lines.get(2).endsWith("\tin a group"));
			assertEquals(6, lines.size());

			// A word changed after a search is matched as it is now, not as it was.
			SearchWord changed = Crawl.word("PIE", false, false, true);
			Category again = Crawl.category("changed", site.url("/index.html"), 1);
			again.addSearchWord(changed);
			// A case-insensitive regex PIE finds pie, making one extract.
			assertEquals(1, Crawl.run(again).extracts().size());
			changed.setDistinctCase(true);
			// Extracts are cleared so the next count shows only that run's hits.
			again.extracts().clear();
			// Once case is distinguished, PIE no longer matches pie.
			assertEquals(0, Crawl.run(again).extracts().size());
			changed.setWord("pie");
			// Changing the word to pie matches again, showing the word is read as it is at search
			// time.
			assertEquals(1, Crawl.run(again).extracts().size());
		}
	}

	@Test
	public void aPageThatTimesOutDoesNotFailThePageScannedAfterIt() throws Exception {
		// A listening socket with a backlog of 1 stands in for a server that never answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Site site = new Site("/index.html", "", "/slow-next.html", "<p>apple</p>")) {
			// Takes the request and answers nothing until the scanner has given up on it, then goes away.
			new Thread(() -> {
				try (Socket request = silent.accept()) {
					// Holds the accepted request open for 31 seconds with no reply, then closes
					// the listening socket.
					Thread.sleep(31000);
					silent.close();
				} catch (Exception e) {
				}
			}).start();
			site.pages.put("/index.html", "<a href=\"http://localhost:" + silent.getLocalPort()
					+ "/silent.html\">silent</a><a href=\"slow-next.html\">next</a>");
			// Level 2 follows both links; the page after the silent one is still fetched and its
			// apple is the single extract.
			assertEquals(1, Crawl.run(Crawl.category("timeout", site.url("/index.html"), 2, "apple")).extracts().size());
		}
	}

	@Test
	public void pZippedUrlsExpandIntoPagesWithinTheLimit() throws Exception {
		try (Site site = new Site("/p08.html", "x", "/p10.html", "x")) {
			// A fresh home's default settings let the parser's own limit of 50 URLs through.
			Crawl.run(Crawl.category("zipped", site.url("/p{num:8,12,2,2}.html"), 1));
			assertEquals(Set.of("/p08.html", "/p10.html", "/p12.html"), new TreeSet<>(site.requested));

			site.requested.clear();
			AppSettingsHelper.getSettings().setPZippedLimit(2);
			// With the limit at 2 the three URLs exceed it, so nothing is fetched.
			Crawl.run(Crawl.category("zipped", site.url("/p{num:8,12,2,2}.html"), 1));
			assertEquals(List.of(), site.requested);
		}
		pZippedURLParser parser = new pZippedURLParser("http://h/{str:a|b}/{num:1,2}", 10);
		parser.parse();
		List<Object> urls = new ArrayList<>();
		parser.iterator().forEachRemaining(urls::add);
		// Placeholders expand as a cross product with the first one varying slowest: a with 1 and
		// 2, then b with 1 and 2.
		assertEquals(List.of("http://h/a/1", "http://h/a/2", "http://h/b/1", "http://h/b/2"), urls);
		// An unclosed brace, an unknown placeholder kind and a number range with one value must
		// each fail with pZippedURLParseException.
		for (String bad : new String[] { "http://h/{num:1,2", "http://h/{foo:1}", "http://h/{num:1}" }) {
			try {
				new pZippedURLParser(bad, 10).parse();
				fail(bad);
			} catch (pZippedURLParseException expected) {
			}
		}
	}
}
