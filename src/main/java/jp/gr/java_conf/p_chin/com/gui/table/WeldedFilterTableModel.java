/*
 * Filters the rows down to the first row for each distinct value of the chosen columns. The
 * non-null values of those columns are concatenated into a key. Rows with an empty key or an
 * already seen key are dropped, and kept rows are recorded in order with consecutive positions.
 */
package jp.gr.java_conf.p_chin.com.gui.table;

import java.util.ArrayList;

public class WeldedFilterTableModel
   extends FilterTableModel {
  
  public WeldedFilterTableModel(EnhancedTableModel model) {
    super(model);
  }
  
  public void filter(int[] column) {
    // A new filter runs over every row of the model.
    rowTableList_.clear();
    filtered_ = false;
    ArrayList valueList = new ArrayList();
    int sortedRow = 0;
    for(int i = 0, length = getRowCount(); i < length; i++) {
      RowValue rt = getRowValue(i);
      String value = new String("");
      for(int c = 0; c < column.length; c++) {
        Object currentValue = rt.getValue(column[c]);
        if(currentValue != null) value += String.valueOf(currentValue);
      }
      // Values join with no separator, so the column values a, bc and ab, c both give the key abc
      // and count as duplicates.
      if(!"".equals(value) && !valueList.contains(value)) {
        valueList.add(value);
        rowTableList_.add(new FilterTableModel.ConvertRowTable(i, sortedRow++));
      }
    }
    filtered_ = true;
    this.fireTableDataChanged();
  }
  
}
