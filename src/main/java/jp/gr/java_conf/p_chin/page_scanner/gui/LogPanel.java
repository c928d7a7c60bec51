/*
 * Shows the output of the "page_scanner" logger in a read-only text area that is trimmed to the
 * configured line count. Each record flows from the logger into a StreamHandler with
 * SimplerFormatter, then through a BufferedOutputStream and LogOutputStream into the text area's
 * append. The area sits in a floatable toolbar whose floating window is resizable. getInstance
 * creates the single panel, and with it the handler, on the first call.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.BorderLayout;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.plaf.basic.BasicToolBarUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.SimplerFormatter;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;

public class LogPanel extends JPanel {
  private static LogPanel logPanel_ = null;

  private JTextArea text_;

  private LogPanel() {
    super(new BorderLayout());

    text_ = new JTextArea(6, 60) {
      public synchronized void append(String str) {
        super.append(str);
        Document doc = getDocument();
        int maxNum = AppSettingsHelper.getSettings().getMaxLogLine();
        try {
          int lastPos = doc.getLength();
          int lastLine = getLineOfOffset(lastPos);
          if (lastLine > maxNum) {
            int pos = getLineEndOffset(lastLine - maxNum);
            doc.remove(0, pos);
            lastPos = doc.getLength();
          }
          // Caret moved to the end so the scroll pane follows the newest output.
          setCaretPosition(lastPos);
        } catch (BadLocationException e) {
          return;
        }
      }
    };
    text_.setLineWrap(true);
    text_.setEditable(false);

    final JToolBar bar =
        new JToolBar(ResourceSupplier.get("title.dialog.log")) {
          // Re-installs the resizable UI whenever the look and feel is updated, instead of the
          // look and feel's own toolbar UI.
          public void updateUI() {
            setUI(new ResizableToolBarUI(LogPanel.this));
            invalidate();
          }
        };
    bar.add(new JScrollPane(text_));

    add(bar, BorderLayout.CENTER);

    Logger logger = Logger.getLogger("page_scanner");
    try {
      Handler handler =
          new StreamHandler(
              new BufferedOutputStream(new LogOutputStream(this)),
              new SimplerFormatter()) {
        // Flushed per record because the BufferedOutputStream would otherwise hold text back from
        // the area.
        public void publish(LogRecord record) {
          super.publish(record);
          flush();
        }
      };
      logger.addHandler(handler);
    } catch (Exception e) {
      // Reported through the same logger, so handlers already attached to it can still show the
      // failure.
      logger.warning(ResourceSupplier.get("msg.err.save.log_file", e));
    }
  }

  /**
   * Lazy singleton, so the constructor runs and the handler is added only once.
   */
  public static LogPanel getInstance() {
    if (logPanel_ == null) {
      logPanel_ = new LogPanel();
    }
    return logPanel_;
  }

  private static class LogOutputStream extends OutputStream {
    private final LogPanel panel;

    private LogOutputStream(LogPanel panel) {
      this.panel = panel;
    }

    /**
     * Bytes are turned into text with the platform default charset.
     */
    public void write(int b) throws IOException {
      panel.text_.append(new String(new byte[]{(byte)b}));
    }

    public void write(byte[] b) throws IOException {
      panel.text_.append(new String(b));
    }

    public void write(byte[] b, int off, int len) throws IOException {
      panel.text_.append(new String(b, off, len));
    }
  }

  static class ResizableToolBarUI extends BasicToolBarUI {
    private final LogPanel panel;

    ResizableToolBarUI(LogPanel panel) {
      this.panel = panel;
    }

    /**
     * BasicToolBarUI's floating window is a JDialog, which the cast relies on; making it resizable
     * lets the detached log grow.
     */
    protected RootPaneContainer createFloatingWindow(JToolBar toolbar) {
      RootPaneContainer pane = super.createFloatingWindow(toolbar);

      ((JDialog)pane).setResizable(true);

      return pane;
    }
  }
}
