/*
 * A read-only panel showing the title, URL and response of one PageInfo. It listens for property
 * changes, reacts only to those named PROPS_NAME, and shows their new value through setValue.
 * setComponents lays out the labels and fields once, at construction.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.search.PageInfo;

class PageInfoDetailPanel extends JPanel
   implements PropertyChangeListener
{
   /**
    * The property name this panel reacts to; events with any other name are ignored.
    */
   static final String PROPS_NAME = "page_info_tree";

   private JTextField titleField_;
   private JTextField urlField_;
   private JTextField responseField_;

   PageInfoDetailPanel()
   {
      setComponents();
   }

   /**
    * Shows the new PageInfo of the page info tree property
    */
   public void propertyChange(PropertyChangeEvent e)
   {
      if (!e.getPropertyName().equals(PROPS_NAME))
         return;

      // The new value is cast to PageInfo, so another type under this name throws
      // ClassCastException.
      setValue((PageInfo)e.getNewValue());
   }

   private void setValue(PageInfo pageInfo)
   {
      titleField_.setText(pageInfo.getTitle());
      urlField_.setText(pageInfo.getOriginalURL().toString());
      int responseCode = pageInfo.getResponseCode();
      // A code of 0 clears the field. Otherwise the code and message are joined with a space, for
      // example 404 and 'Not Found' give '404 Not Found'.
      if (responseCode != 0)
         responseField_.setText(
            responseCode + " " + pageInfo.getResponseMessage());
      else
         responseField_.setText("");
   }

   private void setComponents()
   {
      // Main InfoPanel
      JPanel infoPanel = new JPanel(new GridBagLayout());

      // One GridBagConstraints object is reused for every cell, so each add sets gridx, gridy and
      // gridwidth again.
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      // set margins
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = new Insets(2, 2, 2, 2);

      // Label >> Title
      constraints.anchor = GridBagConstraints.WEST;
      JLabel label = new JLabel(
         new StringBuffer().append(ResourceSupplier.get("item.title")).
         append(" : ").toString());
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      infoPanel.add(label, constraints);

      // TextField
      titleField_ = new JTextFieldWithPopup(28);
      titleField_.setEditable(false);

      constraints.gridx = 1;
      constraints.gridy = 0;
      // REMAINDER makes the field take the rest of the row.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      infoPanel.add(titleField_, constraints);

      // Label >> URL
      label = new JLabel(
         new StringBuffer().append(ResourceSupplier.get("item.url")).
         append(" : ").toString());
      constraints.gridx = 0;
      constraints.gridy = 1;
      // Reset from the REMAINDER left by the title field, so this label takes one column.
      constraints.gridwidth = 1;
      infoPanel.add(label, constraints);

      // TextField
      urlField_ = new JTextFieldWithPopup(28);
      urlField_.setEditable(false);

      constraints.gridx = 1;
      constraints.gridy = 1;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      infoPanel.add(urlField_, constraints);

      // Panel >> Response
      JPanel responsePanel = new JPanel(new FlowLayout());
      // Label >> Response
      label = new JLabel(
         new StringBuffer().append(ResourceSupplier.get("item.res_code")).
         append(" : ").toString());

      // The label and the response field share a FlowLayout panel so they sit together in one grid
      // cell.
      responsePanel.add(label);

      // TextField
      responseField_ = new JTextFieldWithPopup(10);
      responseField_.setEditable(false);
      responsePanel.add(responseField_);

      // add components
      constraints.gridx = 0;
      // Third row, starting at column 0 and spanning the full width.
      constraints.gridy = 2;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      infoPanel.add(responsePanel, constraints);

      add(infoPanel);
   }
}
