/*
 * Covers what a finished search leaves behind: output files, the Page info dialog, column
 * settings, stored last results and stopping a running search. SearchPanelTest.searched runs a
 * search over the fruit site and returns the results table, which the later steps reuse. Output
 * files go into an out folder, and the settings files are checked under the home's .page_scanner
 * folder.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class SearchOutputTest {

	/**
	 * Picks the output format by its index in the dialog's list, then saves through the file
	 * chooser. overwrite is the answer passed to Gui.chooseFile, with null when no overwrite
	 * prompt is expected.
	 */
	private static void output(SearchResultsPanel results, int creator, File file, String overwrite) throws Exception {
		Gui.click(Gui.enabled(results, "Output the results"));
		JDialog dialog = Gui.dialog("Output the results");
		Gui.onEdt(() -> {
			Gui.find(dialog, JList.class).setSelectedIndex(creator);
			return null;
		});
		Gui.click(Gui.button(dialog, "OK"));
		Gui.chooseFile("Save", file, overwrite);
	}

	@Test
	public void resultsAreWrittenOutAndPagesColumnsAndLastResultsKept() throws Exception {
		try (Site site = SearchPanelTest.fruitSite()) {
			File home = Crawl.home("output");
			JTable table = SearchPanelTest.searched(site, home);
			SearchResultsPanel results = Gui.find(Gui.window(MainFrame.class), SearchResultsPanel.class);
			File dir = new File(home, "out");
			dir.mkdirs();

			// Index 1 writes a tab-delimited hits.txt of six lines, and index 0 writes hits.html;
			// the extension comes from the chosen format.
			output(results, 1, new File(dir, "hits"), null);
			File text = new File(dir, "hits.txt");
			Gui.waitFor("tab-delimited file", () -> Files.readAllLines(text.toPath()).size() == 6);
			output(results, 0, new File(dir, "hits"), null);
			File html = new File(dir, "hits.html");
			Gui.waitFor("HTML file", () -> Files.readString(html.toPath()).contains("apple tart"));
			// The text file is replaced with old so that the overwrite, answered Yes, can be seen
			// by the header line starting with "Search word" and a tab.
			Files.writeString(text.toPath(), "old");
			output(results, 1, new File(dir, "hits.txt"), "Yes");
			Gui.waitFor("overwritten file", () -> Files.readString(text.toPath()).startsWith("Search word\t"));

			Gui.click(Gui.enabled(results, "Page info"));
			JDialog info = Gui.dialog("Page info");
			JTree tree = Gui.find(info, JTree.class);
			assertEquals("fruit start", tree.getPathForRow(0).getLastPathComponent().toString());
			// Expands the root, selects the first page under it, and copies it to the system
			// clipboard through the tree's TransferHandler. Both the clipboard and the second text
			// field must then show a.html's URL.
			Gui.onEdt(() -> {
				tree.expandRow(0);
				tree.setSelectionRow(1);
				tree.getTransferHandler().exportToClipboard(tree, Toolkit.getDefaultToolkit().getSystemClipboard(),
						TransferHandler.COPY);
				return null;
			});
			assertEquals(site.url("/a.html"), Gui.clipboard());
			assertEquals(site.url("/a.html"), Gui.all(info, JTextField.class).get(1).getText());
			Gui.click(Gui.button(info, "Close"));

			// Column 3 is the Level column. A right click 5 pixels into its header opens the
			// popup, where Level hides the column and leaves 7, and a second popup's Save writes
			// column/fruit.ser.
			Rectangle level = table.getTableHeader().getHeaderRect(3);
			Gui.clickAt(table.getTableHeader(), level.x + 5, level.height / 2, MouseEvent.BUTTON3);
			Gui.click(Gui.button(null, "Level"));
			Gui.waitFor("Level column hidden", () -> table.getColumnCount() == 7);
			Gui.clickAt(table.getTableHeader(), level.x + 5, level.height / 2, MouseEvent.BUTTON3);
			Gui.click(Gui.button(null, "Save"));
			File columns = new File(home, ".page_scanner/column/fruit.ser");
			Gui.waitFor("column settings saved", columns::exists);

			// With setLastIncluded(true) on the category at index 1, both following searches show
			// no rows, while last/fruit.ser holds the four earlier hits.
			CategoryList.getInstance().get(1).setLastIncluded(true);
			Crawl.searchFrom(results);
			assertEquals(0, table.getRowCount());
			Crawl.searchFrom(results);
			assertEquals(0, table.getRowCount());
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					new File(home, ".page_scanner/last/fruit.ser")))) {
				assertEquals("hits kept for the next search", 4, ((List<?>) in.readObject()).size());
			}

			// Changes the index to link only to slow.html, starts a search, and presses Stop once
			// that page has been requested. The test ends by looking up Start again with
			// Gui.enabled.
			site.pages.put("/index.html", "<a href=\"slow.html\">slow</a>");
			Gui.click(Gui.enabled(results, "Start"));
			Gui.waitFor("slow page asked for", () -> site.requested.contains("/slow.html"));
			Gui.click(Gui.enabled(results, "Stop"));
			Gui.enabled(results, "Start");
		}
	}
}
