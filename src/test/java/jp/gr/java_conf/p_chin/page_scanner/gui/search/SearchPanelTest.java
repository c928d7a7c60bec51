/*
 * Drives the search window end to end. A crawl category over a two-page local site is stored and
 * searched from the main frame. The results table is then sorted by header clicks, narrowed and
 * restored through its filter buttons, the welding menu and a right-click wildcard field, copied
 * to the clipboard, and opened through a configured browser command.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class SearchPanelTest {

	/** The values of a column as the table shows them. */
	static List<Object> column(JTable table, int column) throws Exception {
		// Values become strings so they compare with lists of literals. Row and column are view
		// indexes, so the list follows the current sort and filter.
		return Gui.onEdt(() -> {
			List<Object> values = new ArrayList<>();
			for (int row = 0; row < table.getRowCount(); row++) {
				values.add(String.valueOf(table.getValueAt(row, column)));
			}
			return values;
		});
	}

	static void select(JTable table, int row, int column) throws Exception {
		Gui.onEdt(() -> {
			// With both flags false, this replaces any earlier selection with this single cell,
			// which the filter and copy buttons then act on.
			table.changeSelection(row, column, false, false);
			return null;
		});
	}

	/** Starts the program on a category "fruit" over a small site and runs its search from the window. */
	static JTable searched(Site site, File home) throws Exception {
		// The category starts at the index page with the words apple and banana. It is stored
		// before Startup.main runs.
		Crawl.store(Crawl.category("fruit", site.url("/index.html"), 2, "apple", "banana"));
		Startup.main(new String[0]);
		MainFrame frame = Gui.window(MainFrame.class);
		Gui.selectCategory(1);
		SearchResultsPanel results = Gui.find(frame, SearchResultsPanel.class);
		JTable table = Gui.find(results, JTable.class);
		Crawl.searchFrom(results);
		return table;
	}

	static Site fruitSite() throws Exception {
		// The pages give four hits: apple once on the index page, and apple twice plus banana once
		// on the linked a.html.
		return new Site("/index.html", "<html><head><title>Home</title></head><body><p>apple pie</p>"
				+ "<a href=\"a.html\">A</a></body></html>",
				"/a.html", "<html><head><title>A</title></head><body><p>apple pie</p><p>banana</p>"
						+ "<p>apple tart</p></body></html>");
	}

	@Test
	public void searchListsTheHitsAndTheTableFiltersSortsAndCopiesThem() throws Exception {
		try (Site site = fruitSite()) {
			File home = Crawl.home("search");
			File browsed = new File(home, "browsed.txt");
			// The script writes its first argument to browsed.txt, so the Browse step can be
			// checked by reading that file.
			File script = Gui.browserScript(home, "echo \"$1\" > " + browsed);
			AppSettingsHelper.getSettings().setBrowserCmd(script.getPath());
			AppSettingsHelper.store();
			JTable table = searched(site, home);
			SearchResultsPanel results = Gui.find(Gui.window(MainFrame.class), SearchResultsPanel.class);
			assertEquals(4, table.getRowCount());

			JTableHeader header = table.getTableHeader();
			Rectangle first = header.getHeaderRect(0);
			// The first click sorts the word column ascending, and the second click reverses it.
			Gui.clickAt(header, first.x + 10, first.height / 2, MouseEvent.BUTTON1);
			assertEquals(List.of("apple", "apple", "apple", "banana"), column(table, 0));
			Gui.clickAt(header, first.x + 10, first.height / 2, MouseEvent.BUTTON1);
			assertEquals(List.of("banana", "apple", "apple", "apple"), column(table, 0));

			// After the descending sort, view row 0 is banana, so filtering by it leaves one row.
			select(table, 0, 0);
			Gui.click(Gui.enabled(results, "Filter by the selected cell"));
			Gui.waitFor("filtered", () -> table.getRowCount() == 1);
			Gui.click(Gui.enabled(results, "Unfilter"));
			Gui.waitFor("unfiltered", () -> table.getRowCount() == 4);

			Gui.clickAt(Gui.enabled(results, "Special filter"), 5, 5, MouseEvent.BUTTON1);
			Gui.click(Gui.button(null, "Weld word and URL"));
			// Welding word and URL merges the two apple hits on a.html, leaving 3 rows.
			Gui.waitFor("word and URL welded", () -> table.getRowCount() == 3);
			Gui.click(Gui.enabled(results, "Unfilter"));
			Gui.clickAt(Gui.enabled(results, "Special filter"), 5, 5, MouseEvent.BUTTON1);
			Gui.click(Gui.button(null, "Weld word, page and extract"));
			Gui.waitFor("word, page and extract welded", () -> table.getRowCount() == 3);
			assertTrue(column(table, 6).toString(), column(table, 6).contains("apple tart"));
			Gui.click(Gui.enabled(results, "Unfilter"));
			Gui.waitFor("unfiltered", () -> table.getRowCount() == 4);

			Rectangle cell = table.getCellRect(1, 0, true);
			// A right-click on a word cell should show a text field in the frame's layered pane.
			// The first showing, enabled one is used as the wildcard input.
			Gui.clickAt(table, cell.x + 5, cell.y + cell.height / 2, MouseEvent.BUTTON3);
			JTextField wildcard = Gui.waitFor("filter field", () -> {
				for (JTextField f : Gui.all(Gui.window(MainFrame.class).getLayeredPane(), JTextField.class)) {
					if (f.isShowing() && f.isEnabled()) return f;
				}
				return null;
			});
			Gui.onEdt(() -> {
				wildcard.setText("ban*");
				// postActionEvent fires the field's action listeners as Enter would. The pattern
				// ban* matches only the banana hit.
				wildcard.postActionEvent();
				return null;
			});
			Gui.waitFor("wildcard filtered", () -> table.getRowCount() == 1);
			Gui.click(Gui.enabled(results, "Unfilter"));
			Gui.waitFor("unfiltered", () -> table.getRowCount() == 4);

			select(table, 3, 2);
			Gui.click(Gui.enabled(results, "Copy the cell"));
			Gui.waitFor("copied cell", () -> String.valueOf(table.getValueAt(3, 2)).equals(Gui.clipboard()));
			// This value is read from the model, not the view. The table's transfer handler must
			// copy exactly this value, and Browse must pass it to the script.
			String url = String.valueOf(table.getModel().getValueAt(3, 5));
			Gui.onEdt(() -> {
				table.getTransferHandler().exportToClipboard(table,
						Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
				return null;
			});
			assertEquals(url, Gui.clipboard());
			Gui.click(Gui.enabled(results, "Browse"));
			Gui.waitFor("browser command run", () -> browsed.exists() && Files.readString(browsed.toPath()).trim().equals(url));
		}
	}
}
