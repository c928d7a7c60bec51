/*
 * Swing panel for editing the ignored-URL list of a SearchInfo: a text field with a regex
 * checkbox, Add and Reset buttons, a sorted list of registered entries, and a Delete button. The
 * nested list model holds the entries on screen and writes each add and remove through to the
 * SearchInfo's ignored list as constant entries, so the view and the stored list change together.
 * Adding first checks the text as a URL or as a regular expression, and selecting an entry copies
 * it back into the form. Property-change events named "ignored" also add their new value as an
 * entry.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURL;
import jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURLList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

/**
 * Listens for property changes and reacts only to the PROPS_NAME property; other events are
 * ignored.
 */
class IgnoredURLPanel extends JPanel implements PropertyChangeListener {

    /**
     * Property name that propertyChange accepts; the event's new value must be a String URL.
     */
    public static final String PROPS_NAME = "ignored";

    /**
     * Icons are loaded once when the class loads and shared by every rendered cell: REG_ICON for
     * regex entries, NORMAL_ICON for plain ones.
     */
    private static final Icon NORMAL_ICON;
    private static final Icon REG_ICON;
    static {
        NORMAL_ICON = JarResourceSupplier.getIcon("img/delete.png");
        REG_ICON = JarResourceSupplier.getIcon("img/reg-delete.png");
    }

    /**
     * Must be set before setComponents runs, because the list model constructor reads its ignored
     * list.
     */
    private SearchInfo info_;
    /**
     * Its model is always an IgnoredListModel, and the add, delete and property-change handlers
     * all cast to that type.
     */
    JList urlList_;
    JTextField urlField_;

    JCheckBox regexCheck_;
    @SuppressWarnings("unused")
    private JCheckBox reverseCheck_;
    @SuppressWarnings("unused")
    private JCheckBox ignoreCheck_;
    /**
     * Shared by the Add button and the Enter key binding, so it must be created before
     * registerKeyboardActionToComponent is called.
     */
    private Action addAction_;

    /**
     * setComponents must run before setDefault, which dereferences urlField_ and regexCheck_ and
     * would fail on nulls otherwise.
     */
    IgnoredURLPanel(final SearchInfo info) {
        super(new GridBagLayout());
        this.info_ = info;
        setComponents();
        setDefault();
    }

    public void propertyChange(final PropertyChangeEvent ev) {
        if (!ev.getPropertyName().equals(PROPS_NAME)) {
            return;
        }

        // The cast fails with ClassCastException if the event carries a non-String value; the
        // regex flag is left as IgnoredURL sets it by default.
        final String url = (String) ev.getNewValue();
        final IgnoredListModel model = (IgnoredListModel) urlList_.getModel();
        final IgnoredURL element = new IgnoredURL();
        element.setInput(url);
        model.add(element);
    }

    /**
     * A null element comes from an empty selection and resets the form instead of showing a value.
     */
    private void setValue(final IgnoredURL el) {
        if (el == null) {
            setDefault();
            return;
        }
        urlField_.setText(el.getInput());
        regexCheck_.setSelected(el.isRegex());
    }

    /**
     * Called after a successful add, by the Reset button, and when the list selection becomes
     * empty.
     */
    final void setDefault() {
        urlField_.setText("");
        regexCheck_.setSelected(false);
        urlField_.requestFocus();
    }

    /**
     * Lays out five grid rows: label and field, checkbox, Add/Reset buttons, the list, and the
     * Delete button. The single GridBagConstraints is reused, so settings carry over between
     * components; for example, the REMAINDER width and WEST anchor set for the field also apply to
     * the checkbox.
     */
    private void setComponents() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;

        JLabel label = new JLabel(ResourceSupplier.get("item.ignored_url") + " : ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(label, gbc);

        urlField_ = new JTextFieldWithPopup(25);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        add(urlField_, gbc);

        regexCheck_ = new JCheckBox(ResourceSupplier.get("item.use_regex"));
        gbc.gridx = 1;
        gbc.gridy = 1;
        add(regexCheck_, gbc);

        addAction_ = new AbstractAction(ResourceSupplier.get("btn.add")) {
            public void actionPerformed(final ActionEvent ev) {
                String url = urlField_.getText();

                // validate the input as a URL or as a regular expression
                if (!regexCheck_.isSelected()) {
                    try {
                        // The URL is built only to test its syntax; text with no scheme, such as a
                        // bare word, throws MalformedURLException and stops the add.
                        new URL(url);
                    } catch (MalformedURLException e) {
                        JOptionPane.showMessageDialog(
                                IgnoredURLDialog.getInstance(),
                                ResourceSupplier.get("msg.err.invalid.url", e),
                                ResourceSupplier.get("title.dialog.error"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    try {
                        // Compiling only checks the syntax; the compiled pattern is discarded and
                        // the raw text is stored.
                        Pattern.compile(url);
                    } catch (PatternSyntaxException e) {
                        JOptionPane.showMessageDialog(
                                IgnoredURLDialog.getInstance(),
                                ResourceSupplier.get("msg.err.invalid.regex", e),
                                ResourceSupplier.get("title.dialog.error"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                IgnoredListModel model = (IgnoredListModel) urlList_.getModel();

                final IgnoredURL entry = new IgnoredURL();
                entry.setInput(url);
                entry.setRegex(regexCheck_.isSelected());

                // The model replaces any entry whose text already matches, so the form is cleared
                // after the new entry is stored.
                if (model.add(entry)) {
                    setDefault();
                } else {
                    JOptionPane.showMessageDialog(
                            IgnoredURLDialog.getInstance(),
                            ResourceSupplier.get("msg.info.operate.registered_url"),
                            ResourceSupplier.get("title.dialog.info"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        JPanel p1 = new JPanel(new GridLayout(1, 2, 5, 5));
        JButton btn = new JButton(addAction_);
        // Pressing Enter while the field has focus runs the same validation and add as the button.
        registerKeyboardActionToComponent(urlField_);
        p1.add(btn);

        btn = new JButton(ResourceSupplier.get("btn.reset"));
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                setDefault();
            }
        });
        p1.add(btn);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        add(p1, gbc);

        urlList_ = new JList();
        urlList_.setCellRenderer(new IgnoredListCellRenderer());
        // The model copies and sorts the current constant entries here, so info_ must already hold
        // the list.
        urlList_.setModel(new IgnoredListModel(this));
        urlList_.setFixedCellWidth(250);
        urlList_.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent ev) {
                // Skips intermediate events while the selection is still changing, so the form is
                // filled once per selection.
                if (ev.getValueIsAdjusting()) {
                    return;
                }

                // getSelectedValue returns the first selected entry, or null when nothing is
                // selected.
                setValue((IgnoredURL) urlList_.getSelectedValue());
            }
        });

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        JPanel p3 = new JPanel();
        p3.add(new JScrollPane(urlList_));
        p3.setBorder(BorderFactory.createTitledBorder(
                ResourceSupplier.get("title.border.regist_list")));
        add(p3, gbc);

        Action deleteAction = new AbstractAction(
                ResourceSupplier.get("btn.delete")) {
            public void actionPerformed(final ActionEvent ev) {
                IgnoredListModel model = (IgnoredListModel) urlList_.getModel();
                // The selected values are taken as an array before any removal, so removing
                // entries in the loop does not disturb the iteration.
                Object[] selected = urlList_.getSelectedValues();

                if (selected.length == 0) {
                    return;
                }

                int result = JOptionPane.showConfirmDialog(
                        IgnoredURLDialog.getInstance(),
                        ResourceSupplier.get("msg.info.operate.delete"),
                        ResourceSupplier.get("title.dialog.confirm"),
                        JOptionPane.OK_CANCEL_OPTION);
                // Closing the dialog or pressing Cancel leaves the list unchanged.
                if (result != JOptionPane.OK_OPTION) {
                    return;
                }

                for (int i = 0; i < selected.length; i++) {
                    model.remove((IgnoredURL) selected[i]);
                }
            }
        };

        btn = new JButton(deleteAction);
        // the Delete key removes the selected entries anywhere in the window
        registerKeyboardAction(
                deleteAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // gridwidth 3 and weighty 1.0 from the list row carry over to this row; only anchor and
        // fill are reset.
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        JPanel p5 = new JPanel();
        p5.add(btn);
        add(p5, gbc);

    }

    /**
     * Binds the Enter key on the given component to the add action.
     *
     * @param component the URL input field
     */
    private void registerKeyboardActionToComponent(final JComponent component) {
        // WHEN_FOCUSED limits the binding to the moments when the component itself has keyboard
        // focus.
        component.registerKeyboardAction(
            addAction_,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
            JComponent.WHEN_FOCUSED);
    }

    /**
     * List model backed by the constant entries of the ignored URL list.
     */
    static class IgnoredListModel extends AbstractListModel {

        /**
         * Display order: sorted when the model is built, with later additions appended at the end
         * and not re-sorted.
         */
        private List list;

        private final IgnoredURLPanel panel;

        /**
         * Copies only the constant entries of the ignored list, then sorts them by input text
         * using String.compareTo, which is case-sensitive, so "Z" sorts before "a".
         */
        private IgnoredListModel(IgnoredURLPanel panel) {
            super();
            this.panel = panel;
            this.list = new LinkedList();

            final IgnoredURLList ignored = panel.info_.getIgnoredList();
            for (int i = 0; i < ignored.constSize(); i++) {
                this.list.add(ignored.getConst(i));
            }

            Collections.sort(list, new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    IgnoredURL u1 = (IgnoredURL) o1;
                    IgnoredURL u2 = (IgnoredURL) o2;
                    return u1.getInput().compareTo(u2.getInput());
                }
            });
        }

        public int getSize() {
            return list.size();
        }

        public Object getElementAt(int index) {
            return list.get(index);
        }

        /**
         * Looks up a duplicate by toString text, removes it (which also removes it from the stored
         * list and fires a removal), then appends the new entry. For example, with three entries
         * and a match at index 1, the removal leaves two and the new entry goes in at index 2. The
         * method always returns true.
         */
        public boolean add(final IgnoredURL element) {
            int idx = indexOf(element);
            if (idx != -1) {
                // an entry with the same URL is replaced by the new one
                IgnoredURL u = (IgnoredURL) list.get(idx);
                remove(u);
            }
            idx = getSize();
            list.add(element);
            // Mirrors the addition into the SearchInfo's list so that the stored list matches the
            // view.
            panel.info_.getIgnoredList().addConstant(element);

            fireIntervalAdded(this, idx, idx);
            return true;
        }

        /**
         * The index is taken before removal so that the removal event can report where the entry
         * was.
         */
        public void remove(final IgnoredURL element) {
            int idx = list.indexOf(element);

            list.remove(element);
            panel.info_.getIgnoredList().removeConstant(element);

            fireIntervalRemoved(this, idx, idx);
        }

        /**
         * Matches by toString text rather than by equals, unlike remove, which relies on
         * List.indexOf and equals.
         */
        private int indexOf(final IgnoredURL element) {
            for (int i = 0; i < list.size(); i++) {
                String url = element.toString();
                IgnoredURL u = (IgnoredURL) list.get(i);
                if (url.equals(u.toString())) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Shows each entry's input with an icon telling whether it is a regular expression.
     */
    private static class IgnoredListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(
            final JList list,
            final Object value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
            setComponentOrientation(list.getComponentOrientation());

            // The entry is read from the model by index instead of from the value argument, and
            // must be an IgnoredURL.
            IgnoredURL element = (IgnoredURL) list.getModel().getElementAt(index);

            setText(element.getInput());

            if (element.isRegex()) {
                setIcon(REG_ICON);
            } else {
                setIcon(NORMAL_ICON);
            }

            // Uses the list's own selection colours so that rendered cells match the look and
            // feel.
            if (isSelected) {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());

            if (cellHasFocus) {
                // The focus border comes from the current look and feel; unfocused cells use
                // DefaultListCellRenderer's noFocusBorder.
                setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }

            // The same renderer instance is reconfigured and returned for every cell.
            return this;
        }
    }

}
