/*
 * Table model that keeps the sending flag exclusive to one row among the column-0 values.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.InputType;

class CheckedTableModel extends DefaultTableModel
{
    CheckedTableModel(Vector columnNames, int rowCount)
    {
        super(columnNames, rowCount);
    }
    
    /**
     * Sets sending true only on row current and false on every other FormAttributes or InputType
     * row; e.g. with three rows and current 1, rows 0 and 2 are cleared and row 1 is set.
     */
    void updateSending(int current)
    {
        int rows = getRowCount();
        
        for( int i = 0; i < rows; i++ ) {
            Object val = getValueAt(i, 0);
            
            if( val instanceof FormAttributes ) {
                FormAttributes attr = (FormAttributes)val;
                attr.setSending(i == current);
            } else if( val instanceof InputType ) {
                InputType input = (InputType)val;
                input.setSending(i == current);
            }
            
            // Storing the same object again makes DefaultTableModel fire a cell update, so the
            // table repaints the changed flags.
            setValueAt(val, i, 0);
        }
    }
}
