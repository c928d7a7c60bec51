/*
 * Covers the Word groups dialog: adding, renaming, copying, cutting, pasting, deleting, exporting
 * and importing groups, and the files saved afterwards. The setup stores a group desserts with the
 * word pie and a category fruit holding a proxy for desserts. The tree is read through groups and
 * changed through select, rename and key-bound actions. Each step waits for the group names at the
 * top level to change. On OK, group.xml must hold the imported copy, and category.xml must follow
 * the rename of the group its proxy points to.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class WordGroupDialogTest {

	/**
	 * Collects the labels of rows whose path has two parts, that is the children of the root row.
	 * Row 0 is skipped, and the words of an expanded group sit deeper, so they are left out. The
	 * list is built inside Gui.onEdt and returned through it.
	 */
	private static List<String> groups(JTree tree) throws Exception {
		return Gui.onEdt(() -> {
			List<String> names = new ArrayList<>();
			for (int row = 1; row < tree.getRowCount(); row++) {
				if (tree.getPathForRow(row).getPathCount() == 2) {
					names.add(tree.getPathForRow(row).getLastPathComponent().toString());
				}
			}
			return names;
		});
	}

	/**
	 * Selects each row whose label equals name, and since setSelectionRow replaces the selection,
	 * the last match wins. A name that matches no row leaves the selection unchanged.
	 */
	private static void select(JTree tree, String name) throws Exception {
		Gui.onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(name)) {
					tree.setSelectionRow(row);
				}
			}
			return null;
		});
	}

	/** Types a name into the tree's cell editor and commits it, as Enter does. */
	static void rename(JTree tree, String name) throws Exception {
		// Waits until the tree is editing and its text-field editor can be found; null keeps the
		// wait going.
		JTextField editor = Gui.waitFor("cell editor", () -> tree.isEditing() ? Gui.find(tree, JTextField.class) : null);
		Gui.onEdt(() -> {
			editor.setText(name);
			return null;
		});
		// The commit is queued with invokeLater instead of being run and awaited, so the test
		// thread is not held if committing opens a modal error dialog. The Gui.answer after rename
		// then handles that dialog.
		SwingUtilities.invokeLater(editor::postActionEvent);
	}

	@Test
	public void groupsAreInsertedRenamedCopiedCutPastedDeletedExportedAndImported() throws Exception {
		File home = Crawl.home("groups");
		SearchWordGroup desserts = new SearchWordGroup();
		desserts.setGroupName("desserts");
		desserts.add(Crawl.word("pie", false, false, false));
		SearchWordGroupManager.getInstance().getRoot().add(desserts);
		SearchWordGroupManager.getInstance().store();
		Category fruit = Crawl.category("fruit", "http://localhost:1/", 1, "apple");
		SearchWordGroupProxy proxy = new SearchWordGroupProxy();
		proxy.setGroupName("desserts");
		fruit.addSearchWord(proxy);
		Crawl.store(fruit);
		File dir = new File(home, "files");
		dir.mkdirs();

		Startup.main(new String[0]);
		Gui.window(MainFrame.class);
		Gui.click(Gui.button(CategoryPanel.getInstance(), "Word group settings"));
		JDialog dialog = Gui.dialog("Word groups");
		JTree tree = Gui.find(dialog, SearchWordTreePanel.class).tree_;
		assertEquals(List.of("desserts"), groups(tree));

		// Add a group opens the editor on a new row. Each refused name leaves the tree editing,
		// which the next rename call waits for.
		Gui.click(Gui.button(dialog, "Add a group"));
		rename(tree, "a/b");
		assertEquals("The group name is not valid.", Gui.answer("Error", "OK"));
		rename(tree, "desserts");
		assertEquals("This name is already used.", Gui.answer("Error", "OK"));
		rename(tree, "snacks");
		Gui.waitFor("snacks", () -> groups(tree).contains("snacks"));

		select(tree, "desserts");
		Gui.onEdt(() -> {
			tree.startEditingAtPath(tree.getSelectionPath());
			return null;
		});
		rename(tree, "sweets");
		Gui.waitFor("renamed", () -> groups(tree).contains("sweets"));

		select(tree, "sweets");
		Gui.onEdt(() -> {
			// Copies sweets and pastes at the root through the tree's key bindings, passing a null
			// event. Because the name is already taken, the pasted copy must appear as "sweets 1".
			tree.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl C")).actionPerformed(null);
			tree.setSelectionRow(0);
			tree.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl V")).actionPerformed(null);
			return null;
		});
		Gui.waitFor("pasted copy", () -> groups(tree).contains("sweets 1"));
		select(tree, "snacks");
		Gui.onEdt(() -> {
			// A cut with no paste after it must remove snacks from the top level.
			tree.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl X")).actionPerformed(null);
			return null;
		});
		Gui.waitFor("cut", () -> !groups(tree).contains("snacks"));
		select(tree, "sweets 1");
		Gui.click(Gui.enabled(dialog, "Delete"));
		assertEquals("sweets 1 will be deleted. Are you sure?", Gui.answer("Confirm", "OK"));
		// After snacks was cut and sweets 1 was deleted, only sweets remains.
		Gui.waitFor("deleted", () -> groups(tree).equals(List.of("sweets")));

		select(tree, "sweets");
		Gui.click(Gui.enabled(dialog, "Export the group"));
		// The file name is given without an extension, and the wait expects sweets.xml.
		Gui.chooseFile("Save", new File(dir, "sweets"));
		File exported = new File(dir, "sweets.xml");
		Gui.waitFor("exported group", exported::exists);
		Gui.onEdt(() -> {
			// The root row is selected before the import, and importing the exported sweets again
			// yields a second "sweets 1".
			tree.setSelectionRow(0);
			return null;
		});
		Gui.click(Gui.button(dialog, "Import a group"));
		Gui.chooseFile("Open", exported);
		Gui.waitFor("imported group", () -> groups(tree).contains("sweets 1"));

		Gui.click(Gui.button(dialog, "OK"));
		File groupFile = new File(home, ".page_scanner/group.xml");
		// category.xml must name sweets, so fruit's proxy follows the rename from desserts.
		Gui.waitFor("group.xml and category.xml saved", () -> Files.readString(groupFile.toPath())
				.contains("<string>sweets 1</string>")
				&& CategoryDialogTest.categoryFile(home).contains("<string>sweets</string>"));
	}
}
