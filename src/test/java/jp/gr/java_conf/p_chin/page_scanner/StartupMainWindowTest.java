/*
 * Starts the application in this JVM on an empty home and checks the main window. It checks the
 * title, the first category row, that the board, log and title panels are showing, the results
 * table's first column header, and the three menus in order.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTable;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.gui.BoardPanel;
import jp.gr.java_conf.p_chin.page_scanner.gui.LogPanel;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.gui.TitlePanel;
import jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryPanel;

public class StartupMainWindowTest {

	@Test
	public void mainWindowOpensWithItsPanelsOnAFreshHome() throws Exception {
		Gui.newHome("main-window");
		Startup.main(new String[0]);

		MainFrame frame = Gui.window(MainFrame.class);
		assertEquals("Page Scanner", frame.getTitle());
		JList<?> categories = Gui.find(Gui.find(frame, CategoryPanel.class), JList.class);
		// Row 0 is present even though the new home holds no stored category.
		assertEquals("(Simple search)", categories.getModel().getElementAt(0).toString());
		// isShowing requires each panel to be in a visible window, not just added to one.
		for (Class<? extends Component> part : List.of(BoardPanel.class, LogPanel.class, TitlePanel.class)) {
			assertTrue(part.getSimpleName(), Gui.find(frame, part).isShowing());
		}
		assertEquals("Search word", Gui.find(frame, JTable.class).getColumnModel().getColumn(0).getHeaderValue());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals(3, bar.getMenuCount());
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Option", bar.getMenu(1).getText());
		assertEquals("Tool", bar.getMenu(2).getText());
	}
}
