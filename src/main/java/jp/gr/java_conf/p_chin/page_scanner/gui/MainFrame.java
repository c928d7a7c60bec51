/*
 * Main application window, created once through getInstance. It applies the configured look and
 * feel and builds the menu bar and the panel grid. It then restores saved bounds or packs, and
 * shows itself. The category panel and the search results panel are wired as property change
 * listeners of each other. Closing, from the window or from the File menu, waits for each
 * registered thread behind a wait dialog, saves the bounds and exits the JVM.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.gui.BlockOutDialog;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryPanel;
import jp.gr.java_conf.p_chin.page_scanner.gui.form.FormSettingDialog;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.SearchResultsPanel;

public class MainFrame extends JFrame {
  private static MainFrame frame_ = null;

  /**
   * Threads close joins before exit; filled through addWaitedThread.
   */
  private List waitedThreads_;

  /**
   * Wait dialog shown during close; non-null once close has begun waiting, which blocks re-entry.
   */
  private BlockOutDialog blockOut_;

  private MainFrame() {
    super(ResourceSupplier.get("title.dialog.main"));

    setIconImage(JarResourceSupplier.getIcon("img/hand-glass.png").getImage());

    waitedThreads_ = new LinkedList();

    // The look and feel is set before the menu and components are built so they pick it up, and
    // the frame itself is refreshed; any failure leaves the current look and feel.
    try {
      UIManager.setLookAndFeel(AppSettingsHelper.getSettings().getLooks());
      FontSupplier.reload();
      SwingUtilities.updateComponentTreeUI(this);
    } catch (Exception e) {
    }

    setMenu();

    setComponents();

    // Saved bounds win; without them the frame takes its preferred size.
    Rectangle rectangle = FrameFigureHolder.get();
    if (rectangle == null) {
      pack();
    } else {
      setBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    setVisible(true);

    // Window closing goes through close, so the registered threads are waited for before exit.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
  }

  public static MainFrame getInstance() {
    if (frame_ == null) {
      frame_ = new MainFrame();
    }
    return frame_;
  }

  private void setComponents() {
    // Column 0 holds the category panel (rows 0-2) above the board panel (rows 3-4). Column 1
    // holds the title, a separator and the results panel (rows 2-4). The log panel fills row 5
    // across all columns. Only the board and results panels take extra vertical space.
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    final CategoryPanel catePanel = CategoryPanel.getInstance();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 3;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    panel.add(catePanel, c);

    final BoardPanel boardPanel = new BoardPanel();
    try {
      boardPanel.load(ResourceSupplier.get("url.info"));
    } catch (Exception e) {
      // An info page that fails to load is replaced by the default page.
      boardPanel.setDefaultPage();
    }
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 1;
    c.gridheight = 2;
    c.weightx = 0;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    panel.add(boardPanel, c);

    LogPanel logPanel = LogPanel.getInstance();
    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    panel.add(logPanel, c);

    TitlePanel titlePanel = new TitlePanel();
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    panel.add(titlePanel, c);

    JSeparator separator = new JSeparator();
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    panel.add(separator, c);

    final SearchResultsPanel resultsPanel = new SearchResultsPanel();
    // Each panel listens to the other's property changes, so changes flow both ways.
    catePanel.addPropertyChangeListener(resultsPanel);
    resultsPanel.addPropertyChangeListener(catePanel);
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 3;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    panel.add(resultsPanel, c);

    // Wrapped in a scroll pane so the grid stays reachable when the frame is smaller than its
    // preferred size.
    getContentPane().add(new JScrollPane(panel));
  }

  private void setMenu() {
    JMenuBar bar = new JMenuBar();

    JMenu file = new JMenu(ResourceSupplier.get("menu.bar.file"));
    file.setMnemonic('f');
    JMenuItem item = new JMenuItem(ResourceSupplier.get("menu.bar.end"));
    item.setMnemonic('x');
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    file.add(item);
    bar.add(file);

    JMenu option = new JMenu(ResourceSupplier.get("menu.bar.option"));
    option.setMnemonic('o');
    item = new JMenuItem(ResourceSupplier.get("menu.bar.g_settings"));
    item.setMnemonic('g');
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SettingDialog.getInstance().setVisible(true);
      }
    });
    option.add(item);
    item = new JMenuItem(ResourceSupplier.get("menu.bar.f_settings"));
    item.setMnemonic('f');
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        FormSettingDialog.getInstance().setVisible(true);
      }
    });
    option.add(item);
    item = new JMenuItem(ResourceSupplier.get("menu.bar.app_info"));
    item.setMnemonic('a');
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new info panel is made on each click, while the other menu items reuse single dialog
        // instances.
        new InfoPanel().setVisible(true);
      }
    });
    option.add(item);
    bar.add(option);

    JMenu tool = new JMenu(ResourceSupplier.get("menu.bar.tool"));
    tool.setMnemonic('t');
    item = new JMenuItem(ResourceSupplier.get("menu.bar.p_zipped"));
    item.setMnemonic('p');
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pZippedURLTestDialog.getInstance().setVisible(true);
      }
    });
    tool.add(item);
    bar.add(tool);

    setJMenuBar(bar);
  }

  public void addWaitedThread(Thread thread) {
    waitedThreads_.add(thread);
  }

  public void close() {
    // A close already under way, with its wait dialog created, makes later calls return at once.
    if (blockOut_ != null) {
      return;
    }
    // The dialog is created at the first thread still alive, and each live thread is joined in
    // list order; an interrupted join moves on to the next thread.
    for (int i = 0; i < waitedThreads_.size(); i++) {
      Thread thread = (Thread)waitedThreads_.get(i);
      if (thread.isAlive()) {
        if (blockOut_ == null) {
          blockOut_ = new BlockOutDialog(this,
                                         ResourceSupplier.get("msg.info.wait"));
          blockOut_.show();
        }
        try {
          thread.join();
        } catch (InterruptedException e) {
        }
      }
    }
    // Closed only if some thread was still alive and the dialog was shown.
    if (blockOut_ != null) {
      blockOut_.close();
    }

    try {
      // Bounds are saved for the next start; failures are ignored so the exit still happens.
      FrameFigureHolder.put(getBounds());
    } catch (Exception e) {
    }

    System.exit(0);
  }
}
