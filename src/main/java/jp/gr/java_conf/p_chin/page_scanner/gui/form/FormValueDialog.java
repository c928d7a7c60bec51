/*
 * Shows, in a modal dialog owned by the form settings dialog, the HTML forms found on a page so
 * the user can pick the form to send, its submit button and its field values, and hands the result
 * back when closed. connect() or setFormAttributesList() fills the shared FormAttributesList, the
 * form table lists it, and selecting a form row refills the field and submit tables from that
 * form's inputs. close() commits pending cell edits, fires a "form_value" property change to the
 * settings dialog, then drops the singleton so the next getInstance() builds a fresh dialog. A
 * test button rewrites the page into a temporary file whose form actions point at localhost:8088,
 * starts a FormValueServer, opens the copy with the configured browser command and listens on a
 * background thread.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLAttribute;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLDocParser;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLParserDelegator;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLTag;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributesList;
import jp.gr.java_conf.p_chin.page_scanner.form.HTMLFormAnalyzer;
import jp.gr.java_conf.p_chin.page_scanner.form.InputType;

class FormValueDialog extends JDialog {

    /**
     * Single live instance; close() and a failed connect() set it back to null, so the next
     * getInstance() constructs a new dialog against whatever FormSettingDialog.getInstance()
     * returns at that time.
     */
    private static FormValueDialog dialog_ = null;

    /**
     * Address shown in the URL field; the browser test also opens a connection to it, and the
     * rewritten copy's base href is derived from it. setFormAttributesList() fills it with the
     * list's toString().
     */
    String analyzedUrl_;
    /**
     * Forms of the page, shared by every table: row i of the form table is element i, and
     * FormSelectionListener reads inputs from it by the selected row index.
     */
    private FormAttributesList fAttrsList_;
    /**
     * False after connect(), true after setFormAttributesList(); passed as the old value of the
     * closing property change.
     */
    private boolean changed_;

    private JTextField urlField_;
    JTable formTable_;
    private JTable fieldTable_;
    private JTable submitTable_;

    /**
     * Set by the test thread once the page copy is written; both that thread's finally block and
     * close() call close() on it.
     */
    FormValueServer server_;

    /**
     * setComponents() must run before anything else touches the tables, because MainPanel and its
     * sub-panels are what assign urlField_ and the three table fields; pack() then sizes the
     * dialog from those components. The third super argument makes the dialog modal.
     */
    private FormValueDialog() {
        super(FormSettingDialog.getInstance(),
                ResourceSupplier.get("title.dialog.form_detail"), true);
        this.addPropertyChangeListener(FormSettingDialog.getInstance());
        this.setComponents();
        this.pack();
        this.setLocationRelativeTo(FormSettingDialog.getInstance());
        this.setResizable(false);
        // The window close box goes through close() just as the Close button does, so the property
        // change fires either way.
        this.addWindowListener(new WindowAdapter() {
            /**
             * ウィンドウ閉じるボタンが押された時の処理
             */
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /**
     * Returns the existing instance until close() or a failed connect() clears it, and only then
     * builds a new one.
     */
    public static FormValueDialog getInstance() {
        if (dialog_ == null) {
            dialog_ = new FormValueDialog();
        }
        return dialog_;
    }

    /**
     * Order matters: an edit still open in any of the three tables is committed through
     * editingStopped, which stores the editor value into the table model, before the list is
     * handed to listeners; without this a value still sitting in an open editor would not reach
     * the model.
     */
    void close() {
        if (server_ != null) server_.close();
        if (formTable_.isEditing()) {
            formTable_.editingStopped(new ChangeEvent(formTable_));
        }
        if (fieldTable_.isEditing()) {
            fieldTable_.editingStopped(new ChangeEvent(fieldTable_));
        }
        if (submitTable_.isEditing()) {
            submitTable_.editingStopped(new ChangeEvent(submitTable_));
        }
        // The old and new values are a Boolean and the list, which are never equal, so the event
        // is delivered even when changed_ is false; a listener can tell a fresh analysis (false)
        // from an assigned list (true) by the old value.
        this.firePropertyChange("form_value", new Boolean(changed_), fAttrsList_);
        // Clearing the singleton before dispose means a later getInstance() never returns this
        // disposed dialog.
        dialog_ = null;
        this.dispose();
    }

    /**
     * Fetches and analyzes the page at url, applies default selections, then fills the form table.
     * A malformed url or a failed analysis disposes this dialog and rethrows, so the caller
     * receives the original exception and the tables are never filled.
     */
    void connect(String url) throws Exception {
        changed_ = false;
        analyzedUrl_ = url;
        try {
            HTMLFormAnalyzer analyzer = new HTMLFormAnalyzer(new URL(url));
            analyzer.analyze();
            fAttrsList_ = analyzer.forms();
        } catch (Exception e) {
            // 接続できなかったダイアログは破棄し、次回は現在の設定ダイアログに登録し直す
            dialog_ = null;
            dispose();
            throw e;
        }
        // Defaults are set on the FormAttributes and InputType objects before those objects are
        // put into the tables.
        preEditingValue();
        setValue();
    }

    /**
     * Shows an existing list instead of analyzing a page; preEditingValue() is skipped, so the
     * list's own sending flags are kept as they are.
     */
    void setFormAttributesList(FormAttributesList other) {
        changed_ = true;
        analyzedUrl_ = other.toString();
        fAttrsList_ = other;
        setValue();
    }

    /**
     * Marks the first form as the one to send and, in every form, the first submit input in
     * inputs() order; later submits and other forms are left alone. Example: form A with submits
     * s1 and s2, and form B with none, gives A sending and s1 sending, while s2 and B are
     * unchanged.
     */
    private void preEditingValue() {
        for (int i = 0, size = fAttrsList_.size(); i < size; i++) {
            if (i == 0) fAttrsList_.get(i).setSending(true);
            List inputs = fAttrsList_.get(i).inputs();
            for (int k = 0; k < inputs.size(); k++) {
                InputType input = (InputType) inputs.get(k);
                if (input.isSubmit()) {
                    input.setSending(true);
                    break;
                }
            }
        }
    }

    /**
     * フォーム情報のセット
     */
    private void setValue() {
        // Each form row holds the FormAttributes object in both the check column (0) and the
        // action column (3), so the custom renderers and editors of those columns work on the
        // object itself, while name and method are plain values.
        urlField_.setText(analyzedUrl_);
        int size = fAttrsList_.size();
        for (int i = 0; i < size; i++) {
            FormAttributes formAttrs = fAttrsList_.get(i);
            Vector rowdata = new Vector();
            rowdata.add(formAttrs);
            rowdata.add(formAttrs.getName());
            rowdata.add(formAttrs.getMethod());
            rowdata.add(formAttrs);
            ((DefaultTableModel) formTable_.getModel()).addRow(rowdata);
        }
        // Selecting row 0 fires FormSelectionListener, which fills the field and submit tables for
        // the first form; with no forms nothing is selected and the lower tables stay empty.
        if (size != 0) {
            formTable_.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * コンポーネントを設定する
     */
    private void setComponents() {
        // mainPanel is built first because its constructor assigns urlField_ and the three tables;
        // the Close button is the root pane's default button, so Enter pressed where no component
        // consumes it also closes the dialog through close().
        JPanel enclosePanel = new JPanel(new BorderLayout());
        JPanel mainPanel = new MainPanel(this);
        mainPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 10, 10, 10),
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createRaisedBevelBorder(),
                                BorderFactory.createEmptyBorder(10, 10, 10, 10))));
        enclosePanel.add(mainPanel, BorderLayout.CENTER);
        JPanel lowerPanel = new JPanel(new FlowLayout());
        lowerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        JButton closeBtn = new JButton(ResourceSupplier.get("btn.close"));
        this.getRootPane().setDefaultButton(closeBtn);
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        lowerPanel.add(closeBtn);

        enclosePanel.add(lowerPanel, BorderLayout.SOUTH);
        this.getContentPane().add(enclosePanel);
    }

    /**
     * Grid of four rows: the URL label and read-only field on row 0, then the form list, the field
     * and submit tables, and the test controls, each spanning the full width on rows 1 to 3.
     */
    private static class MainPanel extends JPanel {

        private final FormValueDialog dialog;

        MainPanel(FormValueDialog dialog) {
            super(new GridBagLayout());
            this.dialog = dialog;
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridheight = 1;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(2, 2, 2, 2);
            gbc.anchor = GridBagConstraints.WEST;
            JLabel urlLabel = new JLabel(new StringBuffer().append(ResourceSupplier.get("item.url")).append(" : ").toString());
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            this.add(urlLabel, gbc);
            // Assigned onto the dialog rather than kept here, so setValue() can write the analyzed
            // URL into it.
            dialog.urlField_ = new JTextFieldWithPopup(35);
            dialog.urlField_.setEditable(false);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            this.add(dialog.urlField_, gbc);
            FormSelectPanel formSelectPanel = new FormSelectPanel(dialog);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.BOTH;
            this.add(formSelectPanel, gbc);
            FieldPanel fieldPanel = new FieldPanel(dialog);
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.BOTH;
            this.add(fieldPanel, gbc);
            CheckPanel checkPanel = new CheckPanel(dialog);
            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.BOTH;
            this.add(checkPanel, gbc);
        }
    }

    /**
     * Builds formTable_ with check, name, method and action columns; only check and action are
     * editable, and its selection drives the lower tables.
     */
    static class FormSelectPanel extends JPanel {

        final String checkHeader;
        final String nameHeader;
        final String methodHeader;
        final String actionHeader;

        private final FormValueDialog dialog;

        FormSelectPanel(FormValueDialog dialog) {
            super(new BorderLayout());
            this.dialog = dialog;
            // A single space keeps the check header blank while still giving getColumn() an
            // identifier distinct from the other headers of this table.
            checkHeader = " ";
            nameHeader = ResourceSupplier.get("item.name");
            methodHeader = ResourceSupplier.get("item.method");
            actionHeader = ResourceSupplier.get("item.action");

            this.setBorder(BorderFactory.createTitledBorder(
                    ResourceSupplier.get("title.border.select_form")));
            Vector columnNames = new Vector();
            columnNames.add(checkHeader);
            columnNames.add(nameHeader);
            columnNames.add(methodHeader);
            columnNames.add(actionHeader);
            dialog.formTable_ = new JTable(new CheckedTableModel(columnNames, 0)) {
                public boolean isCellEditable(int row, int column) {
                    String name = this.getColumnName(column);
                    // Editable columns are found by header text, so checkHeader and actionHeader
                    // must stay distinct from the name and method headers.
                    return checkHeader.equals(name) || actionHeader.equals(name);
                }
            };
            dialog.formTable_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            dialog.formTable_.setColumnSelectionAllowed(false);
            dialog.formTable_.setPreferredScrollableViewportSize(
                    new Dimension(300, 70));
            // Every change of the selected form goes to FormSelectionListener, which rebuilds the
            // field and submit tables.
            dialog.formTable_.getSelectionModel().addListSelectionListener(
                    dialog.new FormSelectionListener());
            TableColumn checkColumn = dialog.formTable_.getColumn(checkHeader);
            checkColumn.setCellEditor(new CheckedCellEditor());
            checkColumn.setCellRenderer(new CheckedCellRenderer());
            // The check column is capped at the maximum width of a default JRadioButton.
            checkColumn.setMaxWidth(new JRadioButton().getMaximumSize().width);
            TableColumn column = dialog.formTable_.getColumn(actionHeader);
            column.setCellEditor(new FieldCellEditor());
            column.setCellRenderer(new FieldCellRenderer());
            this.add(new JScrollPane(dialog.formTable_), BorderLayout.CENTER);
        }
    }

    /**
     * Builds fieldTable_ for non-submit inputs (name, type, value) above a titled submitTable_ for
     * submit inputs (check, name, value); both are filled only by FormSelectionListener.
     */
    static class FieldPanel extends JPanel {

        final String fieldNameHeader;
        final String typeHeader;
        final String valueHeader;

        final String submitCheckHeader;
        final String submitNameHeader;
        final String submitValueHeader;
        ListSelectionListener listListener;

        final FormValueDialog dialog;

        FieldPanel(FormValueDialog dialog) {
            super(new BorderLayout());
            this.dialog = dialog;
            fieldNameHeader = ResourceSupplier.get("item.field_name");
            typeHeader = ResourceSupplier.get("item.type");
            valueHeader = ResourceSupplier.get("item.value");

            submitCheckHeader = " ";
            submitNameHeader = ResourceSupplier.get("item.field_name");
            submitValueHeader = ResourceSupplier.get("item.value");
            // Selecting a row in either lower table stops an edit still open in the form table, so
            // a typed action value reaches the form table's model before work moves below.
            listListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (dialog.formTable_.isEditing()) {
                        dialog.formTable_.editingStopped(new ChangeEvent(dialog.formTable_));
                    }
                }
            };
            this.setBorder(BorderFactory.createTitledBorder(
                    ResourceSupplier.get("title.border.form_field")));
            Vector columnNames = new Vector();
            columnNames.add(fieldNameHeader);
            columnNames.add(typeHeader);
            columnNames.add(valueHeader);
            // Only the value column is editable; its cells hold the InputType itself, handled by
            // FieldCellEditor and FieldCellRenderer.
            dialog.fieldTable_ = new JTable(new DefaultTableModel(columnNames, 0)) {
                public boolean isCellEditable(int row, int column) {
                    return valueHeader.equals(this.getColumnName(column));
                }
            };
            dialog.fieldTable_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            dialog.fieldTable_.setColumnSelectionAllowed(false);
            dialog.fieldTable_.getSelectionModel().addListSelectionListener(listListener);
            dialog.fieldTable_.setPreferredScrollableViewportSize(
                    new Dimension(300, 200));
            TableColumn column = dialog.fieldTable_.getColumn(valueHeader);
            column.setCellEditor(new FieldCellEditor());
            column.setCellRenderer(new FieldCellRenderer());
            this.add(new JScrollPane(dialog.fieldTable_), BorderLayout.NORTH);

            JPanel bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.setBorder(BorderFactory.createTitledBorder(
                    ResourceSupplier.get("title.border.select_submit")));
            Vector submitColumnNames = new Vector();
            submitColumnNames.add(submitCheckHeader);
            submitColumnNames.add(submitNameHeader);
            submitColumnNames.add(submitValueHeader);
            dialog.submitTable_ = new JTable(new CheckedTableModel(submitColumnNames, 0)) {
                public boolean isCellEditable(int row, int column) {
                    String columnName = this.getColumnName(column);
                    if (submitCheckHeader.equals(columnName)) return true;
                    if (submitNameHeader.equals(columnName)) return false;
                    // Any other column is the value column, whose cell holds the InputType, so the
                    // cast holds for rows built by FormSelectionListener; a submit input's value
                    // is editable only when its type is image.
                    return "image".equals(((InputType) this.getValueAt(row, column)).getType());
                }
            };
            dialog.submitTable_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            dialog.submitTable_.setColumnSelectionAllowed(false);
            dialog.submitTable_.getSelectionModel().addListSelectionListener(listListener);
            dialog.submitTable_.setPreferredScrollableViewportSize(
                    new Dimension(300, 70));
            TableColumn checkColumn = dialog.submitTable_.getColumn(submitCheckHeader);
            checkColumn.setCellEditor(new CheckedCellEditor());
            checkColumn.setCellRenderer(new CheckedCellRenderer());
            checkColumn.setMaxWidth(new JRadioButton().getMaximumSize().width);
            TableColumn submitColumn = dialog.submitTable_.getColumn(submitValueHeader);
            submitColumn.setCellEditor(new FieldCellEditor());
            submitColumn.setCellRenderer(new FieldCellRenderer());
            bottomPanel.add(new JScrollPane(dialog.submitTable_), BorderLayout.CENTER);
            this.add(bottomPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Rebuilds the field and submit tables for the selected form. Open edits in those tables are
     * stopped first, so a value being typed is committed to the previously shown form before its
     * rows are removed.
     */
    private class FormSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events while a selection is still adjusting are ignored, so the tables
            // are rebuilt once per change.
            if (e.getValueIsAdjusting()) return;
            if (fieldTable_.isEditing()) {
                fieldTable_.editingStopped(new ChangeEvent(fieldTable_));
            }
            if (submitTable_.isEditing()) {
                submitTable_.editingStopped(new ChangeEvent(submitTable_));
            }
            DefaultTableModel fieldModel =
                    (DefaultTableModel) fieldTable_.getModel();
            DefaultTableModel submitModel =
                    (DefaultTableModel) submitTable_.getModel();
            int rowCount;
            while ((rowCount = fieldTable_.getRowCount()) > 0) {
                fieldModel.removeRow(rowCount - 1);
            }
            while ((rowCount = submitTable_.getRowCount()) > 0) {
                submitModel.removeRow(rowCount - 1);
            }
            int row = formTable_.getSelectedRow();
            // No selection (-1) leaves both tables empty after the clearing above.
            if (row == -1) return;
            List inputs = fAttrsList_.get(row).inputs();
            for (int i = 0; i < inputs.size(); i++) {
                InputType input = (InputType) inputs.get(i);
                // Inputs are split by isSubmit(): field rows hold name, type and the InputType;
                // submit rows hold the InputType in both the check and value columns with the name
                // between, matching the cast in submitTable_'s isCellEditable.
                if (!input.isSubmit()) {
                    Vector rowdata = new Vector();
                    rowdata.add(input.getName());
                    rowdata.add(input.getType());
                    rowdata.add(input);
                    fieldModel.addRow(rowdata);
                } else {
                    Vector rowdata = new Vector();
                    rowdata.add(input);
                    rowdata.add(input.getName());
                    rowdata.add(input);
                    submitModel.addRow(rowdata);
                }
            }
        }
    }

    // フォーム送信テスト用
    static private class CheckPanel extends JPanel {

        /**
         * Status line that ServerListener writes the server state into from its background thread.
         */
        JTextField status;

        private final FormValueDialog dialog;

        CheckPanel(FormValueDialog dialog) {
            super(new BorderLayout());
            this.dialog = dialog;
            status = new JTextField(ResourceSupplier.get("msg.info.server_stopped"));
            this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            JButton serverBtn = new JButton(ResourceSupplier.get("btn.check_setting"));
            // The test button stays disabled unless a non-empty browser command is configured,
            // since that command is what opens the rewritten page.
            String browserCmd = AppSettingsHelper.getSettings().getBrowserCmd();
            serverBtn.setEnabled(browserCmd != null && !"".equals(browserCmd));
            // ServerListener is an inner class of the dialog, created through dialog.new, so its
            // thread can read analyzedUrl_ and set server_.
            serverBtn.addActionListener(dialog.new ServerListener(serverBtn, status, browserCmd));
            this.add(serverBtn, BorderLayout.WEST);
            status.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 5, 0, 0),
                    BorderFactory.createLineBorder(Color.BLACK, 0)));
            status.setEditable(false);
            this.add(status, BorderLayout.CENTER);
        }
    }

    // フォーム送信テスト用
    class ServerListener implements ActionListener {

        JButton button;
        JTextField status;
        /**
         * Browser command, which becomes the first part of the executed command line.
         */
        String path;

        ServerListener(JButton button, JTextField status, String path) {
            this.button = button;
            this.status = status;
            this.path = path;
        }

        /**
         * All fetching, writing, launching and listening happen on a new thread, so the event
         * thread is not held while the server runs.
         */
        public void actionPerformed(ActionEvent e) {
            // Off until the thread's finally, so a second press cannot start another server.
            button.setEnabled(false);
            status.setText(ResourceSupplier.get("msg.info.server_boot_up"));
            // サーバスレッドを作成・起動
            try {
                new Thread() {
                    public void run() {
                        try {
                            // The copy is written under the tmp directory of the application's
                            // user home, which is made here when it does not exist yet.
                            File tmpDir = new File(Startup.makeAppUserHomeDir(), "tmp");
                            tmpDir.mkdirs();
                            // createTempFile gives a unique name starting with form and ending in
                            // .html inside tmpDir, and deleteOnExit removes the file when the JVM
                            // exits normally.
                            File tmpFile = File.createTempFile("form", ".html", tmpDir);
                            tmpFile.deleteOnExit();
                            URLConnection dummyCon =
                                    new URL(analyzedUrl_).openConnection();
                            BufferedReader reader = null;
                            PrintWriter writer = null;
                            try {
                                // The page is decoded with the doc.encode resource encoding, while
                                // FileWriter writes the copy in the platform default encoding; the
                                // delegator drops charset meta tags, so the copy does not declare
                                // the page's original charset.
                                reader = new BufferedReader(
                                        new InputStreamReader(dummyCon.getInputStream(),
                                                ResourceSupplier.get("doc.encode")));
                                writer = new PrintWriter(
                                        new BufferedWriter(new FileWriter(tmpFile)));
                                // The parser passes each piece of the page to
                                // ActionParserDelegator, which writes the rewritten HTML into the
                                // copy.
                                new HTMLDocParser(reader,
                                        new ActionParserDelegator(writer)).parse();
                            } finally {
                                // Closing the writer flushes the buffered copy to disk; failures
                                // while closing are ignored.
                                try {
                                    if (writer != null) writer.close();
                                    if (reader != null) reader.close();
                                } catch (IOException ignore) {
                                }
                            }
                            // The server is created only after the copy is written, so a failure
                            // while fetching or rewriting the page skips creating it.
                            server_ = new FormValueServer();
                            button.setEnabled(false);
                            String fileURI = tmpFile.toURI().toString();
                            String cmd = new StringBuffer().append(path).append(" ")
                                    .append(fileURI).toString();
                            // Runtime.exec(String) splits the command on whitespace, so the
                            // browser command's words come first and the file URI is the last
                            // argument.
                            Runtime.getRuntime().exec(cmd);
                            status.setText(ResourceSupplier.get("msg.info.server_listening"));
                            // listen() runs on this thread; when it returns, the status goes back
                            // to stopped.
                            server_.listen();
                            status.setText(ResourceSupplier.get("msg.info.server_stopped"));
                        } catch (Exception e) {
                            // Any failure, from fetching the page to launching the browser or
                            // listening, shows the fault message; the finally block still closes
                            // the server and re-enables the button.
                            status.setText(ResourceSupplier.get("msg.err.fault.server"));
                            return;
                        } finally {
                            if (server_ != null) server_.close();
                            button.setEnabled(true);
                        }
                    }
                }.start();
            } catch (Exception ex) {
                // Reached only if creating or starting the thread throws; errors inside run() are
                // handled there.
                status.setText(ResourceSupplier.get("msg.err.fault.server"));
            }
        }
    }

    /**
     * Writes the parsed page back out as HTML, changed for the test: charset meta tags are
     * dropped, existing form action attributes point at localhost:8088, password inputs get a
     * masked value, and a base tag is added before </head> so relative links resolve against the
     * original page.
     */
    class ActionParserDelegator extends HTMLParserDelegator {

        /**
         * Set true when a base tag with an href value is seen.
         */
        boolean base = false;
        PrintWriter writer;

        /**
         * 出力先のライターを渡す。
         */
        ActionParserDelegator(PrintWriter writer) {
            super();
            this.writer = writer;
        }

        /**
         * テキストを解析対象とする場合の処理。
         * 引数のテキストをそのまま出力する。
         *
         * @param text テキスト
         */
        public void handleText(String text) {
            // Each text chunk is followed by a line break, so the copy is reflowed rather than
            // byte-identical to the page.
            writer.println(text);
        }

        /**
         * 開始タグ解析時の処理。
         * フォームの送信先とパスワード値を置き換えて開始タグを出力する。
         *
         * @param elem 開始タグ
         */
        public void handleStartTag(HTMLTag elem) {
            String tagName = elem.getName();
            if ("meta".equals(tagName)) {
                // charset指定のmetaタグは出力しない
                HTMLAttribute contentAttr = elem.getAttribute("content");
                // Matches any content value containing charset, e.g. text/html; charset=UTF-8;
                // such a tag is skipped whole.
                if (contentAttr != null &&
                        contentAttr.getValue().indexOf("charset") != -1) {
                    return;
                }
            }
            if ("form".equals(tagName)) {
                HTMLAttribute actionAttr = elem.getAttribute("action");
                if (actionAttr != null) {
                    // Only an existing action is replaced; a form without an action attribute is
                    // written unchanged.
                    actionAttr.setValue("http://localhost:8088/");
                }
            }
            if ("input".equals(tagName)) {
                HTMLAttribute typeAttr = elem.getAttribute("type");
                // Password inputs always leave with a masked value, whether or not the page gave
                // one.
                if (typeAttr != null && "password".equals(typeAttr.getValue())) {
                    HTMLAttribute valueAttr = elem.getAttribute("value");
                    if (valueAttr != null) {
                        valueAttr.setValue("******");
                    } else {
                        elem.addAttribute(new HTMLAttribute("value", "******"));
                    }
                }
            }
            if ("base".equals(tagName)) {
                /* BASEタグのHREF属性は変更しない */
                HTMLAttribute attribute = elem.getAttribute("href");
                if (attribute != null) {
                    base = (attribute.getValue() != null);
                }
            }

            // Attributes are written in their order in the tag; one whose name or value is null is
            // written bare, as in <input checked>, and the others as name="value".
            writer.print(new StringBuffer("<").append(elem.getName()).toString());
            for (int i = 0; i < elem.attrSize(); i++) {
                HTMLAttribute attr = elem.getAttribute(i);
                String name = attr.getName();
                String value = attr.getValue();
                if (name == null || value == null) {
                    writer.print(new StringBuffer(" ").append(name).toString());
                } else {
                    writer.print(new StringBuffer(" ")
                            .append(name).append("=\"").append(value).append("\"").toString());
                }
            }
            writer.println(">");
        }

        /**
         * 終了タグ解析時の処理。
         * 引数の終了タグを出力する。HEADの終了前にはBASEタグを追加する。
         *
         * @param elem 終了タグ
         */
        public void handleEndTag(HTMLTag elem) {
            // The base tag is written just before </head>, so it appears only when the parser
            // reports a head end tag.
            if ("head".equals(elem.getName())) {
                String baseURL = analyzedUrl_;
                // The folder of the page's path, so a host root or a slash in the query is kept out.
                try {
                    baseURL = new URL(new URL(baseURL), ".").toExternalForm();
                } catch (MalformedURLException e) {
                    // Fallback when analyzedUrl_ is not a valid URL: everything up to and
                    // including the last slash is kept, e.g. a/b/c.html gives a/b/; with no slash
                    // the href is empty.
                    baseURL = baseURL.substring(0, baseURL.lastIndexOf("/") + 1);
                }
                writer.println(new StringBuffer("<base href=\"")
                        .append(baseURL).append("\">").toString());
            }
            writer.println(new StringBuffer("</")
                    .append(elem.getName()).append(">").toString());
        }

        /**
         * コメント解析時の処理。
         * 引数のコメントをそのまま出力する。
         *
         * @param comment コメント
         */
        public void handleComment(String comment) {
            // The comment is wrapped in comment delimiters and written on its own line.
            writer.println(new StringBuffer("<!--")
                    .append(comment).append("-->").toString());
        }

        /**
         * 宣言解析時の処理。
         * 引数の宣言をそのまま出力する。
         *
         * @param declare 宣言
         */
        public void handleDeclare(String declare) {
            // Written back as <!...>, e.g. a declaration text DOCTYPE html becomes <!DOCTYPE
            // html>.
            writer.println(new StringBuffer("<!")
                    .append(declare).append(">").toString());
        }

        public void handleBlockContents(String blockContents) {
            // Block contents are written as received, followed by a line break.
            writer.println(blockContents);
        }

        /**
         * Parse errors are ignored, so the copy keeps whatever was written before and after the
         * error.
         */
        public void handleError(String errorMsg) {
        }

    }

}
