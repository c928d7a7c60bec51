/*
 * Edits an x and y coordinate pair in two small text fields that accept only integer text.
 * setValue fills the fields from an InputImage, and getValueX and getValueY read them back.
 * addActionListener puts one listener on both fields, so Enter in either field fires it.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.page_scanner.form.InputImage;

class ImagePanel extends JPanel
{
   private JLabel xLabel_;
   private JLabel yLabel_;
   private JTextField xField_;
   private JTextField yField_;

   ImagePanel()
   {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1)); // Left||Right = 1px

      add(xLabel_ = new JLabel("x:"));
      add(xField_ = new JTextFieldWithPopup(3));
      add(yLabel_ = new JLabel(" y:"));
      add(yField_ = new JTextFieldWithPopup(3));

      // Each field gets its own IntegerDocument, which then filters all later typing.
      xField_.setDocument(new IntegerDocument());
      yField_.setDocument(new IntegerDocument());
   }

   void setValue(InputImage image)
   {
      xField_.setText(String.valueOf(image.getX()));
      yField_.setText(String.valueOf(image.getY()));
   }

   int getValueX()
   {
      String value = xField_.getText();
      // An empty field reads as 0 instead of failing in parseInt.
      if ("".equals(value.trim()))
         value = "0";

      return Integer.parseInt(value);
   }

   int getValueY()
   {
      String value = yField_.getText();
      if ("".equals(value.trim()))
         value = "0";

      return Integer.parseInt(value);
   }

   public void addActionListener(ActionListener actionListener)
   {
      xField_.addActionListener(actionListener);
      yField_.addActionListener(actionListener);
   }

   public void setForeground(Color color)
   {
      super.setForeground(color);

      // The labels are null until the constructor body assigns them, so calls made before that
      // only update the panel itself.
      if (xLabel_ != null && yLabel_ != null)
      {
         xLabel_.setForeground(color);
         yLabel_.setForeground(color);
      }
   }

   public void setBackground(Color color)
   {
      super.setBackground(color);

      if (xLabel_ != null && yLabel_ != null)
      {
         xLabel_.setBackground(color);
         yLabel_.setBackground(color);
      }
   }

   // Accepts only input that keeps the text an integer
   private class IntegerDocument extends PlainDocument
   {
      /**
       * Tests the text as it would read with the new string inserted at offs.
       */
      public void insertString(int offs, String str, AttributeSet a)
         throws BadLocationException
      {
         try
         {
            // Example: with '12' present, inserting '3' at offset 1 tests '132' and is kept.
            // Inserting 'a' or a lone '-' into an empty field fails parseInt and is dropped
            // silently, as is text beyond the int range.
            Integer.parseInt(new StringBuffer(getText(0, getLength())).insert(offs, str).toString());
         }
         catch (Exception e)
         {
            return;
         }

         super.insertString(offs, str, a);
      }
   }
}
