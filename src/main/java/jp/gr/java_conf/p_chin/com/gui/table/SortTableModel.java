/*
 * Presents a wrapped EnhancedTableModel in a sorted row order without reordering the wrapped model
 * itself. sort reads one column from every wrapped row and sorts those values with a comparator
 * chosen by the column class. It then records, in rowTableList_, which wrapped row sits at each
 * view position. Until the first sort, every view index maps to itself; afterwards every read,
 * write and edit call translates the view index through getRow. Rows added while sorted go to the
 * end of the view, and removals renumber the mapping so view positions stay consecutive.
 */
package jp.gr.java_conf.p_chin.com.gui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.table.TableModel;

import jp.gr.java_conf.p_chin.com.sort.AbstractComparator;
import jp.gr.java_conf.p_chin.com.sort.DateComparator;
import jp.gr.java_conf.p_chin.com.sort.DefaultComparator;
import jp.gr.java_conf.p_chin.com.sort.IntegerComparator;
import jp.gr.java_conf.p_chin.com.sort.SortConstants;
import jp.gr.java_conf.p_chin.com.sort.StringComparator;

public class SortTableModel extends EnhancedTableModel{
  
  /**
   * The wrapped model; all cell data stays there and is reached through translated row indices.
   */
  protected EnhancedTableModel model_;
  /**
   * Entry i holds sortedRow == i together with the wrapped row shown at view position i; sort,
   * addRow and removeRow all keep that.
   */
  public ArrayList rowTableList_;
  /**
   * Set by sort and never cleared in this class, so translation stays on even after removeAll.
   */
  protected boolean sorted_;
  
  private StringComparator strComp_;
  private DateComparator dateComp_;
  private IntegerComparator intComp_;
  private DefaultComparator defComp_;
  
  public SortTableModel(EnhancedTableModel model) {
    model_ = model;
    rowTableList_ = new ArrayList();
    
    // One comparator per column class is built once and reused by every sort; createComparator
    // resets its order on each call.
    strComp_ = new StringComparator(SortConstants.ASCENDING);
    dateComp_ = new DateComparator(SortConstants.ASCENDING);
    intComp_ = new IntegerComparator(SortConstants.ASCENDING);
    defComp_ = new DefaultComparator(SortConstants.ASCENDING);
  }
  
  public void sort(int column, int order) {
    rowTableList_.clear();
    ArrayList packetList = new ArrayList();
    Comparator comp = createComparator(column, order);
    int rowCount = model_.getRowCount();
    for(int i = 0; i < rowCount; i++) {
      Object value = model_.getRowValue(i).getValue(column);
      ConvertRowTable rt = new ConvertRowTable();
      rt.row = i;
      packetList.add(new DataPacket(value, rt, comp));
    }
    // Collections.sort is stable, so rows with equal keys keep their wrapped order; for example,
    // keys B, A, B in rows 0, 1, 2 give the view order 1, 0, 2.
    Collections.sort(packetList);
    
    // The position each packet reaches becomes its view row, and the same ConvertRowTable objects
    // are then kept as the mapping.
    for(int i = 0; i < rowCount; i++) {
      DataPacket p = (DataPacket)packetList.get(i);
      p.table.sortedRow = i;
      rowTableList_.add(p.table);
    }
    packetList = null;
    sorted_ = true;
    this.fireTableDataChanged();
  }
  
  protected Comparator createComparator(int column, int order) {
    AbstractComparator ret = null;
    // The class comes from the wrapped model; String, Date and Integer columns get their own
    // comparator, and any other class falls back to the default one.
    Class clazz = getColumnClass(column);
    if(clazz == String.class) ret = strComp_;
    else if(clazz == Date.class) ret = dateComp_;
    else if(clazz == Integer.class) ret = intComp_;
    else ret = defComp_;
    ret.setOrder(order);
    return ret;
  }
  
  public int getRowCount() {
    return !sorted_ ? model_.getRowCount() : rowTableList_.size();
  }
  
  /**
   * This and the accessors below pass the view index through getRow, so before any sort they
   * address the wrapped model directly.
   */
  public RowValue getRowValue(int rowIndex) {
    return model_.getRowValue(getRow(rowIndex));
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    return model_.getValueAt(getRow(rowIndex), columnIndex);
  }
  
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    model_.setValueAt(value, getRow(rowIndex), columnIndex);
  }
  
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return model_.isCellEditable(getRow(rowIndex), columnIndex);
  }
  
  public TableModel getDecoratedModel() {
    return model_.getDecoratedModel();
  }
  
  public int getColumnCount() {
    return model_.getColumnCount();
  }
  
  public String getColumnName(int column) {
    return model_.getColumnName(column);
  }
  
  public Class getColumnClass(int columnIndex) {
    return model_.getColumnClass(columnIndex);
  }
  
  /**
   * Linear search over the mapping; returns the wrapped row whose sortedRow equals rowIndex, or -1
   * when none does, for instance for an index past the end.
   */
  protected int getRow(int rowIndex) {
    if(!sorted_) return rowIndex;
    int rowTableCount = rowTableList_.size();
    for(int i = 0; i < rowTableCount; i++) {
      ConvertRowTable rt = (ConvertRowTable)rowTableList_.get(i);
      if(rowIndex == rt.sortedRow) return rt.row;
    }
    return -1;
  }
  
  public void addRow() {
    if(!sorted_) {
      model_.addRow();
      return;
    }
    
    ConvertRowTable rt = new ConvertRowTable();
    // The new row takes the wrapped model's next index and the last view position, so it shows at
    // the end until the next sort.
    rt.row = model_.getRowCount();
    rt.sortedRow = getRowCount();
    rowTableList_.add(rt);
    // The wrapped model grows before the event fires, so a listener can read the new row at once.
    model_.addRow();
    fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
  }
  
  public void insertRow(int rowIndex) {
    if(!sorted_) {
      model_.insertRow(rowIndex);
      return;
    }
    // Inserting at a view position while sorted is refused with UnsupportedOperationException.
    throw new UnsupportedOperationException("unsupported mothod.");
  }
  
  public void removeRow(int[] rowIndices) {
    if(!sorted_) {
      model_.removeRow(rowIndices);
      return;
    }
    int l = rowIndices.length;
    int[] rows = new int[l];
    // View indices are turned into wrapped rows before anything is removed, while the mapping
    // still matches the old layout.
    for(int i = 0; i < l; i++) {
      rows[i] = getRow(rowIndices[i]);
    }
    model_.removeRow(rows);
    
    // Sorts the caller's array in place.
    Arrays.sort(rowIndices);
    
    // Removing from the highest view index down leaves the lower indices still pointing at the
    // same entries.
    for(int i = l - 1; i >= 0; i--) {
      rowTableList_.remove(rowIndices[i]);
      fireTableRowsDeleted(rowIndices[i], rowIndices[i]);
    }
    
    // Each surviving entry drops its wrapped row by the number of removed rows below it and takes
    // its list position as its view row; removing wrapped rows 1 and 4 moves wrapped row 5 to 3.
    for(int i = 0; i < rowTableList_.size(); i++) {
      ConvertRowTable rt = (ConvertRowTable)rowTableList_.get(i);
      int decrement = getDecrement(rows, rt.row);
      rt.row -= decrement;
      rt.sortedRow = i;
    }
  }
  
  /**
   * Counts the entries of rows that are strictly less than row; with rows {1, 4}, row 5 gives 2
   * and row 1 gives 0.
   */
  protected int getDecrement(int[] rows, int row) {
    int ret = 0;
    int l = rows.length;
    for(int i = 0; i < l; i++) {
      if(rows[i] < row) ret++;
    }
    return ret;
  }
  
  public void removeAll() {
    if(!sorted_) {
      model_.removeAll();
      return;
    }
    int rowCount = rowTableList_.size();
    model_.removeAll();
    rowTableList_.clear();
    // One event spans every view row counted before the clear.
    fireTableRowsDeleted(0, rowCount - 1);
  }
  
  /**
   * Prints the mapping to standard output, one wrapped-row and view-row pair per line.
   */
  protected void showConvertRowTable(String label) {
    System.out.println(label + "(" + getClass() + ")");
    System.out.println("\t[real]" + "\t[sort]");
    for(int i = 0; i < rowTableList_.size(); i++) {
      ConvertRowTable rt = (ConvertRowTable)rowTableList_.get(i);
      System.out.println("\t " + rt.row + "\t " + rt.sortedRow);
    }
    System.out.println();
  }
  
  /**
   * Pairs a sort key with its mapping entry, so sorting the packets orders the entries; compareTo
   * delegates to the comparator shared by all packets of one sort.
   */
  private class DataPacket implements Comparable{
    private Object value;
    private ConvertRowTable table;
    private Comparator comp;
    private DataPacket(Object value, ConvertRowTable table, Comparator comp) {
      this.value = value;
      this.table = table;
      this.comp = comp;
    }
    public int compareTo(Object obj) {
      return comp.compare(this.value, ((DataPacket)obj).value);
    }
  }
  
  /**
   * row is the index in the wrapped model; sortedRow is the index in this view.
   */
  public class ConvertRowTable {
    public int row;
    public int sortedRow;
  }
}
