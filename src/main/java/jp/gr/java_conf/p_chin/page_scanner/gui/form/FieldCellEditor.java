/*
 * Edits the value column of a form table by choosing, per cell, one of five reusable widgets: a
 * combo box for a single-choice option list, a check box for a selectable input, an image panel
 * for an image submit, a password field, or a plain text field that also edits the form's action.
 * The chosen widget is kept in available_, and each editor call is routed by its type to a
 * matching EditorDelegate. On commit, each delegate writes the widget's state back into the row's
 * own model object and returns that instance. Widget events end editing immediately.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.InputImage;
import jp.gr.java_conf.p_chin.page_scanner.form.InputType;

class FieldCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private JComboBox       combo_;
    private JCheckBox       check_;
    private JTextField      text_;
    private JTextField      pass_;
    private ImagePanel      image_;
    
    /**
     * Widget chosen by the last getTableCellEditorComponent call; until that first call it is
     * null, and the dispatch methods return null or false.
     */
    private JComponent      available_;
    
    private EditorDelegate  comboDelegate_;
    private EditorDelegate  checkDelegate_;
    private EditorDelegate  textDelegate_;
    private EditorDelegate  imageDelegate_;
    
    FieldCellEditor()
    {
        combo_ = new JComboBox();
        // This client property tells the Swing combo UI that it sits in a table cell, which
        // adjusts its keyboard handling for that use.
        combo_.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        comboDelegate_ = new EditorDelegate()
        {
            public Object getCellEditorValue()
            {
                // The held value is the parent input whose children are the options; every child
                // is cleared first, so only the option now shown ends up selected, e.g. if B was
                // selected and C is picked, B is reset and C is marked.
                InputType candidate = (InputType)super.getCellEditorValue();
                
                if( candidate.hasChild() ) {
                    List child = candidate.child();
                    
                    for( int i = 0; i < child.size(); i++ ) {
                        InputType input = (InputType)child.get(i);
                        input.setSelected(false);
                    }
                }
                
                InputType chosen = (InputType)combo_.getSelectedItem();
                chosen.setSelected(true);
                
                return candidate;
            }
            
            public boolean shouldSelectCell(EventObject event)
            {
                // Returning false for drag events keeps a drag over the combo box from changing
                // the table's selection.
                if( event instanceof MouseEvent ) {
                    return ((MouseEvent)event).getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }
            
            public boolean stopCellEditing()
            {
                // An editable combo box may hold typed text not yet taken as its selected item;
                // the action event makes it take that text before editing stops.
                if( combo_.isEditable() ) {
                    combo_.actionPerformed(new ActionEvent(FieldCellEditor.this, 0, ""));
                }
                
                return super.stopCellEditing();
            }
        };
        // A new choice in the list ends editing at once, which commits it.
        combo_.addItemListener(comboDelegate_);
        
        check_ = new JCheckBox();
        checkDelegate_ = new EditorDelegate()
        {
            public Object getCellEditorValue()
            {
                InputType input = (InputType)super.getCellEditorValue();
                // Copies the box's checked state into the input's selected flag.
                input.setSelected(((JCheckBox)available_).isSelected());
                
                return input;
            }
        };
        check_.addActionListener(checkDelegate_);
        
        text_ = new JTextFieldWithPopup();
        text_.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        textDelegate_ = new EditorDelegate()
        {
            public Object getCellEditorValue()
            {
                Object      value = super.getCellEditorValue();
                
                // For a form row the text is its action; for an input it is the input's value.
                if( value instanceof FormAttributes ) {
                    FormAttributes attr = (FormAttributes)value;
                    attr.setAction(((JTextField)available_).getText());
                } else if( value instanceof InputType ) {
                    InputType input = (InputType)value;
                    input.setValue(((JTextField)available_).getText());
                }
                
                return value;
            }
        };
        text_.addActionListener(textDelegate_);
        
        pass_ = new JPasswordField();
        pass_.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The password field shares the text delegate, because both fields are JTextField and the
        // same getText read-back serves them.
        pass_.addActionListener(textDelegate_);
        
        image_ = new ImagePanel();
        imageDelegate_ = new EditorDelegate()
        {
            public Object getCellEditorValue()
            {
                // Stores the coordinates chosen in the image panel into the input's X and Y.
                InputImage image = (InputImage)super.getCellEditorValue();
                image.setX(((ImagePanel)available_).getValueX());
                image.setY(((ImagePanel)available_).getValueY());
                
                return image;
            }
        };
        image_.addActionListener(imageDelegate_);
    }
    
    public Object getCellEditorValue()
    {
        Object  value = null;
        
        // JPasswordField and the popup text field are JTextField subclasses, so this branch covers
        // both.
        if( available_ instanceof JTextField ) {
            value = textDelegate_.getCellEditorValue();
        } else if( available_ instanceof ImagePanel ) {
            value = imageDelegate_.getCellEditorValue();
        } else if( available_ instanceof JCheckBox ) {
            value = checkDelegate_.getCellEditorValue();
        } else if( available_ instanceof JComboBox ) {
            value = comboDelegate_.getCellEditorValue();
        }
        
        return value;
    }
    
    public boolean isCellEditable(EventObject event)
    {
        // Any event, even a single click, starts editing.
        return true;
    }
    
    public boolean shouldSelectCell(EventObject event)
    {
        boolean ret = false;
        
        if( available_ instanceof JTextField ) {
            ret = textDelegate_.shouldSelectCell(event);
        } else if( available_ instanceof ImagePanel ) {
            ret = imageDelegate_.shouldSelectCell(event);
        } else if( available_ instanceof JCheckBox ) {
            ret = checkDelegate_.shouldSelectCell(event);
        } else if( available_ instanceof JComboBox ) {
            ret = comboDelegate_.shouldSelectCell(event);
        }
        
        return ret;
    }
    
    public boolean stopCellEditing()
    {
        boolean ret = false;
        
        if( available_ instanceof JTextField ) {
            ret = textDelegate_.stopCellEditing();
        } else if( available_ instanceof ImagePanel ) {
            ret = imageDelegate_.stopCellEditing();
        } else if( available_ instanceof JCheckBox ) {
            ret = checkDelegate_.stopCellEditing();
        } else if( available_ instanceof JComboBox ) {
            ret = comboDelegate_.stopCellEditing();
        }
        
        return ret;
    }
    
    /**
     * Cancelling only notifies listeners; nothing has been written to the model object yet,
     * because write-back happens only in getCellEditorValue.
     */
    public void cancelCellEditing()
    {
        if( available_ instanceof JTextField ) {
            textDelegate_.cancelCellEditing();
        } else if( available_ instanceof JCheckBox ) {
            checkDelegate_.cancelCellEditing();
        } else if( available_ instanceof ImagePanel ) {
            imageDelegate_.cancelCellEditing();
        } else if( available_ instanceof JComboBox ) {
            comboDelegate_.cancelCellEditing();
        }
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        if( value instanceof InputType ) {
            InputType input = (InputType)value;
            
            // An input with options that is not multiple-choice becomes a combo box; a
            // multiple-choice one falls through to the later tests.
            if( input.hasChild() && !input.isMultiple() ) {
                // The combo box is shared, so the previous cell's options are removed before this
                // input's children are added; each option flagged selected becomes the shown item,
                // and the last such one wins.
                combo_.removeAllItems();
                
                List child = input.child();
                
                for( int i = 0; i < child.size(); i++ ) {
                    InputType option = (InputType)child.get(i);
                    combo_.addItem(option);
                    
                    if( option.isSelected() ) {
                        combo_.setSelectedItem(option);
                    }
                }
                
                available_ = combo_;
                comboDelegate_.setValue(value);
            } else if( input.isSelectable() ) {
                // The check box label shows the input's value text, and its state shows the
                // selected flag.
                check_.setText(input.getValue());
                check_.setSelected(input.isSelected());
                check_.setBackground(table.getBackground());
                available_ = check_;
                checkDelegate_.setValue(value);
            } else if( input.isSubmit() && "image".equals(input.getType()) ) {
                // The cast relies on an image submit input being an InputImage.
                image_.setValue((InputImage)input);
                image_.setBackground(table.getBackground());
                available_ = image_;
                imageDelegate_.setValue(value);
            } else if( "password".equals(input.getType()) ) {
                pass_.setText(input.getValue());
                available_ = pass_;
                textDelegate_.setValue(value);
            } else {
                text_.setText(input.getValue());
                available_ = text_;
                textDelegate_.setValue(value);
            }
        } else if( value instanceof FormAttributes ) {
            FormAttributes attr = (FormAttributes)value;
            // A form row edits its action text through the same text field and delegate that input
            // values use.
            text_.setText(attr.getAction());
            available_ = text_;
            textDelegate_.setValue(value);
        }
        
        return available_;
    }
    
    /**
     * Non-static, so its fire calls reach FieldCellEditor's listeners and its event handlers can
     * stop the outer editor.
     */
    private class EditorDelegate implements ActionListener, ItemListener
    {
        /**
         * Model object being edited; it is set when a widget is chosen and is returned, after any
         * write-back by a subclass, as the edited value.
         */
        Object      value;
        
        public Object getCellEditorValue()
        {
            return value;
        }
        
        public void setValue(Object value)
        {
            this.value = value;
        }
        
        public boolean isCellEditable(EventObject event)
        {
            if( event instanceof MouseEvent ) {
                // By mouse, only a double click counts as a request to edit; any other event does.
                return ((MouseEvent)event).getClickCount() >= 2;
            }
            
            return true;
        }
        
        public boolean shouldSelectCell(EventObject event)
        {
            return true;
        }
        
        public boolean startCellEditing(EventObject event)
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
        
        public void actionPerformed(ActionEvent event)
        {
            // Goes through the outer stopCellEditing, so the delegate for the current widget does
            // the stop, including the combo box's commit of typed text.
            FieldCellEditor.this.stopCellEditing();
        }
        
        public void itemStateChanged(ItemEvent event)
        {
            FieldCellEditor.this.stopCellEditing();
        }
    }
}
