/*
 * Checks filtering and click-to-sort on tables built from a small fruit model, and that the file
 * chooser's open dialog with a check box can be cancelled. Table contents are read back through
 * JTable, so each check sees the rows in the order and selection the view shows.
 */
package jp.gr.java_conf.p_chin.com.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileChooser;
import jp.gr.java_conf.p_chin.com.gui.table.EnhancedTableModel;
import jp.gr.java_conf.p_chin.com.gui.table.FilterTableModel;
import jp.gr.java_conf.p_chin.com.gui.table.RowValue;
import jp.gr.java_conf.p_chin.com.gui.table.SortTable;
import jp.gr.java_conf.p_chin.com.util.WildCard;
import jp.gr.java_conf.p_chin.page_scanner.Gui;

public class TablesAndChooserTest {

	/** Fruit names and numbers, a row each. */
	static class Rows extends EnhancedTableModel {
		/**
		 * Two rows share "apple" so filtering by value and sorting with equal keys can both be
		 * checked; the list is mutable because RowValue writes into the row arrays.
		 */
		final List<String[]> rows = new ArrayList<>(List.of(new String[] { "apple", "1" },
				new String[] { "banana", "2" }, new String[] { "apple", "3" }, new String[] { "cherry", "4" }));

		public RowValue getRowValue(int row) {
			String[] values = rows.get(row);
			return new RowValue() {
				public Object getValue(int column) {
					return values[column];
				}

				public void setValue(Object value, int column) {
					values[column] = (String) value;
				}
			};
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			return rows.get(row)[column];
		}

		public Class<?> getColumnClass(int column) {
			return String.class;
		}

		/**
		 * Row changes are left empty because none of these tests add or remove rows.
		 */
		public void addRow() {}

		public void insertRow(int row) {}

		public void removeRow(int[] rows) {}

		public void removeAll() {}
	}

	/**
	 * Reads through the table, not the model, so filtered-out rows are absent and sorted rows come
	 * in view order.
	 */
	private static List<Object> column(JTable table, int column) {
		List<Object> values = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.add(table.getValueAt(row, column));
		}
		return values;
	}

	@Test
	public void aFilterAppliedAgainRunsOverTheWholeModel() throws Exception {
		FilterTableModel filter = new FilterTableModel(new Rows());
		JTable table = new JTable(filter);
		filter.filter(0, 0);
		// Filtering column 0 by the value in row 0 keeps both apple rows, 1 and 3.
		assertEquals(List.of("1", "3"), column(table, 1));
		filter.filter(1, 1);
		assertEquals(List.of("3"), column(table, 1));
		filter.filter(0, new WildCard("*an*"));
		// banana was hidden by the first filter yet the wildcard finds it, so each new filter
		// starts again from all model rows.
		assertEquals(List.of("banana"), column(table, 0));
	}

	private static void clickHeader(JTable table) throws Exception {
		Gui.onEdt(() -> {
			// A synthetic left click at x 10 on the header lands in column 0, and it is sent on
			// the event thread because Swing components are driven there.
			table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
					0, InputEvent.BUTTON1_DOWN_MASK, 10, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	public void headerClicksToggleTheSortAndLeaveOtherModelsUnsorted() throws Exception {
		SortTable table = new SortTable(new Rows());
		clickHeader(table);
		// The first click sorts ascending, keeping both apples together, and the second reverses
		// the order.
		assertEquals(List.of("apple", "apple", "banana", "cherry"), column(table, 0));
		clickHeader(table);
		assertEquals(List.of("cherry", "banana", "apple", "apple"), column(table, 0));

		SortTable plain = new SortTable(new DefaultTableModel(new Object[][] { { "b" }, { "a" } }, new Object[] { "x" }));
		clickHeader(plain);
		// A plain DefaultTableModel keeps its original order even after a header click.
		assertEquals(List.of("b", "a"), column(plain, 0));
	}

	@Test
	public void theCheckBoxOpenDialogTakesAnyParent() throws Exception {
		AtomicInteger answer = new AtomicInteger(-1);
		// The dialog is modal and blocks, so it is opened later on the event thread while this
		// thread presses Cancel and waits; the cast picks the String constructor.
		SwingUtilities.invokeLater(() -> answer.set(new ExtendedFileChooser((String) null).showOpenDialogWithCheck(new JPanel(), "Delete")));
		Gui.click(Gui.button(Gui.dialog("Open"), "Cancel"));
		Gui.waitFor("dialog answered", () -> answer.get() == JFileChooser.CANCEL_OPTION);
	}
}
