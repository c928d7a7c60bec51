/*
 * A modal dialog that lets the user pick an output format for a Category and write the category to
 * a file. getInstance keeps at most one dialog in dialog_, and close clears it so the next call
 * builds a new one. OutputPanel builds the format list and two checkboxes and stores them in this
 * dialog's fields. OutputAction reads them when OK is pressed, asks for a file, closes the dialog
 * and hands the writing to a background thread.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileChooser;
import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileFilter;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.output.CategoryCreator;
import jp.gr.java_conf.p_chin.page_scanner.output.FileCreator;
import jp.gr.java_conf.p_chin.page_scanner.output.creator.DefaultCategoryCreator;
import jp.gr.java_conf.p_chin.page_scanner.output.creator.TabDeliminatedCreator;

class OutputDialog extends JDialog
{
   /**
    * Only close sets this back to null.
    */
   private static OutputDialog dialog_ = null;
   // Outputting Category
   Category category_;
   /**
    * This field and the two checkboxes below are assigned by OutputPanel's constructor during
    * setComponents, so they are null until that runs.
    */
   private JList creatorList_;
   JCheckBox WUWelded_;
   JCheckBox WPEWelded_;

   private OutputDialog(Category category)
   {
      super(MainFrame.getInstance(), ResourceSupplier.get("title.dialog.output_result"), true);

      category_ = category;
      setComponents();
      pack();

      setLocationRelativeTo(MainFrame.getInstance());
      setResizable(false);

      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            close();
         }
      });
   }

   /**
    * While a dialog exists, it is returned with its original category and the argument is ignored;
    * a new category takes effect only after close.
    */
   public static OutputDialog getInstance(Category category)
   {
      if (dialog_ == null)
         dialog_ = new OutputDialog(category);

      return dialog_;
   }

   /**
    * Clearing dialog_ before disposing lets getInstance build a fresh dialog next time.
    */
   void close()
   {
      dialog_ = null;
      dispose();
   }

   private void setComponents()
   {
      JPanel content = new JPanel(new BorderLayout());
      // OutputPanel must be built here, before any button can fire, because it fills creatorList_
      // and the checkbox fields that OutputAction reads.
      content.add(new OutputPanel(this), BorderLayout.CENTER);

      JPanel wrapper = new JPanel(new GridLayout(1, 2, 5, 0));
      wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

      // Button >> Ok
      JButton btnOK = new JButton((String)UIManager.get("OptionPane.okButtonText"));
      btnOK.addActionListener(new OutputAction());
      // set default
      getRootPane().setDefaultButton(btnOK);

      // Button >> Cancel
      JButton btnCancel = new JButton((String)UIManager.get("OptionPane.cancelButtonText"));
      btnCancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      });

      wrapper.add(btnOK);
      wrapper.add(btnCancel);

      JPanel south = new JPanel();
      south.add(wrapper);
      content.add(south, BorderLayout.SOUTH);

      // add content
      getContentPane().add(content);
   }

   // Outputting Action
   // 1. Choose Output File by Showing Save Dialog
   // 2. Start File Outputting Thread
   class OutputAction implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // Selected Category Creator
         final CategoryCreator selectedValue = (CategoryCreator)creatorList_.getSelectedValue();
         // With nothing selected, an error is shown and the dialog stays open.
         if (selectedValue == null)
         {
            JOptionPane.showMessageDialog(
               OutputDialog.dialog_,
               ResourceSupplier.get("msg.err.nothing.list"),
               ResourceSupplier.get("title.dialog.error"),
               JOptionPane.ERROR_MESSAGE);

            return ;
         }

         ExtendedFileFilter filter = selectedValue.createFileFilter();

         // The chooser starts in the folder held in the dir.chooser system property. The default
         // file name is the category name plus the format's extension, for example 'news' and
         // 'txt' give 'news.txt'.
         ExtendedFileChooser chooser = new ExtendedFileChooser(System.getProperty("dir.chooser"));
         chooser.setMultiSelectionEnabled(false);
         chooser.addChoosableFileFilter(filter);
         // Set Default Selected File
         chooser.setSelectedFile(new File(
            category_.getCategoryName() +
            "." + filter.getDefaultExtension()));

         // If Canceled, Do Nothing
         if (chooser.showSaveDialog(MainFrame.getInstance()) == JFileChooser.CANCEL_OPTION)
            return;
         // The parent folder is written back to dir.chooser just below, so the next chooser opens
         // there.
         final File selectedFile = chooser.getSelectedFile();
         // Set Current Directory
         System.setProperty("dir.chooser", selectedFile.getParent());

         // Close Dialog
         close();

         // Outputing Thread
         Thread makeFileThread = new Thread()
         {
            public void run()
            {
               try
               {
                  // The checkbox states are read when the thread runs, after the dialog has been
                  // disposed; the components still hold their values.
                  FileCreator creator = new FileCreator(
                     selectedFile.getParentFile(),
                     selectedValue);

                  creator.create(
                     (Category)category_.clone(),
                     selectedFile,
                     WUWelded_.isSelected(),
                     WPEWelded_.isSelected());
               }
               catch (Exception e)
               {
                  // Any failure while writing, including one from FileCreator's constructor, is
                  // shown as an error message over the main window.
                  JOptionPane.showMessageDialog(MainFrame.getInstance(),
                     ResourceSupplier.get("msg.err.save.file", e),
                     ResourceSupplier.get("title.dialog.error"),
                     JOptionPane.ERROR_MESSAGE);
               }
            }
         };
         // add waited thread
         MainFrame.getInstance().addWaitedThread(makeFileThread);
         // The thread is registered with the main frame before it starts.
         makeFileThread.start();
      }
   }

   private static class OutputPanel extends JPanel
   {
      /**
       * The list offers these two formats in this order, and the first one starts selected.
       */
      CategoryCreator[] creators;
      private final OutputDialog owner;

      OutputPanel(OutputDialog dlg)
      {
         super(new BorderLayout());

         owner = dlg;
         creators = new CategoryCreator[] {
            new DefaultCategoryCreator(),
            new TabDeliminatedCreator() };

         // "Creator List"
         String title = ResourceSupplier.get("title.border.creator_list");
         // An empty 5-pixel margin surrounds a raised bevel, which in turn surrounds the titled
         // border.
         setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(5, 5, 5, 5),
            BorderFactory.createCompoundBorder(
               BorderFactory.createBevelBorder(BevelBorder.RAISED),
               BorderFactory.createTitledBorder(title))));

         // Creator List
         dlg.creatorList_ = new JList(creators);
         // Initial Select
         dlg.creatorList_.setSelectedIndex(0);

         // WU Welded
         dlg.WUWelded_ = new JCheckBox(ResourceSupplier.get("item.word-url_welded"));

         // WPE Welded
         dlg.WPEWelded_ = new JCheckBox(ResourceSupplier.get("item.word-page-extract_welded"));

         JPanel check = new JPanel(new GridLayout(2, 1));
         check.add(dlg.WUWelded_);
         check.add(dlg.WPEWelded_);

         add(new JScrollPane(dlg.creatorList_), BorderLayout.CENTER);
         add(check, BorderLayout.SOUTH);
      }
   }
}
