/*
 * Checks text mode end to end in child JVMs: crawling categories from local sites, writing a log
 * and one HTML page per category with hits into a new result folder per run, refusing bad options,
 * and converting an old category file. Categories are stored in this JVM through Crawl, then read
 * by each child run. Later runs read folders by index, so the runs must happen in order.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURL;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

public class TextModeTest {

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	@Test
	public void textModeCrawlsTheCategoriesAndWritesTheResultFiles() throws Exception {
		// The first site links index to a.html to b.html, and c.html stands alone. The second
		// listens on the fixed port 8090 and serves the notice that the -msg run is expected to
		// log.
		try (Site site = new Site(
				"/index.html", "<html><head><title>Fruit & Co</title></head><body><p>apple #1 here</p>"
						+ "<a href=\"a.html\">A</a></body></html>",
				"/a.html", "<html><head><title>A</title></head><body><p>banana and apple</p>"
						+ "<a href=\"b.html\">B</a></body></html>",
				"/b.html", "<html><body><p>banana deep</p></body></html>",
				"/c.html", "<html><body><p>nothing</p></body></html>");
				Site board = new Site(8090, "/page_scanner/message.txt", "Notice for users")) {
			File home = Crawl.home("text-mode");
			Category fruit = Crawl.category("fruit", site.url("/index.html"), 2, "apple", "banana");
			fruit.setLastIncluded(true);
			Crawl.store(fruit, Crawl.category("zero", site.url("/c.html"), 1, "zzz"));

			// -t names the category to run, -m 2 sets the max thread size and -msg asks for the
			// board notice in the log.
			ChildJvm first = ChildJvm.run(home, "-t", "fruit", "-m", "2", "-msg");
			assertEquals(first.output, 0, first.exitCode);
			// Each run adds one result folder, taken here as index 0, then 1 and 2 after the later
			// runs.
			File dir = ChildJvm.resultDirs(home)[0];
			String log = read(new File(dir, "page_scanner.log"));
			for (String line : new String[] { "Notice for users", "Search started.", "fruit start started.",
					"fruit start finished.", "Search finished." }) {
				assertTrue(line + " in " + log, log.contains(line));
			}
			// Only fruit was named after -t, so no page is written for zero.
			assertFalse(new File(dir, "zero.html").exists());
			String html = read(new File(dir, "fruit.html"));
			// The & in the page title must come out escaped as &amp;.
			assertTrue(html, html.contains("Fruit &amp; Co") && html.contains("apple #1 here"));
			assertTrue(html, html.contains("<A HREF=\"" + site.url("/a.html") + "\">"));
			// Words appear in the order the category lists them, apple before banana.
			assertTrue(html, html.indexOf("<FONT SIZE=4>apple</FONT>") < html.indexOf("<FONT SIZE=4>banana</FONT>"));
			assertFalse("level 3 is not crawled", site.requested.contains("/b.html"));

			// Waits just over a second so the next run starts at a later time and gets its own
			// folder.
			Thread.sleep(1100);
			ChildJvm again = ChildJvm.run(home, "-t", "fruit");
			assertEquals(0, again.exitCode);
			dir = ChildJvm.resultDirs(home)[1];
			// The same pages give nothing new, so the log says so and no fruit page is written.
			assertTrue(read(new File(dir, "page_scanner.log")).contains("fruit has no result."));
			assertFalse("hits of the last run are left out", new File(dir, "fruit.html").exists());

			Thread.sleep(1100);
			assertEquals(0, ChildJvm.run(home, "-t", "zero").exitCode);
			dir = ChildJvm.resultDirs(home)[2];
			assertTrue(read(new File(dir, "page_scanner.log")).contains("zero has no result."));
			// A category with no hits leaves only the log in its folder.
			assertEquals(1, dir.list().length);
		}
	}

	@Test
	public void badOptionsAndUnknownCategoriesAreRefused() throws Exception {
		File home = Crawl.home("options");
		Crawl.store(Crawl.category("fruit", "http://localhost:1/", 1, "apple"));
		// Each run pairs with the message at the same index, and every one must exit with code 1.
		String[][] runs = { { "-t", "-s" }, { "-t", "-m", "abc" }, { "-t", "-m" }, { "-t", "nope" } };
		String[] messages = { "-t and -s can not be used together.", "The max thread size is not valid.",
				"The max thread size is not valid.", "No such category: <nope>" };
		for (int i = 0; i < runs.length; i++) {
			ChildJvm run = ChildJvm.run(home, runs[i]);
			assertEquals(run.output, 1, run.exitCode);
			assertTrue(run.output, run.output.contains(messages[i]));
		}
	}

	@Test
	public void oldCategoryFileIsConvertedAtStartAndKeepsItsIgnoredAndPriorPages() throws Exception {
		File home = Crawl.home("old-format");
		File dir = new File(home, ".page_scanner");
		dir.mkdirs();
		Files.copy(new File("src/test/resources/old_category.xml").toPath(), new File(dir, "category.xml").toPath());

		ChildJvm run = ChildJvm.run(home, "-t");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("The category file was converted."));
		// After conversion the old file is kept under the name old_category.xml.
		assertTrue(new File(dir, "old_category.xml").exists());

		// Reads back, in this JVM, the category file the child converted, checking that ignored
		// and prior URLs survived.
		CategoryList.getInstance().load();
		SearchInfo info = CategoryList.getInstance().get(0).getSearchInfo(0);
		IgnoredURL ignored = info.getIgnoredList().getConst(0);
		assertEquals(".*c\\.html.*", ignored.getInput());
		assertTrue(ignored.isRegex());
		assertEquals("http://localhost:1/a.html", info.getPriorList().get(0).getInput());

		// A file whose version cannot be read is not converted, and it stays where it is.
		File unversioned = new File(Crawl.home("old-format-unversioned"), ".page_scanner");
		unversioned.mkdirs();
		// Swapping the version string for "?" leaves a version that cannot be read.
		Files.writeString(new File(unversioned, "category.xml").toPath(), read(new File("src/test/resources/old_category.xml"))
				.replace("<string>2004001</string>", "<string>?</string>"));
		ChildJvm failed = ChildJvm.run(unversioned.getParentFile(), "-t");
		assertTrue(failed.output, failed.output.contains("The file could not be converted."));
		assertTrue(new File(unversioned, "category.xml").exists());
	}
}
