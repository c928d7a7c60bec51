/*
 * Exercises the import and export buttons of a new category's dialog, and the gathering of its
 * words into a word group. A start URL is imported from a copy of old_info.xml, and then that list
 * and two added words are exported to files. The words are gathered into a group named New group,
 * and the category is saved as basket, which must write both group.xml and category.xml. A second
 * new-category dialog then imports both exported files to show that they load back, and is
 * cancelled. All files sit in a files folder of a fresh home directory.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import static jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryDialogTest.addWord;
import static jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryDialogTest.categoryFile;
import static jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryDialogTest.type;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class CategoryFilesTest {

	/**
	 * Finds the JList inside the given panel of the dialog and returns its model, whose size the
	 * waits below poll.
	 */
	private static ListModel<?> list(JDialog dialog, Class<? extends java.awt.Component> panel) {
		return Gui.find(Gui.find(dialog, panel), JList.class).getModel();
	}

	/**
	 * Polls until the file exists, using the file's name as the wait's label.
	 */
	private static void waitForFile(File file) throws InterruptedException {
		Gui.waitFor(file.getName(), file::exists);
	}

	@Test
	public void listsAreExportedImportedAndGatheredIntoANewGroup() throws Exception {
		File home = Gui.newHome("category-files");
		File dir = new File(home, "files");
		dir.mkdirs();
		// The resource is copied so that the import reads a file in the test's own folder. Its
		// contents are checked through the imported entry, which must have the page name Old top
		// and, as its first ignored pattern, the regex .*c\.html.* (shown doubled in the Java
		// literal).
		Files.copy(new File("src/test/resources/old_info.xml").toPath(), new File(dir, "old-info.xml").toPath());
		Startup.main(new String[0]);
		Gui.window(MainFrame.class);
		CategoryPanel panel = CategoryPanel.getInstance();

		Gui.click(Gui.button(panel, "New category"));
		JDialog dialog = Gui.dialog("Category");
		Gui.tab(dialog, "Start URLs");
		Gui.click(Gui.button(dialog, "Import start URLs"));
		Gui.chooseFile("Open", new File(dir, "old-info.xml"));
		ListModel<?> infos = list(dialog, SearchInfoListPanel.class);
		Gui.waitFor("imported start URL", () -> infos.getSize() == 1);
		SearchInfo old = (SearchInfo) infos.getElementAt(0);
		assertEquals("Old top", old.getPageName());
		assertEquals(".*c\\.html.*", old.getIgnoredList().getConst(0).getInput());

		// Selects the imported entry before the export button is looked up with Gui.enabled.
		Gui.onEdt(() -> {
			Gui.find(Gui.find(dialog, SearchInfoListPanel.class), JList.class).setSelectedIndex(0);
			return null;
		});
		Gui.click(Gui.enabled(dialog, "Export the start URLs"));
		// The name is given without an extension, and the check below expects infos.xml, so .xml
		// is added on save; the words export follows the same rule.
		Gui.chooseFile("Save", new File(dir, "infos"));
		waitForFile(new File(dir, "infos.xml"));
		addWord(dialog, "apple", false, "");
		addWord(dialog, "pear", false, "");
		Gui.click(Gui.enabled(dialog, "Export the search words"));
		Gui.chooseFile("Save", new File(dir, "words"));
		waitForFile(new File(dir, "words.xml"));

		Gui.click(Gui.button(dialog, "Gather the words into a new group"));
		// Accepts the Input prompt with OK, and the single list entry is then expected to read New
		// group.
		Gui.answer("Input", "OK");
		ListModel<?> words = list(dialog, SearchWordListPanel.class);
		// The two added words are replaced by a single group entry.
		Gui.waitFor("gathered group", () -> words.getSize() == 1);
		assertEquals("New group", words.getElementAt(0).toString());
		Gui.tab(dialog, "General");
		// A name is still required before OK will save the category.
		type(Gui.find(Gui.find(dialog, CategoryGeneralPanel.class), JTextField.class), "basket");
		Gui.click(Gui.button(dialog, "OK"));
		File groups = new File(home, ".page_scanner/group.xml");
		// Both files must be written: group.xml with the new group name and category.xml with the
		// category name.
		Gui.waitFor("group.xml", () -> groups.exists() && Files.readString(groups.toPath()).contains("<string>New group</string>")
				&& categoryFile(home).contains("basket"));

		Gui.click(Gui.button(panel, "New category"));
		JDialog second = Gui.dialog("Category");
		Gui.tab(second, "Start URLs");
		Gui.click(Gui.button(second, "Import start URLs"));
		Gui.chooseFile("Open", new File(dir, "infos.xml"));
		Gui.tab(second, "Search words");
		Gui.click(Gui.button(second, "Import search words"));
		Gui.chooseFile("Open", new File(dir, "words.xml"));
		ListModel<?> importedWords = list(second, SearchWordListPanel.class);
		// Both exported words come back, and the start URL list again holds the Old top entry that
		// was exported earlier.
		Gui.waitFor("imported words", () -> importedWords.getSize() == 2);
		assertEquals("Old top", ((SearchInfo) list(second, SearchInfoListPanel.class).getElementAt(0)).getPageName());
		// Cancel closes the dialog so that the second category is not stored.
		Gui.click(Gui.button(second, "Cancel"));
	}
}
