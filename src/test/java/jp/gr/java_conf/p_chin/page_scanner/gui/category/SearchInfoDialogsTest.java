/*
 * Runs the program against a local Site with two pages and covers the simple-search start, the
 * ignored-pages dialog and the prior-pages dialog of a start URL. Startup.main is run on its own
 * thread with -s and the start URL, and it opens a Category dialog with the URL already filled in.
 * After OK, a search from the results panel must find one row. The detail dialog of the stored
 * fruit category then adds the crawled a.html as an ignored page, adds a prior page matched by the
 * plain text A after a refused regex, and sets the spinner to 3. All three changes must reach
 * category.xml.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import static jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryDialogTest.addWord;
import static jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryDialogTest.categoryFile;
import static jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryDialogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.SearchResultsPanel;

public class SearchInfoDialogsTest {

	@Test
	public void simpleSearchIgnoredAndPriorPages() throws Exception {
		// Site maps each path to its HTML: the index links to a.html, and both pages contain
		// apple.
		try (Site site = new Site("/index.html", "<p>apple</p><a href=\"a.html\">A</a>", "/a.html", "<p>apple</p>")) {
			File home = Crawl.home("search-info");
			Crawl.store(Crawl.category("fruit", site.url("/index.html"), 2, "apple"));
			// Runs on a new thread so that this test can go on and drive the dialog that main
			// opens.
			new Thread(() -> Startup.main(new String[] { "-s", site.url("/index.html") })).start();
			JDialog simple = Gui.dialog("Category");
			Gui.tab(simple, "Start URLs");
			// The second text field of the start-URL panel must already hold the URL given after
			// -s.
			assertEquals(site.url("/index.html"), Gui.all(Gui.find(simple, SearchInfoEditPanel.class), JTextField.class).get(1).getText());
			addWord(simple, "apple", false, "");
			Gui.click(Gui.button(simple, "OK"));
			MainFrame frame = Gui.window(MainFrame.class);
			SearchResultsPanel results = Gui.find(frame, SearchResultsPanel.class);
			Crawl.searchFrom(results);
			assertEquals(1, Gui.find(results, JTable.class).getRowCount());

			CategoryPanel panel = CategoryPanel.getInstance();
			// Selects row 1 and searches again before opening the detail dialog, so crawled pages
			// exist under the start page.
			Gui.selectCategory(1);
			Crawl.searchFrom(results);
			Gui.click(Gui.enabled(panel, "Detail"));
			JDialog detail = Gui.dialog("Category");
			Gui.tab(detail, "Start URLs");
			Gui.onEdt(() -> {
				Gui.find(Gui.find(detail, SearchInfoListPanel.class), JList.class).setSelectedIndex(0);
				return null;
			});

			Gui.click(Gui.button(detail, "Ignored..."));
			JDialog ignored = Gui.dialog("Ignored pages - fruit start");
			Gui.click(Gui.button(ignored, ">>"));
			JTree pages = Gui.find(ignored, JTree.class);
			Gui.onEdt(() -> {
				pages.expandRow(0);
				return null;
			});
			// After the start page's row is expanded, row 1 is the single page linked from it.
			Gui.waitFor("crawled page under the start page", () -> pages.getRowCount() == 2);
			IgnoredURLPanel urls = Gui.find(ignored, IgnoredURLPanel.class);
			// Adds the same page twice, but the list must still hold one entry, so a repeated page
			// is not listed again.
			for (int i = 0; i < 2; i++) {
				Gui.onEdt(() -> {
					pages.setSelectionRow(1);
					return null;
				});
				Gui.click(Gui.button(ignored, "<< Add to ignored"));
			}
			Gui.waitFor("ignored page listed once", () -> urls.urlList_.getModel().getSize() == 1);
			// An empty Gui.onEdt call before asserting again gives a late second add the chance to
			// show up, so it would be caught.
			Gui.onEdt(() -> null);
			assertEquals(1, urls.urlList_.getModel().getSize());
			// An invalid URL typed into the field must be refused with an error when Add is
			// pressed.
			type(urls.urlField_, "not a url");
			Gui.click(Gui.button(ignored, "Add"));
			assertTrue(Gui.answer("Error", "OK").startsWith("The URL is not valid."));
			Gui.click(Gui.button(ignored, "Close"));

			Gui.click(Gui.button(detail, "Prior..."));
			JDialog prior = Gui.dialog("Prior pages - fruit start");
			List<JTextField> fields = Gui.all(prior, JTextField.class);
			JCheckBox regex = Gui.find(prior, JCheckBox.class);
			Gui.onEdt(() -> {
				// Chooses the first radio button and enters "(" with the regex box ticked, which
				// is not a valid pattern, so Add / Change must report an error.
				Gui.all(prior, JRadioButton.class).get(0).doClick();
				fields.get(1).setText("(");
				regex.setSelected(true);
				return null;
			});
			Gui.click(Gui.enabled(prior, "Add / Change"));
			assertTrue(Gui.answer("Error", "OK").startsWith("The regular expression is not valid."));
			Gui.onEdt(() -> {
				// The same field with the plain text A and the regex box cleared is accepted and
				// listed once.
				fields.get(1).setText("A");
				regex.setSelected(false);
				return null;
			});
			Gui.click(Gui.enabled(prior, "Add / Change"));
			Gui.waitFor("prior page listed", () -> ((PriorPageDialog) prior).registeredList_.getModel().getSize() == 1);
			Gui.click(Gui.button(prior, "Close"));

			Gui.onEdt(() -> {
				// The spinner value 3 is stored into the selected start URL by Add / Change, and
				// only OK then saves the category.
				Gui.find(Gui.find(detail, SearchInfoEditPanel.class), JSpinner.class).setValue(3);
				return null;
			});
			Gui.click(Gui.enabled(detail, "Add / Change"));
			Gui.click(Gui.button(detail, "OK"));
			// The saved XML must hold the ignored page's URL, a PriorLink entry and the spinner
			// value 3.
			Gui.waitFor("ignored and prior pages saved", () -> categoryFile(home).contains(site.url("/a.html"))
					&& categoryFile(home).contains("PriorLink") && categoryFile(home).contains("<int>3</int>"));
		}
	}
}
