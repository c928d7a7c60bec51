/*
 * Edits one SearchInfo in a Swing form: page name, start URL, link level from 0 to 99, two scope
 * check boxes, and ignored-URL and prior-page lists that are edited in separate dialogs.
 * propertyChange loads an object into the widgets while editable_ is false, so the change events
 * that loading fires cannot enable the add action; later user edits enable it. The two lists are
 * held as working copies until UpdateAction validates the form. It then writes every widget and
 * both lists either into the loaded object or, when the page name was changed, into a clone that
 * is sent upward as an "info_list" property change.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.net.MalformedURLException;
import java.net.URL;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParser;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURLList;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorPageList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

/**
 * カテゴリ内の探索情報を編集するためのGUIを提供する。<br>
 * 当クラスは{@link SearchInfo}の編集状態に応じて２通りの状態がある。
 * 
 * <ol>
 *   <li>選択の変更（経緯はどうあれ内容の変更ではない）により編集対象が変更された
 *   <li>編集対象の内容が変更された
 * </ol>
 * 上記の条件（特に<em>1</em>）を満たすとき、<em>編集対象への反映は行われず</em>、
 * 単に画面上の表示が引き出し元の内容に合わせて変更されるわけだが、
 * その状態をここでは<strong>reloadされる</strong>と表現するものとする。
 * つまり、編集対象への反映も行われず、単純に表示の変更のみが行われる状態である。
 * <p>
 * また、親コンポーネントにおいて、以下の<code>property</code>名が使用されている。
 * 値の授受については{@link #propertyChange propertyChange()}と<code>firePropertyChange()</code>メソッドを
 * 参照のこと。
 * <ul style="list-style-type:disc; padding-left:45px">
 *   <li>{@link #PROPS_NAME}
 *   <li>{@link #PRIOR_PROPS_NAME}
 *   <li>{@link #IGNORE_PROPS_NAME}
 *   <li>{@link SearchInfoListPanel#PROPS_NAME}
 * </ul>
 */
class SearchInfoEditPanel extends JPanel implements PropertyChangeListener {
  /**
   * 編集対象が切り替わったことを通知するプロパティ
   */
  public static final String PROPS_NAME = "info_edit";

  /**
   * {@link SearchInfo}に対して{@link PriorPageList}が設定されたことを通知するプロパティ
   */
  public static final String PRIOR_PROPS_NAME = "prior_props";

  /**
   * {@link SearchInfo}に対して{@link IgnoredURLList}が設定されたことを通知するプロパティ
   */
  public static final String IGNORE_PROPS_NAME = "ignore_props";

  // 編集対象のオブジェクト（引き出し時のみ変更される）
  protected SearchInfo currentInfo_;

  // 設定中の除外設定
  protected IgnoredURLList tmpIgnoredList_;
  // 設定中の優先探索リスト
  protected PriorPageList tmpPriorList_;

  // ページ名
  protected JTextField pageField_;
  // 開始ＵＲＬ
  protected JTextField urlField_;
  // リンク探索レベル
  protected JSpinner levelCtrl_;
  // 同じホストていどのチェックボックス
  protected JCheckBox insideHostCheck_;
  // 指定ディレクトだけ可
  protected JCheckBox underDirCheck_;

  /**
   * Runs addAction_, so its enabled state follows that action.
   */
  protected JButton add_;
  protected JButton reset_;
  
  // 読み込み中はECにしない
  protected boolean editable_;
  
  /**
   * Shared by the add button and the Enter key bindings; it is enabled by an edit and disabled
   * again after a successful update or by any event that fires during a load.
   */
  protected Action addAction_;
  /**
   * These open the dialogs for the working prior-page and ignored-URL lists, and are created in
   * setComponents.
   */
  protected Action priorAction_;
  protected Action ignoredAction_;

  /**
   * Creates new form SearchInfoEditPanel
   */
  SearchInfoEditPanel() {
    super(new GridBagLayout());
    
    this.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(5, 5, 5, 5),
      BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(),
        BorderFactory.createEmptyBorder(15, 5, 15, 5))));

    // setComponents must run first because setDefault writes into the widgets it creates;
    // editable_ is still false during setDefault, so any event the default values fire leaves the
    // add action disabled.
    this.setComponents();
    this.setDefault();
    this.editable_ = true;
  }
  
  /*----------  public methods  ----------*/

  /**
   * <code>PropertyChangeEvent</code>を処理する。
   * 
   * <ul>
   *   <li><code>property</code>が{@link #PROPS_NAME}の場合
   *   <p>表示状態を引き出し元のオブジェクトに基づいて変更する。</p>
   *   <li><code>property</code>が{@link #PRIOR_PROPS_NAME}の場合
   *   <p>一時保存用フィールドの値を変更する。</p>
   *   <li><code>property</code>が{@link #IGNORE_PROPS_NAME}の場合
   *   <p>一時保存用フィールドの値を変更する。</p>
   * </ul>
   * 
   * @param event 受信した<code>PropertyChangeEvent</code>
   */
  public void propertyChange(final PropertyChangeEvent event) {
    // editable_ stays false for the whole reload, so each widget event it triggers calls
    // setEnabled(false) on the add action instead of enabling it; a null value resets the form to
    // defaults.
    if (event.getPropertyName().equals(PROPS_NAME)) {
      this.editable_ = false;

      final SearchInfo info = (SearchInfo) event.getNewValue();
      if (info == null) {
        this.setDefault();
      } else {
        this.setValue(info);
      }
      this.editable_ = true;
    } else if (event.getPropertyName().equals(IGNORE_PROPS_NAME)) {
      // The dialog sends back a SearchInfo, but only its list is kept as the working list;
      // currentInfo_ is untouched until an update writes the list into it.
      this.tmpIgnoredList_ = ((SearchInfo)event.getNewValue()).getIgnoredList();
    } else if (event.getPropertyName().equals(PRIOR_PROPS_NAME)) {
      // As with the ignored list, only the working prior list changes here.
      this.tmpPriorList_ = ((SearchInfo)event.getNewValue()).getPriorList();
    }
  }

  /*----------  private methods  ----------*/

  /**
   * 画面の表示をデフォルト値にする。
   */
  private void setDefault() {
    // A fresh SearchInfo becomes the target, so the next update compares the typed page name
    // against this new object's name.
    this.currentInfo_ = new SearchInfo();

    this.pageField_.setText("");
    this.urlField_.setText("");
    this.levelCtrl_.setValue(new Integer(1));
    this.insideHostCheck_.setSelected(true);
    this.underDirCheck_.setSelected(false);

    // Fresh working lists, so dialog edits after a reset never reach the lists of a previously
    // loaded object.
    this.tmpIgnoredList_ = new IgnoredURLList();
    this.tmpPriorList_ = new PriorPageList();
  }

  /**
   * 画面の表示を引き出し元のオブジェクトに基づいて変更する。
   * 
   * @param newValue 表示に反映する<code>SearchInfo</code>オブジェクト
   */
  private void setValue(final SearchInfo newValue) {
    // The loaded object itself is kept, not a copy; an update that keeps the page name writes
    // straight into it.
    this.currentInfo_ = newValue;

    this.pageField_.setText(newValue.getPageName());
    this.urlField_.setText(newValue.getStartURL());
    this.levelCtrl_.setValue(new Integer(newValue.getLevel()));
    this.insideHostCheck_.setSelected(newValue.getInsideHost());
    this.underDirCheck_.setSelected(newValue.getUnderDir());

    // The lists are cloned so that dialog edits change only the working copies; the loaded
    // object's lists are replaced only when an update runs setInputValue.
    this.tmpIgnoredList_ = (IgnoredURLList)newValue.getIgnoredList().clone();
    this.tmpPriorList_ = (PriorPageList)newValue.getPriorList().clone();
  }

  /**
   * 画面の表示が正しいか検証する。
   * 
   * @return 情報として妥当な値ならtrue
   */
  private boolean isValidValue() {
    // Checks run in order and stop at the first failure, which shows an error dialog over
    // DetailDialog's instance. A name of only spaces counts as empty, though the untrimmed text is
    // what gets stored.
    if ("".equals(this.pageField_.getText().trim())) {
      JOptionPane.showMessageDialog(
        DetailDialog.getInstance(), 
        ResourceSupplier.get("msg.err.nothing.page_name"), 
        ResourceSupplier.get("title.dialog.error"), 
        JOptionPane.ERROR_MESSAGE);

      return false;
    }

    // The URL is constructed only to test its syntax; text without a protocol prefix throws
    // MalformedURLException, which is passed to the message lookup.
    try {
      new URL(this.urlField_.getText());
    } catch (MalformedURLException mue) {
        JOptionPane.showMessageDialog(
          DetailDialog.getInstance(), 
          ResourceSupplier.get("msg.err.invalid.url", mue), 
          ResourceSupplier.get("title.dialog.error"), 
          JOptionPane.ERROR_MESSAGE);
      
      return false;
    }

    // Only when pZippedURLParser recognizes the text must it also parse under the limit read from
    // the application settings; any exception from that parse rejects the form and its message is
    // shown as is.
    if (pZippedURLParser.is_pZippedURL(this.urlField_.getText())) {
      final AppSettings settings = AppSettingsHelper.getSettings();
      
      try {
        new pZippedURLParser(this.urlField_.getText(), settings.getPZippedLimit()).parse();
      } catch (Exception e) {
        JOptionPane.showMessageDialog(
          DetailDialog.getInstance(), 
          e.getMessage(),
          ResourceSupplier.get("title.dialog.error"), 
          JOptionPane.ERROR_MESSAGE);
        
        return false;
      }
    }

    return true;
  }

  /**
   * Copies every widget into info. The spinner value goes through toString and parseInt, e.g.
   * Integer 3 becomes "3" and then 3. The working lists are assigned, not cloned, so info and the
   * panel share them until the next load or reset replaces the panel's references.
   */
  private void setInputValue(final SearchInfo info) {
    info.setPageName(this.pageField_.getText());
    info.setStartURL(this.urlField_.getText());
    info.setLevel(Integer.parseInt(this.levelCtrl_.getValue().toString()));
    info.setInsideHost(this.insideHostCheck_.isSelected());
    info.setUnderDir(this.underDirCheck_.isSelected());

    info.setIgnoredList(this.tmpIgnoredList_);
    info.setPriorList(this.tmpPriorList_);
  }
  
  /**
   * Builds the grid: rows 0 and 1 hold name and URL, a 20-pixel spacer in column 0 of row 2
   * indents everything below, rows 2 to 4 hold the level and check boxes, row 8 the option
   * buttons, row 9 a separator and row 10 the add and reset buttons.
   */
  private void setComponents() {  

    // One listener serves every input, so any edit enables the add action.
    final ValueChangeListener vcl = new ValueChangeListener();
    
    // One constraints object is reused, so every placement resets each field it relies on; anchor
    // changes only once, for the last row.
    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.WEST;
    
    // Reused for the filler panel and the separator, which need no field of their own.
    JComponent dummy;

    final JLabel pageLabel = new JLabel(ResourceSupplier.get("item.page_name") + " : ");
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    this.add(pageLabel, gbc);

    // ページ名入力
    this.pageField_ = new JTextFieldWithPopup(20);
    this.pageField_.getDocument().addDocumentListener(vcl);
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    this.add(this.pageField_, gbc);

    final JLabel urlLabel = new JLabel(ResourceSupplier.get("item.start_url") + " : ");
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    this.add(urlLabel, gbc);

    // url入力
    this.urlField_ = new JTextFieldWithPopup(25);
    this.urlField_.getDocument().addDocumentListener(vcl);
    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    this.add(this.urlField_, gbc);

    dummy = new JPanel();
    dummy.setPreferredSize(new Dimension(20, 0));
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.BOTH;
    this.add(dummy, gbc);

    final JPanel ctrlPanel1 = new JPanel(new FlowLayout());
    final JLabel levelLabel = new JLabel(ResourceSupplier.get("item.link_level"));
    
    // 探索のリンクレベル
    this.levelCtrl_ = new JSpinner();
    // Initial value 1, minimum 0, maximum 99, step 1; setDefault and setValue write Integer values
    // into this model.
    this.levelCtrl_.setModel(new SpinnerNumberModel(1, 0, 99, 1));
    this.levelCtrl_.addChangeListener(vcl);
    
    ctrlPanel1.add(levelLabel);
    ctrlPanel1.add(this.levelCtrl_);
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    this.add(ctrlPanel1, gbc);

    this.insideHostCheck_ = new JCheckBox(ResourceSupplier.get("item.inside_host"));
    this.insideHostCheck_.addItemListener(vcl);
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    this.add(this.insideHostCheck_, gbc);

    this.underDirCheck_ = new JCheckBox(ResourceSupplier.get("item.under_dir"));
    this.underDirCheck_.addItemListener(vcl);
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    this.add(this.underDirCheck_, gbc);

    final JPanel optionPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    
    optionPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.search_setting_option")),
      BorderFactory.createEmptyBorder(4, 4, 4, 4)));

    // These actions are created during layout, so priorAction_ and ignoredAction_ are unset until
    // setComponents runs.
    final JButton priorBtn = new JButton(this.priorAction_ = new PriorAction(this));
    final JButton ignoredBtn = new JButton(this.ignoredAction_ = new IgnoredAction(this));
    // A button ChangeListener fires on model changes such as rollover and press, so pointing at or
    // pressing either option button enables the add action; list edits returned by the dialogs
    // fire nothing here themselves.
    priorBtn.addChangeListener(vcl);
    ignoredBtn.addChangeListener(vcl);

    gbc.gridx = 1;
    gbc.gridy = 8;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;                
    optionPanel.add(priorBtn);
    optionPanel.add(ignoredBtn);
    this.add(optionPanel, gbc);

    dummy = new JSeparator();
    gbc.gridx = 0;
    gbc.gridy = 9;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    this.add(dummy, gbc);

    final JPanel ctrlPanel2 = new JPanel(new GridLayout(1, 2, 5, 0));
    
    // addAction_ must exist before the key bindings below, which register this action object.
    this.addAction_ = new UpdateAction(this, ResourceSupplier.get("btn.add_change"));
    // 登録・更新ボタン
    this.add_ = new JButton(this.addAction_);
    
    // Enter in any of these focused components runs the update; Swing checks the action's enabled
    // state first, so Enter does nothing until an edit enables it.
    this.registerKeyboardActionToComponent(this.pageField_);
    this.registerKeyboardActionToComponent(this.urlField_);
    this.registerKeyboardActionToComponent(this.levelCtrl_);
    this.registerKeyboardActionToComponent(this.insideHostCheck_);
    this.registerKeyboardActionToComponent(this.underDirCheck_);
    this.registerKeyboardActionToComponent(ignoredBtn);
    
    // Disabled until the first edit, so untouched defaults cannot be submitted.
    this.addAction_.setEnabled(false);
    
    // リセットボタン
    this.reset_ = new JButton(ResourceSupplier.get("btn.reset"));
    // Reset restores defaults and sends "info_list" with null as both values; a property change
    // whose values are both null is still delivered, so the parent can react to the reset.
    this.reset_.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        SearchInfoEditPanel.this.setDefault();
        SearchInfoEditPanel.this.pageField_.requestFocus();
        SearchInfoEditPanel.this.firePropertyChange("info_list", null, null);
      }
    });
    
    ctrlPanel2.add(this.add_);
    ctrlPanel2.add(this.reset_);
    gbc.gridx = 1;
    gbc.gridy = 10;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.EAST;
    this.add(ctrlPanel2, gbc);
  }

  /**
   * 当パネルの各コンポーネントにキーバインドを設定する。
   * 
   * @param comp ActionをバインドするJComponent
   */
  private void registerKeyboardActionToComponent(final JComponent comp) {
    comp.registerKeyboardAction(
      this.addAction_,
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
      JComponent.WHEN_FOCUSED);
  }

  /*----------  inner classes  ----------*/

  /**
   * 編集対象と画面上の表示の差異を監視し、登録・更新ボタンの有効状態を切り替える。
   * 
   * @see #editable_
   * @see #add_
   */
  private class ValueChangeListener implements ChangeListener, DocumentListener, ItemListener {
    /**
     * Enables the action only when editable_ is true; during a load the same events disable it.
     */
    private void changed() {
      // 引き出し時のECを禁止
      addAction_.setEnabled(editable_);
    }
    
    /**
     * Receives changes from the spinner and from the option buttons' models.
     */
    public void stateChanged(final ChangeEvent event) {
      this.changed();
    }

    // The check boxes report only a changed selection, not rollover or arming.
    public void itemStateChanged(final ItemEvent event) {
      this.changed();
    }

    public void insertUpdate(final DocumentEvent e) {
      this.changed();
    }

    public void removeUpdate(final DocumentEvent e) {
      this.changed();
    }

    public void changedUpdate(final DocumentEvent e) {
      this.changed();
    }
  }
  
  private static class UpdateAction extends AbstractAction {
    private final SearchInfoEditPanel owner;
    
    private UpdateAction(final SearchInfoEditPanel owner, final String name) {
      super(name);
      this.owner = owner;
    }
    
    public void actionPerformed(final ActionEvent event) {
      // On invalid input nothing is written and the action stays enabled, so the user can correct
      // the form and retry.
      if (!this.owner.isValidValue()) return;
      
      // A changed page name counts as a new entry: a clone of the loaded object receives the form
      // values and is sent as the new value of "info_list", while the loaded object stays
      // unchanged and remains currentInfo_. E.g. loaded "News", typed "News2": a clone named
      // "News2" is sent and "News" is untouched. An unchanged name is written straight into
      // currentInfo_ and no event is fired.
      if (!this.owner.pageField_.getText().equals(this.owner.currentInfo_.getPageName())) {
        // ページ名の変更は探索情報の追加（除外、優先は変更なし前提）とみなす
        final SearchInfo info = (SearchInfo)this.owner.currentInfo_.clone();
        this.owner.setInputValue(info);
        
        // 上位にコンポーネントに変更を通知
        this.owner.firePropertyChange("info_list", null, info);
      } else {
        this.owner.setInputValue(this.owner.currentInfo_);
      }

      // Disabled after success; the next edit enables it again.
      this.owner.addAction_.setEnabled(false);
    }
  }
  
  private static class IgnoredAction extends AbstractAction {
    private final SearchInfoEditPanel owner;
    
    IgnoredAction(final SearchInfoEditPanel owner) {
      super(ResourceSupplier.get("btn.ignore_setting"));
      this.owner = owner;
    }
    
    /**
     * The dialog gets a clone of the loaded object carrying the working ignored list, not the
     * loaded object itself. The panel registers as a listener so that a change the dialog fires
     * under IGNORE_PROPS_NAME reaches propertyChange and replaces the working list.
     */
    public void actionPerformed(final ActionEvent event) {
      // 編集中の情報用にクローンを生成
      final SearchInfo info = (SearchInfo)this.owner.currentInfo_.clone();
      info.setIgnoredList(this.owner.tmpIgnoredList_);
      
      // 一時変数を元に除外設定ダイアログを表示
      final IgnoredURLDialog dialog = IgnoredURLDialog.getInstance(info);
      dialog.addPropertyChangeListener(this.owner);
      dialog.setVisible(true);        
    }
  }
  
  private static class PriorAction extends AbstractAction {
    private final SearchInfoEditPanel owner;

    PriorAction(final SearchInfoEditPanel owner) {
      super(ResourceSupplier.get("btn.prior_setting"));
      this.owner = owner;
    }

    /**
     * Same pattern as the ignored-list action, using the working prior list and PRIOR_PROPS_NAME.
     */
    public void actionPerformed(final ActionEvent event) {
      // 編集中の情報用にクローンを生成
     final  SearchInfo info = (SearchInfo)this.owner.currentInfo_.clone();
      info.setPriorList(this.owner.tmpPriorList_);

      // 一時変数を元に優先ページ設定ダイアログを表示
      final PriorPageDialog dialog = PriorPageDialog.getInstance(info);
      dialog.addPropertyChangeListener(this.owner);
      dialog.setVisible(true);        
    }
  }
}
