/*
 * Shows an HTML page in a read-only JEditorPane inside a scroll pane, loaded either from a URL
 * through load or from the built-in greeting in setDefaultPage. A hyperlink listener keeps the
 * link the mouse last entered in _pointedURL. The pane's TransferHandler serves that link as text
 * through URLTransferable when the user drags, and JEditorPaneDragController, registered as both
 * mouse listeners, starts the drags. Clicking a link runs the browser command from application
 * settings with the link's URL appended as the last argument.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import jp.gr.java_conf.p_chin.com.gui.dnd.TextTransferable;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;

public class BoardPanel extends JPanel {
    private JEditorPane _editor;

    /**
     * Set on every ENTERED event and never cleared on exit, so it holds the most recently entered
     * link; it is null until the mouse first enters one.
     */
    private URL _pointedURL;

    public BoardPanel() {
        super(new BorderLayout());

        this.setPreferredSize(new Dimension(150, 150));
        this.setBorder(BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.info")));

        // JEditorPane
        _editor =
            new JEditorPane() {
                // The handler is set after super.updateUI() so it is in place after each UI
                // delegate install, including the call made while the pane is being constructed.
                public void updateUI() {
                    super.updateUI();
                    this.invalidate();

                    this.setTransferHandler(
                            new TransferHandler() {
                                // Dragソースとなるドラッグ用のTransferableを提供
                                protected Transferable createTransferable(JComponent c) {
                                    // A new transferable per drag; it reads _pointedURL only when
                                    // the data is requested.
                                    return BoardPanel.this.new URLTransferable();
                                }

                                // Dragで受け付けるDndまたはCopy
                                public int getSourceActions(JComponent c) {
                                    // Copy is the only source action, so a drag never removes
                                    // anything from the pane.
                                    return DnDConstants.ACTION_COPY;
                                }
                            }
                    );
                }
            };

        // Must stay non-editable: the HTML kit fires hyperlink ENTERED and ACTIVATED events only
        // when the pane is not editable.
        _editor.setEditable(false);

        // 独自のMouse Dragリスナー登録
        JEditorPaneDragController dragPlugin = new JEditorPaneDragController(_editor);

        _editor.addMouseListener(dragPlugin);
        _editor.addMouseMotionListener(dragPlugin);

        // ハイパーリンクの監視
        _editor.addHyperlinkListener(
                new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent evt) {
                        // ポイントしているURLの取得
                        if (evt.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                            BoardPanel.this._pointedURL = evt.getURL();
                        } else if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            // クリック処理
                            String browserPath = AppSettingsHelper.getSettings().getBrowserCmd();
                            // A null or empty browser setting shows an information message instead
                            // of running anything.
                            if ((browserPath != null) && (!"".equals(browserPath))) {
                                try {
                                    // exec starts the browser and returns without waiting for it.
                                    Runtime.getRuntime().exec(browserCommand(browserPath, evt.getURL()));
                                } catch (IOException ioe) {
                                    // An IOException from exec, for example when the program
                                    // cannot be found, is passed into the localized error text.
                                    JOptionPane.showMessageDialog(
                                        MainFrame.getInstance(),
                                        ResourceSupplier.get("msg.err.invalid.browser_path", ioe),
                                        ResourceSupplier.get("title.dialog.error"),
                                        JOptionPane.ERROR_MESSAGE
                                    );
                                }
                            } else {
                                JOptionPane.showMessageDialog(
                                    MainFrame.getInstance(),
                                    ResourceSupplier.get("msg.err.nothing.browser_path"),
                                    ResourceSupplier.get("title.dialog.info"),
                                    JOptionPane.INFORMATION_MESSAGE
                                );
                            }
                        }
                    }
                }
        );

        JScrollPane scPane = new JScrollPane(_editor);

        this.add(scPane, BorderLayout.CENTER);
    }

    private static String[] browserCommand(String browserPath, URL url) {
        StringTokenizer st = new StringTokenizer(browserPath);
        String[] cmd = new String[st.countTokens() + 1];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmd[i] = st.nextToken();
        }
        cmd[cmd.length - 1] = String.valueOf(url);
        return cmd;
    }

    public void load(String boardURL) throws IOException {
        // new URL throws MalformedURLException, which is an IOException, so this one throws clause
        // also covers a badly formed string.
        this.load(new URL(boardURL));
    }

    public void load(URL boardURL) throws IOException {
        _editor.setPage(boardURL);
    }

    public void setDefaultPage() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("<HTML>");
        sb.append("<BODY BGCOLOR=\"#CCFFCC\">");
        sb.append("<TABLE WIDTH=\"100%\" CELLPADDING=\"5\"><TR><TD>");
        sb.append("<FONT SIZE=\"3\">");
        sb.append("<B><U>Let's take it easy.</U></B>");
        sb.append("</FONT>");
        sb.append("</TD></TR></TABLE>");
        sb.append("<TABLE WIDTH=\"100%\" CELLPADDING=\"10\"><TR><TD>");
        sb.append("<FONT SIZE=\"2\">");
        sb.append(" Thank you for using Page Scanner.");
        sb.append("</FONT>");
        sb.append("</TD></TR></TABLE>");
        sb.append("</BODY>");
        sb.append("</HTML>");

        // Must come before setText: setContentType installs the HTML editor kit whose document the
        // text is then parsed into.
        _editor.setContentType("text/html");
        _editor.setText(sb.toString());
    }

    class URLTransferable extends TextTransferable {
        /* overriden */
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            // The URL is read at transfer time, so a drag carries whichever link was last entered.
            String result = BoardPanel.this._pointedURL.toString();

            // String型でも良いので確認
            if (String.class.equals(flavor.getRepresentationClass())) {
                return result;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
