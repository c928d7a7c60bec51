/*
 * Builds a modal login dialog owned by MainFrame from an AuthenticatedInfo. It shows the host and
 * realm prompt, pre-fills the user name and password, and offers a checkbox for saving them.
 * Because the dialog is modal, setVisible(true) returns only once it is disposed. After that,
 * status() reports whether OK was pressed, and the getters still read the entered values from the
 * fields this object keeps. Only the OK button changes the status, so Cancel and closing the
 * window both leave CANCEL_STATUS.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AuthenticatedInfo;

public class AuthenticationDialog extends JDialog {
    /**
     * Value of status() after the OK button disposed the dialog; CANCEL_STATUS covers every other
     * way the dialog ends.
     */
    public static int OK_STATUS = 1;
    public static int CANCEL_STATUS = 0;

    /**
     * Starts as cancel, so the window-close and Cancel paths need no code of their own to report a
     * cancel.
     */
    private int _status = CANCEL_STATUS;

    private JTextField    _userField;
    private JPasswordField _passField;
    private JCheckBox       _saveCheck;

    public AuthenticationDialog(AuthenticatedInfo info) {
        // The title is the upper-cased scheme plus the localized label, so a scheme "basic" gives
        // "BASIC " followed by that text; info.getScheme() must not be null.
        super(MainFrame.getInstance(),
              info.getScheme().toUpperCase() + " " + ResourceSupplier.get("item.auth"), true);
        this.setComponents(info);
        // pack runs after setComponents so the size fits the finished layout, and centring comes
        // after pack so it uses that final size.
        this.pack();
        this.setLocationRelativeTo(MainFrame.getInstance());
        this.setResizable(false);

        // Closing from the title bar only disposes, leaving _status at CANCEL_STATUS.
        this.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        AuthenticationDialog.this.dispose();
                    }
                }
        );
    }

    public int status() {
        return _status;
    }

    public String getUser() {
        return _userField.getText();
    }

    public char[] getPasswd() {
        return _passField.getPassword();
    }

    public boolean isSaveInfo() {
        return _saveCheck.isSelected();
    }

    private void setComponents(AuthenticatedInfo info) {
        Container cont = this.getContentPane();
        cont.setLayout(new BorderLayout());

        // One constraints object is reused for every cell: gridx and gridy are reset before each
        // add, and gridwidth is widened only for the last row.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;

        // 情報中心のパネル作成
        JPanel infoPanel = new JPanel(new GridBagLayout());
        // Outer empty margin, then an etched line, then inner padding around the grid.
        infoPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10)
                )
        ));

        JLabel hostLabel = new JLabel(ResourceSupplier.get("item.host_name") + " : ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        infoPanel.add(hostLabel, gbc);

        JLabel hostValue = new JLabel(info.getHost());
        gbc.gridx = 1;
        gbc.gridy = 0;
        infoPanel.add(hostValue, gbc);

        JLabel realmLabel = new JLabel(ResourceSupplier.get("item.realm") + " : ");
        gbc.gridx = 0;
        gbc.gridy = 1;
        infoPanel.add(realmLabel, gbc);

        // The realm row shows the prompt text from the info.
        JLabel realmValue = new JLabel(info.getPrompt());
        gbc.gridx = 1;
        gbc.gridy = 1;
        infoPanel.add(realmValue, gbc);

        JLabel userLabel = new JLabel(ResourceSupplier.get("item.user_name") + " : ");
        gbc.gridx = 0;
        gbc.gridy = 2;
        infoPanel.add(userLabel, gbc);

        _userField = new JTextFieldWithPopup(10);
        _userField.setText(info.getUser());
        gbc.gridx = 1;
        gbc.gridy = 2;
        infoPanel.add(_userField, gbc);

        JLabel passLabel = new JLabel(ResourceSupplier.get("item.password") + " : ");
        gbc.gridx = 0;
        gbc.gridy = 3;
        infoPanel.add(passLabel, gbc);

        _passField = new JPasswordField(10);
        // A null stored password leaves the field empty instead of passing null to setText.
        _passField.setText((info.getPasswd() != null) ? info.getPasswd() : "");
        gbc.gridx = 1;
        gbc.gridy = 3;
        infoPanel.add(_passField, gbc);

        // [認証情報の保存]チェックボックス
        _saveCheck = new JCheckBox(ResourceSupplier.get("item.save_auth"), (info.getUser() != null));
        gbc.gridx = 0;
        gbc.gridy = 4;
        // Set last so the checkbox spans both columns while the earlier rows keep a width of 1.
        gbc.gridwidth = 2;
        infoPanel.add(_saveCheck, gbc);

        // パネルを貼り付けるようと思います
        cont.add(infoPanel, BorderLayout.CENTER);

        // ボタンパネル
        JPanel btnPanel = new JPanel();

        btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // [OK]ボタン
        JButton okBtn = new JButton((String)(UIManager.get("OptionPane.okButtonText")));

        // Pressing Enter anywhere in the dialog triggers OK.
        this.getRootPane().setDefaultButton(okBtn);

        okBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // The status is set before dispose so it is already OK when the modal
                        // setVisible call returns to the caller.
                        AuthenticationDialog.this._status = OK_STATUS;
                        AuthenticationDialog.this.dispose();
                    }
                }
        );

        btnPanel.add(okBtn);

        // [Cancel]ボタン
        JButton cancelBtn = new JButton((String)(UIManager.get("OptionPane.cancelButtonText")));
        cancelBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // Only disposes, so status() still returns CANCEL_STATUS.
                        AuthenticationDialog.this.dispose();
                    }
                }
        );

        btnPanel.add(cancelBtn);
        cont.add(btnPanel, BorderLayout.SOUTH);
    }
}
