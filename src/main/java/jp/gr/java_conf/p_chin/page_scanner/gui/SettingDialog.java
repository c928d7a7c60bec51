/*
 * Modal dialog that edits the application's AppSettings on two tabs, a general tab and a proxy
 * tab, and on OK writes the edits back, applies them and saves them. getInstance keeps one dialog
 * at a time. The tab panels are static nested classes that build the input controls and assign
 * them into the owning dialog's fields, so isValidValue and UpdateListener read controls they did
 * not create. OK validates, copies every control into the shared settings object, sets the proxy
 * system properties, restyles the main frame and stores the settings on a separate thread. Both OK
 * and Cancel end in close, which drops the singleton so the next getInstance rebuilds every
 * control from the stored settings.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;

class SettingDialog extends JDialog {
    /**
     * Holds the open dialog from getInstance until close, which resets it to null so that edits
     * from a cancelled dialog are dropped and not shown again.
     */
    static SettingDialog dialog_ = null;

    /**
     * Filled in by GeneralPanel with its bounded number models; UpdateListener reads each value
     * back as an int.
     */
    private JSpinner threadSizeCtrl_,
                     logLineCtrl_,
                     pZippedCtrl_;
    private JTextField browserField_;
    /**
     * Assigned by GeneralPanel; isValidValue requires its trimmed text to name a path that exists.
     */
    JTextField outputField_;
    private JCheckBox proxyCheck_;
    /**
     * Assigned by ProxyPanel and enabled only while proxyCheck_ is selected; isValidValue checks
     * that both hold non-empty text only in that case.
     */
    JTextField proxyHostField_,
                    proxyPortField_;
    /**
     * Assigned by ProxyPanel and enabled or disabled together with the proxy host and port fields.
     */
    JCheckBox cacheCheck_;
    /**
     * Holds one LAFInfoWrapper per installed look and feel, so that the selected item can be cast
     * and its class name read.
     */
    private JComboBox lafBox_;
    private JCheckBox cookieCheck_;

    /**
     * Private, so instances come only from getInstance; the third super argument makes the dialog
     * modal over the main frame. setComponents must run before pack, because pack sizes the window
     * from the tabs and buttons it adds. The window-closing listener sends the title-bar close
     * through close, so the singleton is cleared the same way as on Cancel.
     */
    private SettingDialog() {
        super(MainFrame.getInstance(),
              ResourceSupplier.get("title.dialog.g_settings"),
              true);
        setComponents();
        pack();
        setLocationRelativeTo(MainFrame.getInstance());
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /**
     * Creates the dialog lazily and returns the same instance until close runs; after that a new
     * dialog is built with controls reread from AppSettings.
     */
    public static SettingDialog getInstance() {
        if (dialog_ == null) {
            dialog_ = new SettingDialog();
        }
        return dialog_;
    }

    /**
     * Clearing dialog_ before dispose means no later getInstance call can return this disposed
     * window.
     */
    void close() {
        dialog_ = null;
        dispose();
    }

    /**
     * Checks inputs in a fixed order and reports only the first failure, in a message box, before
     * returning false. The order is: trimmed output directory empty, then no file at that path,
     * then proxy enabled with an empty host or port. For example, output text "  " trims to "" and
     * shows the nothing-output-dir message. When all checks pass, it installs the chosen look and
     * feel in UIManager, where it stays for UpdateListener to apply to the main frame. It returns
     * true only when that install succeeds.
     */
    private boolean isValidValue() {
        if ("".equals(outputField_.getText().trim())) {
            JOptionPane.showMessageDialog(
                dialog_,
                ResourceSupplier.get("msg.err.nothing.output_dir"),
                ResourceSupplier.get("title.dialog.error"),
                JOptionPane.ERROR_MESSAGE
            );
        } else if (!(new File(outputField_.getText().trim())).exists()) {
            JOptionPane.showMessageDialog(
                dialog_,
                ResourceSupplier.get("msg.err.invalid.output_dir"),
                ResourceSupplier.get("title.dialog.error"),
                JOptionPane.ERROR_MESSAGE
            );
        } else if (proxyCheck_.isSelected()
                   && ("".equals(proxyHostField_.getText().trim())
                       || "".equals(proxyPortField_.getText().trim()))
        ) {
            JOptionPane.showMessageDialog(
                dialog_,
                ResourceSupplier.get("msg.err.nothing.proxy_info"),
                ResourceSupplier.get("title.dialog.error"),
                JOptionPane.ERROR_MESSAGE
            );
        } else {
            // Applying the chosen look and feel also checks that it can be loaded
            try {
                UIManager.setLookAndFeel(
                    ((LAFInfoWrapper)lafBox_.getSelectedItem()).getClassName()
                );
            } catch (Exception e) {
                // A look and feel that cannot be installed is reported as information and the
                // method returns false, so the dialog stays open for another choice.
                JOptionPane.showMessageDialog(
                    dialog_,
                    ResourceSupplier.get("msg.err.invalid.laf"),
                    ResourceSupplier.get("title.dialog.info"),
                    JOptionPane.INFORMATION_MESSAGE
                );
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Builds a tabbed pane whose panels fill in this dialog's control fields while they are
     * constructed, and below it a centred OK/Cancel row.
     */
    private void setComponents() {
        final JPanel totalPanel = new JPanel(new BorderLayout());
        final JTabbedPane    tab = new JTabbedPane();

        // Each panel receives this dialog so it can assign the dialog's fields; the panels must be
        // constructed before anything reads those fields.
        tab.add(
            ResourceSupplier.get("title.tab.various"),
            new GeneralPanel(this)
        );
        tab.add(
            ResourceSupplier.get("title.tab.proxy"),
            new ProxyPanel(this)
        );
        tab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        totalPanel.add(tab, BorderLayout.CENTER);

        final JPanel  buttonSet = new JPanel(new GridLayout(1, 2, 5, 0));
        // Button texts come from the look and feel's OptionPane defaults, so they match the texts
        // on standard option pane buttons.
        final JButton okButton = new JButton((String)UIManager.get("OptionPane.okButtonText")),
                      cancelButton = new JButton((String)UIManager.get("OptionPane.cancelButtonText"));
        
        buttonSet.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        okButton.addActionListener(new UpdateListener());
        // Makes Enter act as OK, which still validates before anything is saved.
        getRootPane().setDefaultButton(okButton);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttonSet.add(okButton);
        buttonSet.add(cancelButton);
        // The default FlowLayout of this wrapper keeps the two-button grid at its preferred size
        // and centred, so the buttons do not stretch across the whole south edge.
        final JPanel tmp = new JPanel();
        tmp.add(buttonSet);
        totalPanel.add(tmp, BorderLayout.SOUTH);
        getContentPane().add(totalPanel);
    }

    /**
     * Builds the proxy tab and stores its controls in the given dialog; starting values and
     * enabled states come from the current AppSettings.
     */
    static class ProxyPanel extends JPanel {
        AppSettings settings;
        final SettingDialog dialog;

        ProxyPanel(SettingDialog dialog) {
            super(new GridBagLayout());
            this.dialog = dialog;
            settings = AppSettingsHelper.getSettings();
            // One constraints object is reused for every cell, so each add sets gridx, gridy and
            // gridwidth explicitly; GridBagLayout copies the constraints when a component is
            // added.
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridheight = 1;
            gc.weightx = 0;
            gc.weighty = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.insets = new Insets(2, 2, 2, 2);
            gc.anchor = GridBagConstraints.WEST;

            dialog.proxyCheck_ = new JCheckBox(
                ResourceSupplier.get("item.use_proxy"),
                settings.isUseProxy()
            );
            // Enables or disables the host field, the port field and the cache checkbox together
            // as the box toggles. The listener refers to fields assigned further down this
            // constructor. It runs only on later state changes, because the box got its starting
            // state before the listener was added.
            dialog.proxyCheck_.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        dialog.proxyHostField_.setEnabled(true);
                        dialog.proxyPortField_.setEnabled(true);
                        dialog.cacheCheck_.setEnabled(true);
                    } else {
                        dialog.proxyHostField_.setEnabled(false);
                        dialog.proxyPortField_.setEnabled(false);
                        dialog.cacheCheck_.setEnabled(false);
                    }
                }
            });
            gc.gridx = 0;
            gc.gridy = 0;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.proxyCheck_, gc);

            // An empty spacer 20 pixels wide in column 0 indents the host, port and cache rows
            // under the checkbox.
            final JPanel tmp = new JPanel();
            tmp.setPreferredSize(new Dimension(20, 0));
            gc.gridx = 0;
            gc.gridy = 1;
            gc.gridwidth = 1;
            add(tmp, gc);

            final JLabel hostLabel = new JLabel(
                ResourceSupplier.get("item.proxy_host")
                + " : "
            );
            gc.gridx = 1;
            gc.gridy = 1;
            gc.gridwidth = 1;
            add(hostLabel, gc);
            dialog.proxyHostField_ = new JTextFieldWithPopup(settings.getProxyHost(), 25);
            // Starts enabled only if proxy use is already on, the same state the checkbox listener
            // would set.
            dialog.proxyHostField_.setEnabled(settings.isUseProxy());
            gc.gridx = 2;
            gc.gridy = 1;
            gc.gridwidth = 1;
            add(dialog.proxyHostField_, gc);

            final JLabel portLabel = new JLabel(
                ResourceSupplier.get("item.proxy_port")
                + " : "
            );
            gc.gridx = 1;
            gc.gridy = 2;
            gc.gridwidth = 1;
            add(portLabel, gc);
            dialog.proxyPortField_ = new JTextFieldWithPopup(settings.getProxyPort(), 3);
            dialog.proxyPortField_.setEnabled(settings.isUseProxy());
            gc.gridx = 2;
            gc.gridy = 2;
            gc.gridwidth = 1;
            add(dialog.proxyPortField_, gc);

            // Spans columns 1 and 2 so it lines up under the labels and fields.
            dialog.cacheCheck_ = new JCheckBox(
                ResourceSupplier.get("item.not_use_cache"),
                settings.isNotUseCache()
            );
            dialog.cacheCheck_.setEnabled(settings.isUseProxy());
            gc.gridx = 1;
            gc.gridy = 3;
            gc.gridwidth = 2;
            add(dialog.cacheCheck_, gc);
        }
    }

    /**
     * Wraps a LookAndFeelInfo so the combo box shows the plain name. equals compares names only,
     * which lets a wrapper newly built from the current LookAndFeel select the matching installed
     * entry.
     */
    private static class LAFInfoWrapper extends LookAndFeelInfo {
        private final SettingDialog dialog;

        LAFInfoWrapper(SettingDialog dialog, String name, String className) {
            super(name, className);
            this.dialog = dialog;
        }

        LAFInfoWrapper(SettingDialog dialog, LookAndFeelInfo info) {
            this(dialog, info.getName(), info.getClassName());
        }

        public String toString() {
            return getName();
        }

        public boolean equals(Object obj) {
            return getName().equals(((LAFInfoWrapper)obj).getName());
        }
    }

    /**
     * Builds the general tab and assigns each control into the dialog: three spinners, a browser
     * command field, an output directory field with a chooser button, a cookie checkbox and a look
     * and feel combo box.
     */
    static class GeneralPanel extends JPanel {
        AppSettings settings;
        final SettingDialog dialog;

        GeneralPanel(SettingDialog dialog) {
            super(new GridBagLayout());
            this.dialog = dialog;
            settings = AppSettingsHelper.getSettings();
            setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridheight = 1;
            gc.weightx = 0;
            gc.weighty = 0;
            gc.fill = GridBagConstraints.NONE;
            gc.insets = new Insets(2, 2, 2, 2);
            gc.anchor = GridBagConstraints.WEST;

            final JLabel threadLabel = new JLabel(
                ResourceSupplier.get("item.max_thread")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 0;
            gc.gridwidth = 1;
            add(threadLabel, gc);
            dialog.threadSizeCtrl_ = new JSpinner();
            // Allows 0 to 99 threads in steps of 1. SpinnerNumberModel throws
            // IllegalArgumentException when the starting value is outside its bounds, so a stored
            // value such as 150 would stop this constructor; the same holds for the two spinners
            // below.
            dialog.threadSizeCtrl_.setModel(
                new SpinnerNumberModel(settings.getMaxThreadSize(), 0, 99, 1)
            );
            gc.gridx = 1;
            gc.gridy = 0;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.threadSizeCtrl_, gc);

            final JLabel logLabel = new JLabel(
                ResourceSupplier.get("item.max_log")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 1;
            gc.gridwidth = 1;
            add(logLabel, gc);
            dialog.logLineCtrl_ = new JSpinner();
            // Log lines range from 1 to 999, so the log can never be set to zero lines.
            dialog.logLineCtrl_.setModel(
                new SpinnerNumberModel(settings.getMaxLogLine(), 1, 999, 1)
            );
            gc.gridx = 1;
            gc.gridy = 1;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.logLineCtrl_, gc);

            final JLabel zippedLabel = new JLabel(
                ResourceSupplier.get("item.p_zipped_limit")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 2;
            gc.gridwidth = 1;
            add(zippedLabel, gc);
            dialog.pZippedCtrl_ = new JSpinner();
            // Ranges from 0 to 999 in steps of 1.
            dialog.pZippedCtrl_.setModel(
                new SpinnerNumberModel(settings.getPZippedLimit(), 0, 999, 1)
            );
            gc.gridx = 1;
            gc.gridy = 2;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.pZippedCtrl_, gc);

            final JLabel browserLabel = new JLabel(
                ResourceSupplier.get("item.browser_cmd")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 3;
            gc.gridwidth = 1;
            add(browserLabel, gc);
            dialog.browserField_ = new JTextFieldWithPopup(settings.getBrowserCmd(), 25);
            gc.gridx = 1;
            gc.gridy = 3;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.browserField_, gc);

            final JLabel outputLabel = new JLabel(
                ResourceSupplier.get("item.output_dir")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 4;
            gc.gridwidth = 1;
            add(outputLabel, gc);
            dialog.outputField_ = new JTextFieldWithPopup(settings.getOutputDir(), 25);
            gc.gridx = 1;
            gc.gridy = 4;
            gc.gridwidth = 1;
            // Unlike the other text rows, this field spans one column, which leaves column 2 for
            // the chooser button.
            add(dialog.outputField_, gc);
            final JButton fchooseButton = new JButton("...");
            // Copies the path of the chosen directory into the output field. The user can still
            // edit the field, and isValidValue checks it again on OK.
            fchooseButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    JFileChooser  fchooser = new JFileChooser();

                    fchooser.setMultiSelectionEnabled(false);
                    fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (fchooser.showOpenDialog(dialog_) == JFileChooser.CANCEL_OPTION) {
                        return;
                    }
                    File outputDir = fchooser.getSelectedFile();
                    dialog.outputField_.setText(outputDir.getPath());
                }
            });
            gc.gridx = 2;
            gc.gridy = 4;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(fchooseButton, gc);

            final JLabel cookieLabel = new JLabel(
                ResourceSupplier.get("item.use_cookie")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 5;
            gc.gridwidth = 1;
            add(cookieLabel, gc);
            dialog.cookieCheck_ = new JCheckBox();
            dialog.cookieCheck_.setSelected(settings.isUseCookie());
            gc.gridx = 1;
            gc.gridy = 5;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.cookieCheck_, gc);

            final JLabel lafLabel = new JLabel(
                ResourceSupplier.get("item.laf")
                + " : "
            );
            gc.gridx = 0;
            gc.gridy = 6;
            gc.gridwidth = 1;
            add(lafLabel, gc);
            // Builds one wrapper per installed look and feel, in the order UIManager returns them.
            final LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
            final LAFInfoWrapper[] tmpLafInfo = new LAFInfoWrapper[infos.length];

            for (int i = 0; i < infos.length; i++) {
                tmpLafInfo[i] = new LAFInfoWrapper(dialog, infos[i]);
            }
            dialog.lafBox_ = new JComboBox(tmpLafInfo);
            final LookAndFeel laf = UIManager.getLookAndFeel();
            // Selecting a new wrapper works through the name-only equals. If no installed entry
            // has the current look and feel's name, the combo box keeps its default first item.
            dialog.lafBox_.setSelectedItem(
                new LAFInfoWrapper(dialog, laf.getName(), laf.getClass().getName())
            );
            gc.gridx = 1;
            gc.gridy = 6;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            add(dialog.lafBox_, gc);
        }
    }

    /**
     * Handles OK: it validates, saves, applies the settings and closes.
     */
    class UpdateListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // On failed validation nothing is copied and the dialog stays open.
            if (!isValidValue()) {
                return;
            }
            // Writes every control into the shared settings object from AppSettingsHelper; spinner
            // values are read as text and parsed back to int.
            final AppSettings settings = AppSettingsHelper.getSettings();
            settings.setMaxThreadSize(
                Integer.parseInt(threadSizeCtrl_.getValue().toString())
            );
            settings.setMaxLogLine(
                Integer.parseInt(logLineCtrl_.getValue().toString())
            );
            settings.setPZippedLimit(
                Integer.parseInt(pZippedCtrl_.getValue().toString())
            );
            settings.setBrowserCmd(
                browserField_.getText().trim()
            );
            settings.setOutputDir(
                outputField_.getText().trim()
            );
            settings.setLooks(
                ((LAFInfoWrapper)lafBox_.getSelectedItem()).getClassName()
            );
            settings.setUseProxy(
                proxyCheck_.isSelected()
            );
            // Host and port are saved even when proxy use is off, so they appear again the next
            // time the dialog opens.
            settings.setProxyHost(
                proxyHostField_.getText().trim()
            );
            settings.setProxyPort(
                proxyPortField_.getText().trim()
            );
            settings.setNotUseCache(
                cacheCheck_.isSelected()
            );
            settings.setUseCookie(
                cookieCheck_.isSelected()
            );

            // Applies the proxy choice through the JVM-wide http.proxyHost and http.proxyPort
            // system properties. When proxy use is off, both are set to empty strings rather than
            // removed.
            final Properties props = System.getProperties();
            if (settings.isUseProxy()) {
                props.put("http.proxyHost", settings.getProxyHost());
                props.put("http.proxyPort", settings.getProxyPort());
            } else {
                props.put("http.proxyHost", "");
                props.put("http.proxyPort", "");
            }
            // Pushes the look and feel installed during isValidValue onto every component of the
            // main frame. The frame is then repacked, because component sizes can change with the
            // look and feel.
            SwingUtilities.updateComponentTreeUI(MainFrame.getInstance());
            MainFrame.getInstance().pack();
            // Saving runs off the event thread; an IOException is reported in an error box whose
            // message lookup is given the exception.
            final Thread t = new Thread() {
                public void run() {
                    try {
                        AppSettingsHelper.store();
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(
                            MainFrame.getInstance(),
                            ResourceSupplier.get(
                                "msg.err.save.setting_file",
                                e
                            ),
                            ResourceSupplier.get("title.dialog.error"),
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            };
            // The thread is registered with the main frame before it starts.
            MainFrame.getInstance().addWaitedThread(t);
            t.start();
            // The dialog closes at once, without waiting for the save to finish.
            close();
        }
    }
}
