/*
 * Checks that two categories referring to the same word group by name still work after the group
 * is renamed in the UI and the program is started again. The setup stores a group Fruits holding
 * apple and banana, and categories Alpha and Beta that each hold a SearchWordGroupProxy named
 * Fruits; Beta also holds kiwi. The group is renamed to Berries in the Word groups dialog, and
 * saving a category must then write the new name into category.xml. A child JVM run with -t then
 * writes result pages, which must show the words found through the renamed group, and no
 * old_category.xml may be left behind.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTree;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.ChildJvm;
import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class SharedGroupRestartTest {

	@Test
	public void categoriesSharingARenamedGroupAreLoadedAtTheNextStart() throws Exception {
		// Page a.html contains apple, and b.html contains kiwi and banana but no apple.
		try (Site site = new Site("/a.html", "<html><body><p>apple pie</p></body></html>",
				"/b.html", "<html><body><p>kiwi and banana</p></body></html>")) {
			File home = Crawl.home("shared-group");
			SearchWordGroup fruits = new SearchWordGroup();
			fruits.setGroupName("Fruits");
			fruits.add(Crawl.word("apple", false, true, false));
			fruits.add(Crawl.word("banana", false, true, false));
			// The group is stored first, because the categories only refer to it by name through
			// their proxies.
			SearchWordGroupManager.getInstance().getRoot().add(fruits);
			SearchWordGroupManager.getInstance().store();
			Category alpha = Crawl.category("Alpha", site.url("/a.html"), 1);
			Category beta = Crawl.category("Beta", site.url("/b.html"), 1);
			beta.addSearchWord(Crawl.word("kiwi", false, true, false));
			// Each category gets its own proxy object, and both proxies carry the same group name.
			for (Category c : new Category[] { alpha, beta }) {
				SearchWordGroupProxy proxy = new SearchWordGroupProxy();
				proxy.setGroupName("Fruits");
				c.addSearchWord(proxy);
			}
			Crawl.store(alpha, beta);

			Startup.main(new String[0]);
			Gui.window(MainFrame.class);
			Gui.click(Gui.button(CategoryPanel.getInstance(), "Word group settings"));
			JDialog dialog = Gui.dialog("Word groups");
			JTree tree = Gui.find(dialog, SearchWordTreePanel.class).tree_;
			Gui.onEdt(() -> {
				// Row 1 is the Fruits group directly under the root, and editing starts on it so
				// that rename can find the cell editor.
				tree.setSelectionRow(1);
				tree.startEditingAtPath(tree.getSelectionPath());
				return null;
			});
			WordGroupDialogTest.rename(tree, "Berries");
			Gui.click(Gui.button(dialog, "OK"));
			Gui.selectCategory(1);
			Gui.click(Gui.button(CategoryPanel.getInstance(), "Detail"));
			// Opening a category's detail and pressing OK saves category.xml, which must then
			// carry the new group name.
			Gui.click(Gui.button(Gui.dialog("Category"), "OK"));
			Gui.waitFor("category.xml with the renamed group", () -> CategoryDialogTest.categoryFile(home)
					.contains("<string>Berries</string>"));
			// Pauses for half a second before the child JVM reads the same home directory.
			Thread.sleep(500);

			ChildJvm run = ChildJvm.run(home, "-t");
			assertEquals(run.output, 0, run.exitCode);
			File dir = ChildJvm.resultDirs(home)[0];
			assertTrue(Files.readString(new File(dir, "Alpha.html").toPath()).contains("apple pie"));
			String html = Files.readString(new File(dir, "Beta.html").toPath());
			// Beta's page must mark both kiwi, its own word, and banana, which reaches it only
			// through the renamed group.
			assertTrue(html, html.contains("<FONT SIZE=4>kiwi</FONT>") && html.contains("<FONT SIZE=4>banana</FONT>"));
			assertFalse(new File(home, ".page_scanner/old_category.xml").exists());
		}
	}
}
