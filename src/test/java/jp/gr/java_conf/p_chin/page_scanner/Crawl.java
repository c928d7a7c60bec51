package jp.gr.java_conf.p_chin.page_scanner;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchManager;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchStateNotifyer;

/** Builds categories with the program's classes and crawls them through SearchManager, in this JVM. */
public final class Crawl {
	/**
	 * This is volatile because the search thread counts it down while the test thread replaces it
	 * and waits on it.
	 */
	private static volatile CountDownLatch done;

	/** A fresh home under target/, set up as Startup sets up the program's properties and settings. */
	public static File home(String name) throws Exception {
		File home = ChildJvm.newHome(name);
		// The properties are set before the loads so that resources and settings are read from the
		// new home.
		System.setProperty("user.home", home.getPath());
		System.setProperty("app.user.home", new File(home, ".page_scanner").getPath());
		System.setProperty("app.released", "2005001");
		ResourceSupplier.load();
		AppSettingsHelper.load();
		return home;
	}

	public static Category category(String name, String startUrl, int level, String... words) {
		Category category = new Category();
		category.setCategoryName(name);
		SearchInfo info = new SearchInfo();
		info.setPageName(name + " start");
		info.setStartURL(startUrl);
		info.setLevel(level);
		category.addSearchInfo(info);
		for (String w : words) {
			category.addSearchWord(word(w, false, false, false));
		}
		return category;
	}

	public static SearchWord word(String text, boolean distinctCase, boolean distinctByte, boolean regex) {
		SearchWord word = new SearchWord();
		word.setWord(text);
		word.setDistinctCase(distinctCase);
		word.setDistinctByte(distinctByte);
		word.setUseRegExp(regex);
		return word;
	}

	/** Writes category.xml as the program does when categories are saved. */
	public static void store(Category... categories) throws Exception {
		CategoryList list = CategoryList.getInstance();
		// Cleared first, so only the given categories are written.
		list.clear();
		for (Category c : categories) {
			list.add(c);
		}
		list.store();
	}

	public static Category run(Category category) throws Exception {
		awaitSearch(() -> {
			SearchManager.getInstance().reflesh();
			SearchManager.getInstance().start(category);
			return null;
		});
		return category;
	}

	/** Starts a search, here or from a window, and waits until SearchManager reports its end. */
	public static void awaitSearch(Callable<?> start) throws Exception {
		// The notifier is added once per JVM and always counts down the current latch.
		if (done == null) {
			SearchManager.getInstance().addNotifyer(new SearchStateNotifyer() {
				public void started(SearchInfo info) {}
				public void finished(SearchInfo info) {}
				public void canceled(SearchInfo info) {}
				public void finishedAll(Iterator it) { done.countDown(); }
			});
		}
		// A fresh latch is made before the start, so a search that ends at once is not missed.
		done = new CountDownLatch(1);
		start.call();
		// A search that runs past 60 seconds fails the test.
		assertTrue("search did not finish", done.await(60, TimeUnit.SECONDS));
	}

	/** Presses Start of the search results panel and waits for the search to end. */
	public static void searchFrom(Component results) throws Exception {
		// This waits until Start is enabled before pressing it.
		AbstractButton start = Gui.enabled(results, "Start");
		awaitSearch(() -> Gui.onEdt(() -> {
			start.doClick();
			return null;
		}));
		// Start is enabled again once the window has taken the end of the search.
		Gui.enabled(results, "Start");
		// The empty task returns only after the events queued before it have run.
		Gui.onEdt(() -> null);
	}
}
