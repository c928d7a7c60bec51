/*
 * Edits the single-choice column of a form table with one shared radio button. When editing
 * starts, the button takes the row value's sending flag, and the table's CheckedTableModel is told
 * to make that row the only sending one. The same value object is then handed back as the edited
 * value, and any toggle of the button commits at once.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.InputType;

class CheckedCellEditor extends AbstractCellEditor implements TableCellEditor, ItemListener
{
    private JRadioButton    radio_;
    /**
     * Row value from the last getTableCellEditorComponent call, returned unchanged because the
     * model has already updated its sending flag in place.
     */
    private Object          active_;
    
    CheckedCellEditor()
    {
        radio_ = new JRadioButton();
        radio_.addItemListener(this);
    }
    
    public Object getCellEditorValue()
    {
        return active_;
    }
    
    public boolean isCellEditable(EventObject event)
    {
        return true;
    }
    
    public boolean shouldSelectCell(EventObject event)
    {
        return true;
    }
    
    public boolean stopCellEditing()
    {
        fireEditingStopped();
        return true;
    }
    
    public void cancelCellEditing()
    {
        fireEditingCanceled();
    }
    
    /**
     * Any selection change ends the edit, so one click on the button commits the row without
     * further input.
     */
    public void itemStateChanged(ItemEvent event)
    {
        stopCellEditing();
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        Component comp = null;
        
        if( value instanceof FormAttributes ) {
            FormAttributes attr = (FormAttributes)value;
            radio_.setSelected(attr.isSending());
        } else if( value instanceof InputType ) {
            InputType input = (InputType)value;
            
            if( input.isSubmit() ) {
                radio_.setSelected(input.isSending());
            }
        }
        
        if( value instanceof FormAttributes || value instanceof InputType ) {
            // The cast requires the table's model to be a CheckedTableModel; values of other types
            // skip this and change no flags.
            CheckedTableModel tm = (CheckedTableModel)table.getModel();
            tm.updateSending(row);
        }
        
        comp = radio_;
        comp.setBackground(table.getBackground());
        
        active_ = value;
        
        return comp;
    }
}
