/*
 * Shows search hits in a sortable table whose columns are rebuilt for each category from stored
 * column settings. A right-click on the header opens a popup of check boxes that show and hide
 * columns. For a non-simple category the popup also has a save button that stores the current
 * column order and widths. Dragging a row copies the selected row's URL as text. The sort model
 * watches the category's list of hits and appends a row on the event thread for each notification.
 * createColumnsFromModel is what first builds popup_, which showPopup and restoreSortHeaderTable
 * read.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import jp.gr.java_conf.p_chin.com.gui.dnd.TextTransferable;
import jp.gr.java_conf.p_chin.com.gui.table.EnhancedTableModel;
import jp.gr.java_conf.p_chin.com.gui.table.SortTable;
import jp.gr.java_conf.p_chin.com.gui.table.SortTableColumn;
import jp.gr.java_conf.p_chin.com.gui.table.SortTableModel;
import jp.gr.java_conf.p_chin.com.sort.SortConstants;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.Extract;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

class SearchResultsTable extends SortTable {

    /**
     * このテーブルのヘッダーに対するPopupMenuです。
     */
    private JPopupMenu popup_;

    /**
     * One renderer instance is shared by every column built for the extract header; it draws an
     * icon for each kind of hit.
     */
    private ExtractCellRenderer extractRenderer_;

    SearchResultsTable(TableModel model) { // initial status
        super(model);

        // Columns come only from createColumnsFromModel, so the model must not create its own.
        // AUTO_RESIZE_OFF keeps the stored widths as they are.
        setAutoCreateColumnsFromModel(false);
        setAutoResizeMode(AUTO_RESIZE_OFF);

        // 単一選択のみサポートする。
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // 列単位の選択は不可
        setColumnSelectionAllowed(false);

        // A drag starts a copy through the transfer handler installed in updateUI.
        setDragEnabled(true);

        // TableHeaderに右クリックのポップアップメニューを表示させるための
        // リスナーを設定する。
        getTableHeader().addMouseListener(new TableColumnListener(this));

        extractRenderer_ = new ExtractCellRenderer(this);
    }

    public void updateUI() {
        super.updateUI();

        // The handler is installed after super.updateUI, so it is set again each time the UI is
        // replaced, including the call made from the JTable constructor.
        this.setTransferHandler(new TransferHandler() {
                protected Transferable createTransferable(JComponent c) {
                    return new TableURLTransferable((JTable) c);
                }
                public int getSourceActions(JComponent c) {
                    // Only COPY is offered, so a drop never removes the row from this table.
                    return COPY;
                }
            });
    }

    /**
     * カテゴリnodeに対するカラムを作成する。
     * 表示されているカラムを全て削除し、カテゴリ毎のカラム設定に基づいて
     * カラムを作り直します。
     * <p>
     * SearchResultsTableModelのsetCategory(Category)が実行された後、
     * 実行すべきメソッドです。
     * setCategory(Category)は新しいカテゴリを設定してくれるわけですが、
     * カラムを再構築はしません。
     * <p>
     * また、カテゴリnodeに対するPopupMenuを作成する。
     * <p>
     * なお、カテゴリが変わる度に、カラムを作成する必要があります。
     * カテゴリが違えばカラムも違います。
     */
    public void createColumnsFromModel(Category node) {
        TableColumnModel columnModel = getColumnModel();

        // delete all columns
        while (columnModel.getColumnCount() > 0) {
            // Index 0 is removed each time because the count shrinks with every removal.
            columnModel.removeColumn(columnModel.getColumn(0));
        }

        // delete all menu items
        popup_ = new JPopupMenu();

        // create table-colums
        setColumnsAndPopupMenu(TableColumnPropsHelper.getProps(node));

        // A null node means default columns with no category to key a file by, so the save button
        // is added only for a real, non-simple category.
        if (node != null && !node.isSimple()) {
            popup_.addSeparator();
            popup_.add(new StoreButtonMenu(this, node));
        }
    }

    /**
     * カテゴリ無しでも動作する。
     */
    public void createDefaultColumnsFromModel() {
        createColumnsFromModel(null); //category_none
    }

    /**
     * カラム設定から表示するカラムと、ヘッダーのPopupMenu項目を作成する。
     */
    private void setColumnsAndPopupMenu(TableColumnProps[] props) {
        // Sorting by view index sorts the cached array in place. It makes addColumn append visible
        // columns in their stored display order; hidden entries (-1) sort first but are never
        // added.
        Arrays.sort(props);

        for (int i = 0; i < props.length; i++) {
            SortTableColumn column = null;

            // The extract column is found by its localized header text, not by model index.
            if (props[i].getHeaderValue().equals(ResourceSupplier.get("item.extract"))) {
                column = new SortTableColumn(
                        props[i].getModelIndex(),
                        props[i].getWidth(),
                        extractRenderer_
                );
            } else {
                column = new SortTableColumn(props[i].getModelIndex(), props[i].getWidth());
            }
            column.setHeaderValue(props[i].getHeaderValue());

            // A view index of -1 marks a hidden column. The column object is still built so that
            // its check box can add it later.
            boolean enabledColumn = !(props[i].getViewIndex() == -1);
            if (enabledColumn) {
                addColumn(column);
            }

            JCheckBoxMenuItem item = new JCheckBoxMenuItem(props[i].getHeaderValue(), enabledColumn);
            // Inserting at the model index lists the items by model index, and an index past the
            // end appends. For example, if view order gives model 3 and then model 0,
            // insert(item3, 3) on an empty menu appends, and insert(item0, 0) places item0 before
            // item3.
            popup_.insert(item, props[i].getModelIndex());

            // The listener holds this exact column, so toggling adds and removes the same
            // instance. A re-added column goes to the end of the view.
            item.addItemListener(new EnabledColumnListener(column));
        }
    }

    /**
     * PopupMenuのチェック状態に合わせて、カラムの表示・非表示を切り替えます。
     */
    private class EnabledColumnListener implements ItemListener {
        /**
         * This field holds the column even while it is out of the column model;
         * restoreSortHeaderTable reads it directly.
         */
        private TableColumn tableColumn;

        private EnabledColumnListener(TableColumn tableColumn) {
            this.tableColumn = tableColumn;
        }

        public void itemStateChanged(ItemEvent e) {
            TableColumnModel columnModel = getColumnModel();
            JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();

            if (source.getState() == true) {
                columnModel.addColumn(tableColumn);
            } else {
                // If this removal leaves no columns, setState(true) fires this listener again with
                // state true, which adds the column back. The table is therefore never left
                // without a column.
                columnModel.removeColumn(tableColumn);
                //一つもカラムがないとき
                if (columnModel.getColumnCount() == 0)
                    source.setState(true);
            }
        }

    }

    /**
     * モデルに対するソートヘッダーの表示を全て非表示にします。
     */
    public void restoreSortHeaderTable() {
        // This walks the popup's check-box items rather than the column model, so hidden columns
        // also lose their sort marker.
        MenuElement[] menuElements = popup_.getSubElements();
        for (int i = 0; i < menuElements.length; i++) {
            if (menuElements[i] instanceof JCheckBoxMenuItem) {
                ItemListener[] l = ((JCheckBoxMenuItem) menuElements[i]).getItemListeners();
                for (int j = 0; j < l.length; j++) {
                    // The cast relies on every listener on these items being an
                    // EnabledColumnListener that wraps a SortTableColumn, as
                    // setColumnsAndPopupMenu builds them.
                    SortTableColumn column = (SortTableColumn) ((EnabledColumnListener) l[j]).tableColumn;
                    column.setOrderVisible(false);
                    column.setSortOrder(SortConstants.ASCENDING);
                }
            }
        }
        // Repainting the header clears the sort markers that were drawn.
        getTableHeader().repaint();
    }

    /**
     * ViewIndexとカラム幅の現在の状態を記憶します。
     */
    public void flushOutColumnProps(Category node) {
        // getProps returns the cached array for node, so the setters below write into the same
        // array that save later serializes.
        TableColumnProps[] array = TableColumnPropsHelper.getProps(node);

        // flushout
        TableColumnModel columnModel = getColumnModel();
        for (int i = 0; i < array.length; i++) {
            boolean found = false;
            for (int j = 0; j < columnModel.getColumnCount(); j++) {
                TableColumn column = columnModel.getColumn(j);
                // Columns are matched to settings by header text.
                if (!array[i].getHeaderValue().equals(column.getHeaderValue()))
                    continue;

                found = true;
                // j is the current view position; for example, a URL column shown third gets view
                // index 2.
                array[i].setViewIndex(j);
                array[i].setWidth(column.getWidth());
                break;
            }
            if (!found) {
                // A setting with no column in the view is stored as hidden.
                array[i].setViewIndex(-1);
            }
        }
    }

    protected SortTableModel createSortTableModel(EnhancedTableModel model) {
        // This replaces SortTable's model factory so the sorting layer also watches the list of
        // hits.
        return new SortTableModelForUpdate(this, model);
    }

    private void showPopup(MouseEvent e) {
        // Platforms raise the popup trigger on press, click or release, which is why the header
        // listener forwards all three events here.
        if (!e.isPopupTrigger()) {
            return;
        }

        // A popup that is already showing is not reopened.
        if (popup_.isVisible()) {
            return;
        }

        /**
         * popup_の場所を指定できるマウス位置は、必ずTableHeaderとなるので、
         * 次のように第1引数は、固定できる。
         */
        popup_.show(getTableHeader(), e.getX(), e.getY());
    }

    private static class TableColumnListener extends MouseAdapter {

        private final SearchResultsTable table;

        private TableColumnListener(SearchResultsTable table) {
            this.table = table;
        }

        public void mousePressed(MouseEvent e) {
            table.showPopup(e);
        }

        public void mouseClicked(MouseEvent e) {
            table.showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            table.showPopup(e);
        }

    }

    private class StoreTableColumnProps implements ActionListener {

        Category node_;

        StoreTableColumnProps(Category node) {
            node_ = node;
        }

        public void actionPerformed(ActionEvent e) {
            // Flushing first makes the file hold the current view positions and widths. Any save
            // failure is reported in an error dialog instead of being thrown.
            flushOutColumnProps(node_);
            try {
                TableColumnPropsHelper.save(node_);
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        MainFrame.getInstance(),
                        ResourceSupplier.get("msg.err.save.setting_file",
                                exception),
                        ResourceSupplier.get("title.dialog.error"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }

    }// private class

    /**
     * A panel holding one button, made a MenuElement so that it can sit inside the header popup.
     */
    static class StoreButtonMenu extends JPanel implements MenuElement {

        private final SearchResultsTable table;

        StoreButtonMenu(SearchResultsTable table, Category node) {
            this.table = table;

            setLayout(new BorderLayout());
            JButton btn = new JButton(ResourceSupplier.get("btn.save")) {
                    protected void processMouseEvent(MouseEvent e) {
                        super.processMouseEvent(e);
                        // The button's mouse events are also passed to the default
                        // MenuSelectionManager, so the menu machinery sees clicks on the button.
                        MenuSelectionManager.defaultManager()
                                .processMouseEvent(e);
                    }
                };
            // StoreTableColumnProps is an inner class, so it is created on the given table with
            // table.new.
            btn.addActionListener(table.new StoreTableColumnProps(node));
            add(btn, BorderLayout.CENTER);
        }

        public Component getComponent() { return this; }
        public MenuElement[] getSubElements() { return new MenuElement[0]; }
        public void menuSelectionChanged(boolean isIncluded) {}
        public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {}
        public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
            if (event.getID() == MouseEvent.MOUSE_CLICKED) {
                // Clearing the selected path after a click closes the popup.
                manager.setSelectedPath(null);//close the popup
            }
        }

    }

    class TableURLTransferable extends TextTransferable {

        private JTable table;

        TableURLTransferable(JTable table) {
            this.table = table;
        }

        /**
         * The URL is read by its model index, so this holds whatever the view order.
         */
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            
            // The URL is read when the data is requested, not when the drag starts, from the row
            // that is selected at that moment.
            String url = (String) table.getModel().getValueAt(table.getSelectedRow(), ExtractInfo.URL);

            // Only flavors whose representation class is String get the URL; any other flavor
            // raises UnsupportedFlavorException.
            if (String.class.equals(flavor.getRepresentationClass())) {
                return url;
            }
            throw new UnsupportedFlavorException(flavor);
        }

    }

    static class SortTableModelForUpdate extends SortTableModel implements Observer {

        private final SearchResultsTable table;

        public SortTableModelForUpdate(SearchResultsTable table,
                                       EnhancedTableModel model) {
            super(model);
            this.table = table;
            ( (SearchResultsTableModel) model.getDecoratedModel()).category_.extracts().addObserver(this);
        }

        /**
         * For each notification, one mapping entry is appended to the sort model on the event
         * thread. The Thread object is only used as a Runnable and is never started.
         */
        public void update(Observable o, Object arg) {
            try {
                SwingUtilities.invokeLater(
                        new Thread() {
                            public void run() {
                                ConvertRowTable newT = new ConvertRowTable();
                                // The new entry gets the current row count as both its source and
                                // sorted row, so it goes to the end without being sorted. For
                                // example, with 5 rows the entry is 5/5 and row 5 is announced as
                                // inserted.
                                newT.row = getRowCount();
                                newT.sortedRow = newT.row;
                                rowTableList_.add(newT);
                                fireTableRowsInserted(newT.row, newT.row);
                            }
                        }
                        );
            } catch (Exception e) {}

        }

        protected int getRow(final int row) {
            int result = super.getRow(row);
            // When the base lookup returns -1, the table is repainted and the -1 is still
            // returned.
            if (result == -1)
                table.repaint();
            return result;
        }

    }

    private static class ExtractCellRenderer extends DefaultTableCellRenderer {

        private final SearchResultsTable table;

        private ExtractCellRenderer(SearchResultsTable table) {
            this.table = table;
        }

        protected void setValue(Object value) {
            Extract extract;
            try {
                // Any value that is not an Extract falls back to plain default rendering.
                extract = (Extract)value;
            } catch (ClassCastException e) {
                super.setValue(value);
                return;
            }

            // アイコンをセットする。
            if (extract.getKind() == Extract.KIND_HTML_ALT) {
                setIcon(JarResourceSupplier.getIcon("img/alt.png"));
            } else if (extract.getKind() == Extract.KIND_HTML_CONTENT) {
                setIcon(JarResourceSupplier.getIcon("img/content.png"));
            } else {
                setIcon(null);
            }

            // A null toString is shown as an empty cell.
            setText(extract.toString() == null ? "" : extract.toString());
        }

    }

}
