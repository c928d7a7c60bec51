/*
 * Edits one search word: its text, case, byte and regex flags, and its comment. A "word_edit"
 * event loads a word into the fields, or restores the defaults when its value is null. The
 * editable_ flag stays false while the fields are filled by code, so the document and item events
 * this causes leave the add/change action disabled, and only user edits enable it. Pressing the
 * button or Enter in any field validates the input. Then it either updates the loaded word in
 * place when its text is unchanged, or fires "word_list" with a new SearchWord. The reset button
 * restores the defaults and fires "word_list" with null.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;

/**
 * 検索文字列編集パネル
 * 一覧で選択された検索文字列の各設定を表示し、追加・変更ボタンを
 * 押すことで編集結果を一覧に反映する
 */
class SearchWordEditPanel extends JPanel implements PropertyChangeListener {

  /**
   * Only property events with this name are handled by propertyChange.
   */
  public static final String PROPS_NAME = "word_edit";

  /**
   * The word from the last non-null "word_edit" event. UpdateAction changes this object directly
   * when its text still matches the field; the reset button leaves it as it is.
   */
  private SearchWord selectedWord_;

  private JTextField wordField_;
  private JCheckBox caseCheck_;
  private JCheckBox byteCheck_;
  private JCheckBox regExpCheck_;
  private JTextField commentField_;
  private JButton add_;

  /**
   * When false, field changes keep the add action disabled; it is false only while code fills the
   * fields.
   */
  private boolean editable_;

  private Action addAction_;

  SearchWordEditPanel() {
    super(new GridBagLayout());

    setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 5, 5, 5),
        BorderFactory.createCompoundBorder(
          BorderFactory.createEtchedBorder(),
          BorderFactory.createEmptyBorder(5, 35, 5, 35)
        )
      )
    );

    setComponents();
    // editable_ is still false here, so the events from setting the defaults keep the add action
    // disabled.
    setDefault();

    editable_ = true;
  }

  /**
   * The defaults have the case and byte boxes checked and the regex box unchecked.
   */
  private void setDefault() {
    wordField_.setText("");
    caseCheck_.setSelected(true);
    byteCheck_.setSelected(true);
    regExpCheck_.setSelected(false);
    commentField_.setText("");
  }

  private void setValue(SearchWord sw) {
    selectedWord_ = sw;

    wordField_.setText(sw.getWord());
    caseCheck_.setSelected(sw.getDistinctCase());
    byteCheck_.setSelected(sw.getDistinctByte());
    regExpCheck_.setSelected(sw.getUseRegExp());
    commentField_.setText(sw.getComment());
  }


  public void propertyChange(PropertyChangeEvent pce) {
    if (!pce.getPropertyName().equals(PROPS_NAME))
      return;

    // Cleared around the fill so the resulting document and item events disable the button instead
    // of enabling it.
    editable_ = false;
    SearchWord sw = (SearchWord)pce.getNewValue();
    if (sw == null) {
      setDefault();
      selectedWord_ = null;
    }
    else {
      setValue(sw);
    }
    editable_ = true;
  }

  /**
   * Rejects a word that is blank after trimming, and when regex is checked also rejects text that
   * fails to compile. Each rejection shows an error dialog over getBasedComponent and returns
   * false. The stored word is not trimmed.
   */
  private boolean isValidValue() {
    if ("".equals(wordField_.getText().trim())) {
      JOptionPane.showMessageDialog(
        getBasedComponent(),
        ResourceSupplier.get("msg.err.nothing.search_word"),
        ResourceSupplier.get("title.dialog.error"),
        JOptionPane.ERROR_MESSAGE
      );
      return false;
    }
    if (regExpCheck_.isSelected()) {
        try {
          // Compiled only to detect syntax errors; the Pattern is discarded.
          Pattern.compile(wordField_.getText());
        }
        catch (PatternSyntaxException e) {
          JOptionPane.showMessageDialog(
            getBasedComponent(),
            ResourceSupplier.get("msg.err.invalid.regex", e),
            ResourceSupplier.get("title.dialog.error"),
            JOptionPane.ERROR_MESSAGE
          );
          return false;
        }
    }
    return true;
  }

  private SearchWord getInputValue() {
    SearchWord sw = new SearchWord();
    setInputValue(sw);

    return sw;
  }

  private void setInputValue(SearchWord sw) {
    sw.setWord(wordField_.getText());
    sw.setDistinctCase(caseCheck_.isSelected());
    sw.setDistinctByte(byteCheck_.isSelected());
    sw.setUseRegExp(regExpCheck_.isSelected());
    sw.setComment(commentField_.getText());
  }

  /**
   * Parent for the error dialogs; being protected, it can be overridden to use another parent.
   */
  protected Component getBasedComponent() {
    return DetailDialog.getInstance();
  }

  private void setComponents() {
    ValueChangeListener listener = new ValueChangeListener();

    GridBagConstraints cons = new GridBagConstraints();
    cons.insets = new Insets(2, 2, 2, 2);
    cons.anchor = GridBagConstraints.WEST;

    JLabel wordLabel = new JLabel(
      ResourceSupplier.get("item.search_word") + " : ");
    cons.gridx = 0; cons.gridy = 0;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    add(wordLabel, cons);

    // Column 1 with weightx 1.0 and horizontal fill lets the word field take any extra width.
    wordField_ = new JTextFieldWithPopup(20);
    wordField_.getDocument().addDocumentListener(listener);
    cons.gridx = 1; cons.gridy = 0;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 1.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.HORIZONTAL;
    add(wordField_, cons);

    // An empty panel holds column 0 of row 1, so the check boxes line up under the word field.
    JPanel boxSpace = new JPanel();
    cons.gridx = 0; cons.gridy = 1;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    add(boxSpace, cons);

    caseCheck_ = new JCheckBox(ResourceSupplier.get("item.ignore_case"));
    caseCheck_.addItemListener(listener);
    cons.gridx = 1; cons.gridy = 1;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    add(caseCheck_, cons);

    byteCheck_ = new JCheckBox(ResourceSupplier.get("item.ignore_byte"));
    byteCheck_.addItemListener(listener);
    cons.gridx = 1; cons.gridy = 2;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    add(byteCheck_, cons);

    regExpCheck_ = new JCheckBox(ResourceSupplier.get("item.use_regex"));
    regExpCheck_.addItemListener(listener);
    // Checking regex forces the byte box on and locks it. Unchecking unlocks it but leaves it
    // checked, e.g. turning regex on and then off leaves byte distinction selected.
    regExpCheck_.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        if (regExpCheck_.isSelected()) {
          byteCheck_.setSelected(true);
          byteCheck_.setEnabled(false);
        }
        else {
          byteCheck_.setEnabled(true);
        }
      }
    });
    cons.gridx = 1; cons.gridy = 3;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    add(regExpCheck_, cons);

    JLabel commentLabel = new JLabel(
        ResourceSupplier.get("item.comment") + " : ");
    cons.gridx = 0; cons.gridy = 4;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    add(commentLabel, cons);

    commentField_ = new JTextFieldWithPopup(20);
    commentField_.getDocument().addDocumentListener(listener);
    cons.gridx = 1; cons.gridy = 4;
    cons.gridwidth = 1; cons.gridheight = 1;
    cons.weightx = 1.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.HORIZONTAL;
    add(commentField_, cons);

    JSeparator separator = new JSeparator();
    cons.gridx = 0; cons.gridy = 5;
    // REMAINDER makes the separator span every column.
    cons.gridwidth = GridBagConstraints.REMAINDER; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.HORIZONTAL;
    add(separator, cons);

    JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    addAction_ = new UpdateAction(
      this,
      ResourceSupplier.get("btn.add_change")
    );
    add_ = new JButton(addAction_);

    // These Enter bindings must come after addAction_ is created, and each one fires only while
    // its own component has focus.
    registerKeyboardActionToComponent(wordField_);
    registerKeyboardActionToComponent(caseCheck_);
    registerKeyboardActionToComponent(byteCheck_);
    registerKeyboardActionToComponent(regExpCheck_);
    registerKeyboardActionToComponent(commentField_);

    // The action starts disabled so nothing can be added before the user edits a field.
    addAction_.setEnabled(false);

    JButton clearButton = new JButton(ResourceSupplier.get("btn.reset"));
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDefault();
        wordField_.requestFocus();
        // Both values are null, which PropertyChangeSupport still fires because its equal-value
        // check applies only to non-null values.
        firePropertyChange("word_list", null, null);
      }
    });

    buttonPanel.add(add_);
    buttonPanel.add(clearButton);
    cons.gridx = 1; cons.gridy = 6;
    cons.gridwidth = GridBagConstraints.REMAINDER; cons.gridheight = 1;
    cons.weightx = 0.0; cons.weighty = 0.0;
    cons.fill = GridBagConstraints.NONE;
    cons.anchor = GridBagConstraints.EAST;
    add(buttonPanel, cons);
  }

  private void registerKeyboardActionToComponent(JComponent c) {
    c.registerKeyboardAction(
      addAction_,
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
      JComponent.WHEN_FOCUSED
    );
  }


  /**
   * Every text or check-box change sets the action's enabled flag to editable_, so user edits
   * enable it and edits made by code disable it.
   */
  private class ValueChangeListener
      implements DocumentListener, ItemListener {

    private void changed() {
      addAction_.setEnabled(editable_);
    }

    public void itemStateChanged(ItemEvent ie) {
      changed();
    }
    public void insertUpdate(DocumentEvent de) {
      changed();
    }
    public void removeUpdate(DocumentEvent de) {
      changed();
    }
    public void changedUpdate(DocumentEvent de) {
      changed();
    }
  }


  private static class UpdateAction extends AbstractAction {

    private final SearchWordEditPanel owner;

    private UpdateAction(SearchWordEditPanel owner, String name) {
      super(name);
      this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
      if (!owner.isValidValue())
        return;

      // If the loaded word's text equals the field, e.g. "foo" with only the comment edited, that
      // object is updated in place and no event is fired. A changed text such as "bar", or no
      // loaded word, fires a new SearchWord as the "word_list" new value, and "foo" stays
      // unchanged.
      if (owner.selectedWord_ != null
          && owner.selectedWord_.getWord().equals(owner.wordField_.getText())) {
        owner.setInputValue(owner.selectedWord_);
      }
      else {
        owner.firePropertyChange(
          "word_list",
          null,
          owner.getInputValue()
        );
      }

      // Disabled after a successful update until the user edits again; a failed validation returns
      // earlier and leaves it enabled.
      owner.addAction_.setEnabled(false);
    }

  }

}
