package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

class InfoPanel extends JDialog {
    /**
     * Loaded once, when the class is initialized, from the image path inside the application's
     * jar.
     */
    private final static Icon TITLE_ICON = JarResourceSupplier.getIcon("img/title.png");

    InfoPanel() {
        super(MainFrame.getInstance(), ResourceSupplier.get("title.dialog.app_info"), true);
        this.setComponents();
        this.pack();
        this.setLocationRelativeTo(MainFrame.getInstance());
        this.setResizable(false);

        this.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        InfoPanel.this.dispose();
                    }
                }
        );
    }

    private void setComponents() {
        // One constraints object is mutated between adds. GridBagLayout copies the constraints on
        // each add, so every field changed for one cell must be set back for the next, as the
        // later rows do.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill      = GridBagConstraints.NONE;
        gbc.insets   = new Insets(4, 4, 4, 4);
        gbc.anchor   = GridBagConstraints.WEST;

        JPanel infoPanel = new JPanel(new GridBagLayout());
        infoPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)
                )
        ));

        // 上段
        JLabel titleLabel = new JLabel(TITLE_ICON);
        gbc.gridx = 0;
        gbc.gridy = 0;
        infoPanel.add(titleLabel, gbc);

        // The property is read each time a dialog is built, not when the class loads.
        JLabel relLabel = new JLabel("- Released Number : " + System.getProperty("app.released"));
        gbc.gridx = 1;
        gbc.gridy = 0;
        // SOUTH places the release text at the bottom of its cell, level with the lower edge of
        // the image.
        gbc.anchor = GridBagConstraints.SOUTH;
        infoPanel.add(relLabel, gbc);

        // 下段
        JSeparator sep = new JSeparator();
        gbc.gridx     = 0;
        gbc.gridy     = 1;
        // REMAINDER with weightx 1.0 and horizontal fill stretches the separator across both
        // columns and any spare width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx   = 1.0;
        gbc.anchor    = GridBagConstraints.WEST;
        gbc.fill      = GridBagConstraints.HORIZONTAL;
        infoPanel.add(sep, gbc);

        JLabel copyrightLabel = new JLabel(System.getProperty("app.copyright"));
        gbc.gridx     = 0;
        gbc.gridy     = 2;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx   = 0.0;
        gbc.anchor    = GridBagConstraints.EAST;
        gbc.fill      = GridBagConstraints.NONE;
        infoPanel.add(copyrightLabel, gbc);

        this.getContentPane().add(infoPanel);
    }
}
