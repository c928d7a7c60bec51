/*
 * Drives the category dialogs through the Swing UI of a program started in this JVM and checks
 * what reaches category.xml and CategoryList. The static helpers categoryFile, type, addStartUrl
 * and addWord are shared with the other category tests through static imports. The test first
 * creates a category, stepping through each validation message on the way. It is then refused a
 * second category with the same name, adds a word through the detail dialog, and finally deletes
 * the category. Every saved change is confirmed by polling the file or the list with Gui.waitFor
 * rather than by asserting straight after a click.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class CategoryDialogTest {

	/**
	 * Returns the stored category file as text, or an empty string while the file does not exist
	 * yet, so that polling conditions can call contains without handling a missing file.
	 */
	static String categoryFile(File home) throws Exception {
		File file = new File(home, ".page_scanner/category.xml");
		return file.exists() ? Files.readString(file.toPath()) : "";
	}

	/**
	 * Sets the text inside Gui.onEdt rather than directly from the test thread; the null return
	 * only satisfies the helper's value-returning lambda.
	 */
	static void type(JTextField field, String text) throws Exception {
		Gui.onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	/** Fills the search-info tab of the detail dialog and adds the start URL. */
	static void addStartUrl(JDialog dialog, String page, String url) throws Exception {
		Gui.tab(dialog, "Start URLs");
		SearchInfoEditPanel edit = Gui.find(dialog, SearchInfoEditPanel.class);
		// Relies on the panel's field order: the first text field takes the page name and the
		// second takes the URL. Reordering SearchInfoEditPanel's fields would feed the wrong
		// values into them.
		List<JTextField> fields = Gui.all(edit, JTextField.class);
		type(fields.get(0), page);
		type(fields.get(1), url);
		Gui.click(Gui.enabled(edit, "Add / Change"));
	}

	/** Fills the search-word tab and adds the word. */
	static void addWord(JDialog dialog, String word, boolean distinctCase, String comment) throws Exception {
		Gui.tab(dialog, "Search words");
		SearchWordEditPanel edit = Gui.find(dialog, SearchWordEditPanel.class);
		List<JTextField> fields = Gui.all(edit, JTextField.class);
		type(fields.get(0), word);
		// The panel's first check box is used for the case flag, and the comment goes into the
		// second text field, after the word in the first.
		Gui.onEdt(() -> {
			Gui.all(edit, JCheckBox.class).get(0).setSelected(distinctCase);
			return null;
		});
		type(fields.get(1), comment);
		Gui.click(Gui.enabled(edit, "Add / Change"));
	}

	@Test
	public void newDetailAndDeleteCategoryAreSaved() throws Exception {
		// A fresh home directory means category.xml starts out absent, so categoryFile reads as
		// empty until the first save.
		File home = Gui.newHome("categories");
		Startup.main(new String[0]);
		Gui.window(MainFrame.class);
		CategoryPanel panel = CategoryPanel.getInstance();

		Gui.click(Gui.button(panel, "New category"));
		JDialog dialog = Gui.dialog("Category");
		// OK is pressed before the dialog is complete, and each refusal must show its own message
		// in order: first no name, then no start URL.
		Gui.click(Gui.button(dialog, "OK"));
		assertEquals("Enter a category name.", Gui.answer("Error", "OK"));
		type(Gui.find(Gui.find(dialog, CategoryGeneralPanel.class), JTextField.class), "fruit");
		Gui.click(Gui.button(dialog, "OK"));
		assertEquals("Add at least one start URL.", Gui.answer("Error", "OK"));
		// The invalid URL is refused at the moment it is added, not when OK is pressed, and the
		// dialog stays open for the valid URL that follows.
		addStartUrl(dialog, "Top", "not a url");
		assertTrue(Gui.answer("Error", "OK").startsWith("The URL is not valid."));
		// Port 1 only gives a well-formed address; nothing in this test fetches the page.
		addStartUrl(dialog, "Top", "http://localhost:1/index.html");
		addWord(dialog, "apple", true, "red");
		Gui.click(Gui.button(dialog, "OK"));
		// Both the name and the word's comment must appear in the file before the test moves on.
		Gui.waitFor("category.xml with fruit", () -> categoryFile(home).contains("<string>fruit</string>")
				&& categoryFile(home).contains("<string>red</string>"));

		Gui.click(Gui.button(panel, "New category"));
		dialog = Gui.dialog("Category");
		type(Gui.find(Gui.find(dialog, CategoryGeneralPanel.class), JTextField.class), "fruit");
		Gui.click(Gui.button(dialog, "OK"));
		// The duplicate name is refused on OK, and Cancel then closes the dialog without storing
		// anything.
		assertEquals("A category with this name already exists.", Gui.answer("Error", "OK"));
		Gui.click(Gui.button(dialog, "Cancel"));

		// Row 1 is the fruit category, and CategoryList index 1 is read below as the same entry.
		// After the delete, a size of 1 shows that one other entry was present all along at index
		// 0.
		Gui.selectCategory(1);
		Gui.click(Gui.button(panel, "Detail"));
		dialog = Gui.dialog("Category");
		addWord(dialog, "pear", false, "green");
		Gui.click(Gui.button(dialog, "OK"));
		// Returns null until the second word has reached the list entry, then returns the category
		// itself so the asserts can use it.
		Category fruit = Gui.waitFor("saved change", () -> {
			Category c = CategoryList.getInstance().get(1);
			return c.searchWordSize() == 2 ? c : null;
		});
		assertEquals("pear", ((SearchWord) fruit.getSearchWord(1)).getWord());
		// addWord was given false for distinctCase, so the stored flag must also be false.
		assertFalse(((SearchWord) fruit.getSearchWord(1)).getDistinctCase());

		Gui.click(Gui.button(panel, "Delete"));
		assertEquals("fruit will be deleted. Are you sure?", Gui.answer("Confirm", "OK"));
		// Waits on the file rather than on the list alone, so the deletion is known to have been
		// saved.
		Gui.waitFor("category.xml without fruit", () -> !categoryFile(home).contains("fruit"));
		assertEquals(1, CategoryList.getInstance().size());
	}
}
