/*
 * Shows a category's search infos in a single-selection list, with delete, import and export icon
 * buttons below it. Delete is also on a right-click popup and the Delete key. Every selection
 * change is passed on as an "info_edit" property change, and each action's enabled flag is then
 * recomputed from its own isEnabled override, which reads the category and the list. As a
 * PropertyChangeListener the panel reacts only to "info_list" events: a null value clears the
 * selection, and any other value is added to the model and selected. Export writes the list to an
 * XML file on a thread registered with the main frame. Import loads a file, converting it first
 * when loading throws UnsupportedOperationException.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.gr.java_conf.p_chin.com.gui.FilledIconButton;
import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileChooser;
import jp.gr.java_conf.p_chin.com.gui.filechooser.XMLFileFilter;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

/**
 * 検索設定パネル
 * 下部のアイコンで編集が可能な検索設定一覧を表示する
 */
class SearchInfoListPanel extends JPanel
    implements PropertyChangeListener {

  /**
   * Only property events with this name are handled by propertyChange; all others are ignored.
   */
  public static final String PROPS_NAME = "info_list";

  private static final Icon INFO_ICON
      = JarResourceSupplier.getIcon("img/doc-detail-one.png");

  private JList list_;

  Category category_;

  private JPopupMenu popup_;
  private Action deleteAction_;
  private Action importAction_;
  private Action exportAction_;

  /**
   * Field initializers run before the constructor body, so the three action fields are already set
   * when the buttons, popup and key binding use them. The same array drives every enabled-state
   * refresh.
   */
  private Action[] actions_ = {
      deleteAction_ = new DeleteAction(this),
      importAction_ = new ImportAction(this),
      exportAction_ = new ExportAction(this),
  };

  SearchInfoListPanel(Category category) {
    super(new BorderLayout());

    category_ = category;

    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    list_ = new JList(new SearchInfoListModel(category_));
    list_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list_.setCellRenderer(new SearchInfoListCellRenderer(this));
    // The fixed 190-pixel cell width and five visible rows fix the preferred size of the scroll
    // pane's viewport.
    list_.setFixedCellWidth(190);
    list_.setVisibleRowCount(5);

    // All three mouse events are sent to showPopup because which one is the popup trigger differs
    // by platform; showPopup discards the others with isPopupTrigger.
    list_.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        showPopup(me);
      }
      public void mouseClicked(MouseEvent me) {
        showPopup(me);
      }
      public void mouseReleased(MouseEvent me) {
        showPopup(me);
      }
    });
    list_.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent lse) {
        // Intermediate events during a drag are skipped, so listeners get one "info_edit" per
        // final selection.
        if (lse.getValueIsAdjusting())
          return;
        firePropertyChange("info_edit", null, list_.getSelectedValue());
        // isEnabled is overridden to compute the state, so passing its result to setEnabled stores
        // that value and fires the "enabled" change that bound buttons and menu items follow.
        for (int i = 0; i < actions_.length; i++)
          actions_[i].setEnabled(actions_[i].isEnabled());
      }
    });

    add(new JScrollPane(list_), BorderLayout.CENTER);

    popup_ = new JPopupMenu();
    popup_.add(deleteAction_);

    JPanel buttonPanel = new JPanel(new FlowLayout());
    buttonPanel.add(new FilledIconButton(deleteAction_));
    buttonPanel.add(new FilledIconButton(importAction_));
    buttonPanel.add(new FilledIconButton(exportAction_));

    add(buttonPanel, BorderLayout.SOUTH);

    // Registered for the whole focused window, so Delete works even when the list itself does not
    // have focus.
    registerKeyboardAction(
      deleteAction_,
      KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );
  }

  final void showPopup(MouseEvent me) {
    if (!me.isPopupTrigger())
      return;

    // One click can deliver several trigger events, so an already open popup is not shown again.
    if (popup_.isVisible())
      return;

    // The row under the pointer is selected first so the popup's delete acts on that row; on an
    // empty list locationToIndex gives -1, which clears the selection.
    list_.setSelectedIndex(
      list_.locationToIndex(
        new Point(me.getX(), me.getY())
      )
    );
    popup_.show(list_, me.getX(), me.getY());
  }

  void setSelectedValue(SearchInfo value) {
    list_.setSelectedValue(value, true);
  }

  public void propertyChange(PropertyChangeEvent pce) {
    if (!pce.getPropertyName().equals(PROPS_NAME))
      return;

    // The new value must be a SearchInfo or null; a null value only clears the selection.
    SearchInfo si = (SearchInfo)pce.getNewValue();
    if (si == null) {
      list_.clearSelection();
      return;
    }

    ((SearchInfoListModel)list_.getModel()).addElement(si);
    // Selecting the added entry scrolls to it and runs the selection listener, which republishes
    // it as "info_edit" and refreshes the actions.
    list_.setSelectedValue(si, true);
  }


  /**
   * Draws each entry as its page name with a fixed icon, taking the value from the model by index
   * and copying the list's selection colours, enabled state and font.
   */
  private static class SearchInfoListCellRenderer
      extends DefaultListCellRenderer {

    private final SearchInfoListPanel owner;

    private SearchInfoListCellRenderer(SearchInfoListPanel owner) {
      this.owner = owner;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                              boolean isSelected, boolean cellHasFocus) {

      setComponentOrientation(list.getComponentOrientation());
      SearchInfo si = (SearchInfo)list.getModel().getElementAt(index);
      setText(si.getPageName());
      setIcon(INFO_ICON);

      if (isSelected) {
        setForeground(list.getSelectionForeground());
        setBackground(list.getSelectionBackground());
      }
      else {
        setForeground(list.getForeground());
        setBackground(list.getBackground());
      }

      setEnabled(list.isEnabled());
      setFont(list.getFont());

      // A focused cell gets the look-and-feel focus border; otherwise DefaultListCellRenderer's
      // noFocusBorder keeps the cell the same size.
      if (cellHasFocus)
        setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
      else
        setBorder(noFocusBorder);

      return this;
    }

  }


  /**
   * Enabled only when the category holds at least one search info and is not simple. The
   * constructor's setEnabled(false) is just the stored flag bound buttons show until the first
   * refresh.
   */
  static class ExportAction extends AbstractAction {

    final SearchInfoListPanel owner;

    private ExportAction(SearchInfoListPanel owner) {
      super(
        ResourceSupplier.get("tip.export_info"),
        JarResourceSupplier.getIcon("img/doc-export.png")
      );
      this.owner = owner;
      setEnabled(false);
    }

    public boolean isEnabled() {
      return owner.category_.searchInfoSize() != 0 && !owner.category_.isSimple();
    }

    public void actionPerformed(ActionEvent ae) {
      // The start folder comes from the "dir.chooser" system property, which is reset to the
      // chosen file's folder so the next dialog opens there.
      ExtendedFileChooser chooser
          = new ExtendedFileChooser(System.getProperty("dir.chooser"));
      chooser.setMultiSelectionEnabled(false);
      chooser.addChoosableFileFilter(new XMLFileFilter());
      // The suggested name is the category's string form plus "-info.xml".
      chooser.setSelectedFile(
        new File(owner.category_ + "-info.xml")
      );

      if (chooser.showSaveDialog(DetailDialog.getInstance())
          == JFileChooser.CANCEL_OPTION) {
        return;
      }
      final File file = chooser.getSelectedFile();
      System.setProperty("dir.chooser", file.getParent());

      // Storing runs off the event thread and is handed to the main frame's addWaitedThread before
      // starting; only FileNotFoundException is reported to the user.
      Thread th = new Thread() {
        public void run() {
          try {
            owner.category_.storeInfoList(file);
          }
          catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(
                DetailDialog.getInstance(),
                ResourceSupplier.get("msg.err.save.file", e),
                ResourceSupplier.get("title.dialog.error"),
                JOptionPane.ERROR_MESSAGE);
          }
        }
      };
      MainFrame.getInstance().addWaitedThread(th);
      th.start();
    }

  }


  /**
   * Enabled whenever the category is not simple, even when the list is empty.
   */
  private static class ImportAction extends AbstractAction {

    private final SearchInfoListPanel owner;

    private ImportAction(SearchInfoListPanel owner) {
      super(
        ResourceSupplier.get("tip.import_info"),
        JarResourceSupplier.getIcon("img/doc-import.png")
      );
      this.owner = owner;
      setEnabled(false);
    }

    public boolean isEnabled() {
      return !owner.category_.isSimple();
    }

    public void actionPerformed(ActionEvent ae) {
      ExtendedFileChooser chooser
          = new ExtendedFileChooser(System.getProperty("dir.chooser"));
      chooser.setMultiSelectionEnabled(false);
      chooser.addChoosableFileFilter(new XMLFileFilter());

      // The extra checkbox in this dialog is read back through chooser.isSelected to decide
      // whether the source file is deleted after a successful import.
      if (chooser.showOpenDialogWithCheck(
          DetailDialog.getInstance(),
          ResourceSupplier.get("item.delete_read_file")) == JFileChooser.CANCEL_OPTION) {
        return;
      }
      File file = chooser.getSelectedFile();
      System.setProperty("dir.chooser", file.getParent());
      try {
        // UnsupportedOperationException leads to a convert-then-reload path. Any other exception,
        // or a failure in that conversion or reload, shows an error and returns before the file is
        // deleted or the list reloaded.
        owner.category_.loadInfoList(file);
      }
      catch (UnsupportedOperationException e) {
        try {
          owner.category_.convertInfoList(file);
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(
            DetailDialog.getInstance(),
            ResourceSupplier.get("msg.err.fault.conv_file"),
            ResourceSupplier.get("title.dialog.error"),
            JOptionPane.ERROR_MESSAGE
          );
          return;
        }
        try {
          owner.category_.loadInfoList(file);
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(
            DetailDialog.getInstance(),
            ResourceSupplier.get("msg.err.format.file"),
            ResourceSupplier.get("title.dialog.error"),
            JOptionPane.ERROR_MESSAGE
          );
          return;
        }
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(
          DetailDialog.getInstance(),
          ResourceSupplier.get("msg.err.format.file"),
          ResourceSupplier.get("title.dialog.error"),
          JOptionPane.ERROR_MESSAGE
        );
        return;
      }

      // Reached only after a load succeeded, so the file is never deleted after a failed import.
      if (chooser.isSelected())
        file.delete();

      ((SearchInfoListModel)owner.list_.getModel()).reload();
      // The actions depend on the entries now in the list, as after a selection change.
      for (int i = 0; i < owner.actions_.length; i++)
        owner.actions_[i].setEnabled(owner.actions_[i].isEnabled());
    }

  }


  /**
   * Enabled only while a row is selected and the category is not simple; the button, popup item
   * and Delete key all share this action.
   */
  private static class DeleteAction extends AbstractAction {

    private final SearchInfoListPanel owner;

    private DeleteAction(SearchInfoListPanel owner) {
      super(
        ResourceSupplier.get("tip.catego_delete"),
        JarResourceSupplier.getIcon("img/doc-delete-one.png")
      );
      this.owner = owner;
      setEnabled(false);
    }

    public boolean isEnabled() {
      return owner.list_.getSelectedValue() != null
        && !owner.category_.isSimple();
    }

    public void actionPerformed(ActionEvent ae) {
      // The page name is prefixed to the confirm message, and the entry is removed from the model
      // only when the user answers OK.
      SearchInfo info = (SearchInfo)owner.list_.getSelectedValue();
      if (JOptionPane.showConfirmDialog(
              DetailDialog.getInstance(),
              info.getPageName() + ResourceSupplier.get("msg.info.operate.delete_specified"),
              ResourceSupplier.get("title.dialog.confirm"),
              JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
        return;
      }
      ((SearchInfoListModel)owner.list_.getModel()).remove(info);
    }

  }

}
