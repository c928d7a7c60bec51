/*
 * Shows a stand-alone frame reporting that the application could not start. A fixed localized
 * heading sits above the given message, with an OK button below. Both the OK button and the
 * window's close box go through close(), which ends the whole JVM. The constructor only builds and
 * packs the frame; it is neither positioned nor made visible here.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

public class ErrorFrame extends JFrame {

    public ErrorFrame(String errMsg) {
        super(ResourceSupplier.get("title.dialog.error"));

        JPanel infoPanel = new JPanel();

        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

        JLabel titleLabel  = new JLabel(ResourceSupplier.get("msg.err.invalid.boot_appli"));
        infoPanel.add(titleLabel);

        infoPanel.add(Box.createVerticalStrut(10));

        JLabel  infoLabel = new JLabel(errMsg);
        infoPanel.add(infoLabel);

        infoPanel.add(Box.createVerticalStrut(10));

        JPanel btnPanel = new JPanel();

        JButton okBtn = new JButton((String)(UIManager.get("OptionPane.okButtonText")));

        // Enter presses OK, which exits.
        this.getRootPane().setDefaultButton(okBtn);

        okBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        ErrorFrame.this.close();
                    }
                }
        );
        btnPanel.add(okBtn);

        infoPanel.add(btnPanel);

        Container cont = this.getContentPane();
        cont.add(infoPanel);

        this.setResizable(false);
        this.pack();

        // Closing the window also goes through close(), so the frame never just hides while the
        // JVM keeps running.
        this.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        ErrorFrame.this.close();
                    }
                }
        );
    }

    final void close() {
        // Ends the process with status 0 even though this frame reports a failure.
        System.exit(0);
    }
}
