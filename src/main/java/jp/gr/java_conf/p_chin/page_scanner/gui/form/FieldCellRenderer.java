/*
 * Draws the value column of a form table with reusable widgets: a combo box for any input with
 * options, a check box for selectable inputs, an image panel for image submits, and an opaque
 * label for a form's action. Any other value, text and password inputs included, is shown as its
 * toString text in the label, and null is shown as empty text. Colors then follow the table's
 * selection and focus state.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.Component;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.InputImage;
import jp.gr.java_conf.p_chin.page_scanner.form.InputType;

class FieldCellRenderer implements TableCellRenderer
{
    private JComboBox       combo_;
    private JCheckBox       check_;
    private JLabel          label_;
    private ImagePanel      image_;
    
    FieldCellRenderer()
    {
        combo_ = new JComboBox();
        check_ = new JCheckBox();
        
        label_ = new JLabel();
        // A label paints its own background only when opaque, so without this the selection colors
        // would not show.
        label_.setOpaque(true);
        label_.setBorder(new EmptyBorder(1, 1, 1, 1));
        
        image_ = new ImagePanel();
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        JComponent  comp = null;
        
        if( value instanceof InputType ) {
            InputType input = (InputType)value;
            
            // Unlike the editor, this shows a combo box for multiple-choice inputs too; when
            // several options are selected, only the last one is displayed.
            if( input.hasChild() ) {
                combo_.removeAllItems();
                
                List child = input.child();
                
                for( int i = 0; i < child.size(); i++ ) {
                    InputType option = (InputType)child.get(i);
                    combo_.addItem(option);
                    
                    if( option.isSelected() ) {
                        combo_.setSelectedItem(option);
                    }
                }
                
                comp = combo_;
            } else if( input.isSelectable() ) {
                check_.setText(input.getValue());
                check_.setSelected(input.isSelected());
                check_.setBackground(table.getBackground());
                comp = check_;
            } else if( input.isSubmit() && "image".equals(input.getType()) ) {
                image_.setValue((InputImage)input);
                comp = image_;
            }
        } else if( value instanceof FormAttributes ) {
            FormAttributes attr = (FormAttributes)value;
            label_.setText(attr.getAction());
            comp = label_;
        }
        
        // Covers every value that no branch above took: plain and password inputs, unknown types
        // and null.
        if( comp == null ) {
            label_.setText((value != null) ? value.toString() : "");
            comp = label_;
        }
        
        if( isSelected ) {
            comp.setForeground(table.getSelectionForeground());
            comp.setBackground(table.getSelectionBackground());
        } else {
            comp.setForeground(table.getForeground());
            comp.setBackground(table.getBackground());
        }
        
        comp.setFont(table.getFont());
        
        // For an editable focused cell, the look-and-feel focus colors override the selection
        // colors set above.
        if( hasFocus && table.isCellEditable(row, column) ) {
            comp.setForeground(UIManager.getColor("Table.focusCellForeground"));
            comp.setBackground(UIManager.getColor("Table.focusCellBackground"));
        }
        
        return comp;
    }
}
