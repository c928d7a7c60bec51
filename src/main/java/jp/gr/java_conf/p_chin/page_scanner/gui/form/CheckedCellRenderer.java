/*
 * Draws the single-choice column as a radio button that mirrors each row's sending flag, reusing
 * one button for every cell. Colors follow the table: selection colors for selected rows and
 * normal colors otherwise, and the look-and-feel focus colors override both when the focused cell
 * is editable.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.InputType;

class CheckedCellRenderer implements TableCellRenderer
{
    /**
     * Shared by all cells, so each call must set its selected state before returning it.
     */
    JRadioButton    radio_;
    
    CheckedCellRenderer()
    {
        radio_ = new JRadioButton();
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component comp = null;
        
        if( value instanceof FormAttributes ) {
            FormAttributes attr = (FormAttributes)value;
            radio_.setSelected(attr.isSending());
        } else if( value instanceof InputType ) {
            InputType input = (InputType)value;
            
            // A non-submit InputType is never drawn as selected.
            if( input.isSubmit() ) {
                radio_.setSelected(input.isSending());
            } else {
                radio_.setSelected(false);
            }
        }
        
        comp = radio_;
        comp.setBackground(table.getBackground());
        
        if( isSelected ) {
            comp.setForeground(table.getSelectionForeground());
            comp.setBackground(table.getSelectionBackground());
        } else {
            comp.setForeground(table.getForeground());
            comp.setBackground(table.getBackground());
        }
        
        comp.setFont(table.getFont());
        
        // Applied last so the focus colors win over the selection colors set above.
        if( hasFocus && table.isCellEditable(row, column) ) {
            comp.setForeground(UIManager.getColor("Table.focusCellForeground"));
            comp.setBackground(UIManager.getColor("Table.focusCellBackground"));
        }
        
        return comp;
    }
}
