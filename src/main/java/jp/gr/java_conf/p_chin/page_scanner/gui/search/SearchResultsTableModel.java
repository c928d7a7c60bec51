package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

import jp.gr.java_conf.p_chin.com.gui.table.EnhancedTableModel;
import jp.gr.java_conf.p_chin.com.gui.table.RowValue;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;

/**
 * Table model backed by the current category's extract list; each extract is one row.
 */
class SearchResultsTableModel extends EnhancedTableModel implements Observer {

    Category category_ = new Category();

    public SearchResultsTableModel() {}

    public void setCategory(Category category) {
        // Drops every observer of the old list, including any added outside this model.
        this.category_.extracts().deleteObservers();
        category_ = category;
        category_.extracts().addObserver(this);   
    }

    public int getRowCount() {
        return category_.extracts().size();
    }

    public int getColumnCount() {
        // Column count always comes from the default layout, so every category shares the same
        // model columns.
        return TableColumnPropsHelper.getProps(null).length;
    }
    public String getColumnName(int columnIndex) {//headerValue will be used .
        return null;
    }

    public Class getColumnClass(int columnIndex) {
        // Column class is taken from the first row; with no rows it is Object.
        if (getRowCount() == 0) return Object.class;
        Object value = getRowValue(0).getValue(columnIndex);
        if (value == null) return Object.class;
        return value.getClass();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getRowValue(rowIndex).getValue(columnIndex);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public RowValue getRowValue(int row) {
        return category_.extracts().get(row);
    }

    /**
     * 抽出結果が追加された時、最後の行の挿入を通知します。
     */
    public void update(Observable o, Object arg) {
        try {
            // Assumes each notification adds exactly one extract at the end of the list; the row
            // is taken now, before later additions move the end.
            final int addRow = getRowCount() - 1;
            SwingUtilities.invokeLater(
                    new Thread() {
                        public void run() {
                            fireTableRowsInserted(addRow, addRow);
                        }
                    }
                    );
        } catch (Exception e) {
        }
    }

    public void removeAll() {
        int alreadyRow = getRowCount();
        // The hidden list of all hits is cleared even when no row is visible.
        category_.extracts().clear();
        // An empty list fires nothing, since fireTableRowsDeleted(0, -1) would report an invalid
        // range.
        if (alreadyRow == 0) {
            return;
        }
        fireTableRowsDeleted(0, alreadyRow - 1);
    }

    public void addRow() {
    }

    public void insertRow(int rowIndex) {
    }

    public void removeRow(int[] rowIndex) {
    }

}
