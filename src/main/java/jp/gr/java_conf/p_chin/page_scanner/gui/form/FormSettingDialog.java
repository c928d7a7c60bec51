/*
 * Modal dialog for editing the list of form URL entries held by FormDataManager, shown as a sorted
 * list with an enabled or disabled icon per entry. One instance is built lazily and dropped on
 * close, so the next getInstance reloads the list from a fresh copy of the manager's data. Adding
 * a URL validates the text, runs the progress bar and asks FormValueDialog to connect; a result
 * arriving through propertyChange under PROPS_NAME is added to the list, or replaces the selected
 * entry. Toggle, change and delete act on the selected row and are shared by buttons, the popup
 * menu and the Delete key. OK hands the whole list to the manager and stores it; cancel or closing
 * the window only disposes.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributesList;
import jp.gr.java_conf.p_chin.page_scanner.form.FormDataManager;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

/**
 * フォーム設定編集ダイアログ
 */
public class FormSettingDialog extends JDialog implements PropertyChangeListener {
	
	/**
	 * Singleton holder, cleared by close() so a later getInstance builds a new dialog; also used
	 * as the parent of the message boxes.
	 */
	static FormSettingDialog dialog_ = null;
	
	
	/** PropertyChangeEvent に適用するプロパティ名 */
	static final String PROPS_NAME = "form_value";
	
	/**
	 * Icons the renderer picks by each entry's isDisabled state.
	 */
	private static final Icon BRIGHT_ICON;
	private static final Icon DARK_ICON;
	static {
		BRIGHT_ICON = JarResourceSupplier.getIcon("img/red_ball-s.png");
		DARK_ICON = JarResourceSupplier.getIcon("img/dark_red_ball-s.png");
	}
	
	
	/**
	 * Assigned inside the ListPanel constructor, not here, so it stays null until setComponents
	 * has run.
	 */
	private JTextField urlField_;
	/*package*/ JList urlList_;
	/**
	 * These actions must exist before setComponents, because ListPanel builds its buttons from
	 * them and the Delete key binding uses deleteAction_.
	 */
	private Action disabledAction_;
	private Action changeAction_;
	private Action deleteAction_;
	private JPopupMenu popup_;
	
	/**
	 * Assigned by the OperatePanel constructor; indeterminate only while a connection attempt
	 * runs.
	 */
	private JProgressBar bar_;
	
	
	private FormSettingDialog() {
		super(MainFrame.getInstance(), ResourceSupplier.get("title.dialog.form"), true);
		
		// Order matters: actions first, then components that reference them, then pack to size the
		// finished layout.
		setActions();
		setComponents();
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
		setResizable(false);
		// Closing is routed through close() by the listener below, so the singleton reference is
		// cleared too; a plain dispose would leave dialog_ pointing at a disposed window.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(
					new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							close();
						}
					}
				);
	}
	
	public static FormSettingDialog getInstance() {
		if (dialog_ == null)
			dialog_ = new FormSettingDialog();
		return dialog_;
	}
	
	
	/** 画面を閉じる */
	/*package*/ void close() {
		// Stops the bar animation before the window goes away.
		bar_.setIndeterminate(false);
		
		// Cleared first, so getInstance after this call creates a new dialog with a freshly loaded
		// list.
		dialog_ = null;
		dispose();
	}
	
	
	// ----------------------------------------------------
	// implements PropertyChangeListener
	/**
	 * {@link FormValueDialog} 上で フォームの選択結果が確定された 際に実行される<br/>
	 * 変更の場合は、選択中の値を一度リスト上から削除し改めて追加する
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Events with other property names are ignored.
		if (event.getPropertyName().equals(PROPS_NAME)) {
			// The old value carries the modify flag as a Boolean and is unboxed here.
			boolean isModify = (Boolean)event.getOldValue();
			FormAttributesList target = (FormAttributesList)event.getNewValue();
			// An empty result changes nothing: no entry is added and, when modifying, the selected
			// one is not removed.
			if (target.size() == 0)
				return;
			
			DefaultListModel model = (DefaultListModel)urlList_.getModel();
			// Removing and then re-adding lets the sorting addElement put the entry where its
			// possibly changed URL now belongs.
			if (isModify)
				// フォームを変更した場合、選択されているものを一度削除
				model.removeElement(urlList_.getSelectedValue());
			model.addElement(target);
			
			urlField_.setText("");
			// Selects the new entry and scrolls it into view.
			urlList_.setSelectedValue(target, true);
		}
	}
	
	
	/** 画面上で使用するアクション群を生成 */
	private void setActions() {
		popup_ = new JPopupMenu();
		
		// ON/OFF 切替
		disabledAction_ = new AbstractAction(ResourceSupplier.get("btn.switch_enabled")) {
			public void actionPerformed(ActionEvent e) {
				int index = urlList_.getSelectedIndex();
				// -1 means no row is selected.
				if (index == -1)
					return;
				
				// changeDisabled flips the flag and fires a contents change so the renderer swaps
				// the icon.
				URLListModel model = (URLListModel)urlList_.getModel();
				model.changeDisabled(index);
			}
		};
		popup_.add(disabledAction_);
		
		// フォーム値変更
		changeAction_ = new AbstractAction(ResourceSupplier.get("btn.change")) {
			public void actionPerformed(ActionEvent e) {
				FormAttributesList target = (FormAttributesList)urlList_.getSelectedValue();
				if (target == null)
					return;
				
				FormValueDialog.getInstance().setFormAttributesList(target);
				FormValueDialog.getInstance().setVisible(true);
			}
		};
		popup_.add(changeAction_);
		
		// 削除
		deleteAction_ = new AbstractAction(ResourceSupplier.get("btn.delete")) {
			public void actionPerformed(ActionEvent e) {
				FormAttributesList target = (FormAttributesList)urlList_.getSelectedValue();
				if (target == null)
					return;
				
				// Only an explicit OK deletes; Cancel or closing the confirmation leaves the list
				// unchanged.
				int ret = JOptionPane.showConfirmDialog(
									dialog_,
									ResourceSupplier.get("msg.info.operate.delete"),
									ResourceSupplier.get("title.dialog.confirm"),
									JOptionPane.OK_CANCEL_OPTION
								);
				if (ret != JOptionPane.OK_OPTION)
					return;
				
				((DefaultListModel)urlList_.getModel()).removeElement(target);
			}
		};
		popup_.add(deleteAction_);
	}
	
	/**
	 * ポップアップメニューを表示する<br/>
	 * (<i>メニューが表示されている場合は表示しない</i>)
	 */
	/*package*/ final void showPopup(MouseEvent e) {
		// Which mouse event is the popup trigger varies by platform, which is why ListPanel
		// forwards pressed, clicked and released events here.
		if (!e.isPopupTrigger())
			return;
		
		// Prevents showing the menu a second time while it is already open.
		if (popup_.isVisible())
			return;
		
		// Selects the row nearest the click first, so the menu's actions work on the row that was
		// clicked.
		urlList_.setSelectedIndex(urlList_.locationToIndex(new Point(e.getX(), e.getY())));
		popup_.show(urlList_, e.getX(), e.getY());
	}
	
	
	/** 画面上のコンポーネントを生成/配置をする */
	private void setComponents() {
		JPanel main = new JPanel(new BorderLayout());
		
		// イベント(キー)
		main.registerKeyboardAction(
				deleteAction_, 
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), 
				JComponent.WHEN_IN_FOCUSED_WINDOW
			);
		
		// URL 入力部 + URL 一覧
		JPanel listPanel = new ListPanel(this);
		listPanel.setBorder(
					BorderFactory.createCompoundBorder(
									BorderFactory.createEmptyBorder(10, 10, 10, 10),
									BorderFactory.createCompoundBorder(
													BorderFactory.createRaisedBevelBorder(),
													BorderFactory.createEmptyBorder(10, 10, 10, 10)
												)
								)
				);
		main.add(listPanel, BorderLayout.CENTER);
		// 操作ボタン
		main.add(new OperatePanel(this), BorderLayout.SOUTH);
		
		getContentPane().add(main);
	}
	
	
	/**
	 * 入力された URL をチェック<br/>
	 * <pre>
	 * チェック項目
	 *
	 * - 入力されているかどうか
	 * - 既に登録されていないかどうか
	 * </pre>
	 * @return 入力された URL が妥当な場合は true
	 */
	private boolean isValidValue() {
		// Trimmed only for these checks; UpdateListener passes the field text as typed.
		String url = urlField_.getText().trim();
		
		if ("".equals(url)) {
			JOptionPane.showMessageDialog(
					dialog_, 
						ResourceSupplier.get("msg.err.nothing.url"), 
						ResourceSupplier.get("title.dialog.error"), 
						JOptionPane.ERROR_MESSAGE
				);
			urlField_.requestFocus();
			return false;
			
		} else {
			// Duplicates are found by exact, case-sensitive match against each entry's toString,
			// the same text the list shows.
			ListModel model = urlList_.getModel();
			for (int i = 0, bound = model.getSize(); i < bound; i++)
				if (url.equals(model.getElementAt(i).toString())) {
					JOptionPane.showMessageDialog(
							dialog_, 
								ResourceSupplier.get("msg.err.invalid.already_regist"), 
								ResourceSupplier.get("title.dialog.error"), 
								JOptionPane.ERROR_MESSAGE
						);
					return false;
				}
		}
		return true;
	}
	
	
	// ----------------------------------------------------
	// 各パーツの定義
	
	/**
	 * リストレンダラー<br/>
	 * {@link FormAttributesList} は toString() を行えば URL 文字列を返すように
	 * 処理しているので、それをリスト上に表示
	 */
	private static class URLListCellRenderer extends DefaultListCellRenderer {
		private final FormSettingDialog dialog;
		
		private URLListCellRenderer(FormSettingDialog dialog) {
			this.dialog = dialog;
		}
		
		public Component getListCellRendererComponent(
								JList list, 
								Object value, 
								int index, 
								boolean isSelected, 
								boolean cellHasFocus
							) {
			// Reads the entry from the model by index rather than using the value argument.
			FormAttributesList target = (FormAttributesList)list.getModel().getElementAt(index);
			setText(target.toString());
			if (target.isDisabled())
				setIcon(DARK_ICON);
			else
				setIcon(BRIGHT_ICON);
			
			if (isSelected) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());
			} else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}
			
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			
			// The focus border marks the lead cell; other cells get the renderer's empty border.
			if (cellHasFocus)
				setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
			else
				setBorder(noFocusBorder);
			return this;
		}
		
	}
	
	/** {@link FormDataManager#copy()} から取得して初期化 */
	/*package*/ static class URLListModel extends DefaultListModel {
		private final FormSettingDialog dialog;
		
		URLListModel(FormSettingDialog dialog) {
			this.dialog = dialog;
			
			// Entries come from the manager's copy() at construction time.
			List copy = FormDataManager.getInstance().copy();
			for (int i = 0; i < copy.size(); i++)
				super.addElement(copy.get(i));
		}
		
		/*package*/ void changeDisabled(int index) {
			FormAttributesList list = (FormAttributesList)getElementAt(index);
			list.setDisabled(!list.isDisabled());
			// Repaints just the changed row.
			fireContentsChanged(this, index, index);
		}
		
		/**
		 * Appends, then moves the new element left while its toString sorts before its
		 * neighbour's, stopping at the first neighbour that does not; on a sorted list this is an
		 * insertion. Example: [b, d] plus c gives [b, d, c], then c < d swaps to [b, c, d], then c
		 * < b fails and it returns.
		 */
		public void addElement(Object obj) {
			super.addElement(obj);
			for (int i = size()-1; i > 0; i--) {
				Object pre = get(i - 1);
				if (obj.toString().compareTo(pre.toString()) < 0) {
					set(i - 1, get(i));
					set(i, pre);
				} else
					return;		
			}
		}
	}
	
	/** 「CANCEL」「OK」ボタンの配置部分 */
	static class OperatePanel extends JPanel {
		final FormSettingDialog dialog;
		
		OperatePanel(FormSettingDialog dialog) {
			super(new GridBagLayout());
			this.dialog = dialog;
			
			setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
			
			GridBagConstraints c = new GridBagConstraints();
			c.gridheight = 1; 
			c.weightx = 0; 
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			
			// 通信中アイコン
			dialog.bar_ = new JProgressBar();
			c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
			add(dialog.bar_, c);
			
			// spacer
			JPanel space = new JPanel();
			space.setPreferredSize(new Dimension(50, 0));
			c.gridx = 1; c.gridy = 0; c.gridwidth = 1;
			add(space, c);
			
			// Button labels come from the look-and-feel's option pane texts.
			JButton ok = new JButton((String)UIManager.get("OptionPane.okButtonText"));
			ok.addActionListener(dialog.new StoreListener());
			// Makes OK the root pane's default button.
			dialog.getRootPane().setDefaultButton(ok);
			
			JButton cancel = new JButton((String)UIManager.get("OptionPane.cancelButtonText"));
			cancel.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							dialog.close();
						}
					}
				);
			
			// The button group takes the rest of the row and sits at its right edge.
			c.gridx = 2; c.gridy = 0; c.gridwidth = GridBagConstraints.REMAINDER;
			c.anchor = GridBagConstraints.EAST;
			
			JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 0));
			buttons.add(ok);
			buttons.add(cancel);
			
			add(buttons, c);
		}
		
	}
	
	/** URL 入力部(1行) + URL 一覧を含むパネル */
	/*package*/ static class ListPanel extends JPanel {
		final FormSettingDialog dialog;
		
		ListPanel(FormSettingDialog dialog) {
			super(new GridBagLayout());
			this.dialog = dialog;
			
			GridBagConstraints c = new GridBagConstraints();
			c.gridheight = 1; 
			c.weightx = 0; 
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			
			// リスナー生成
			UpdateListener listener = dialog.new UpdateListener();
			
			// URL 入力部
			JLabel label = new JLabel(ResourceSupplier.get("item.url") + " : ");
			c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
			add(label, c);
			dialog.urlField_ = new JTextFieldWithPopup(30);
			dialog.urlField_.addActionListener(listener);
			c.gridx = 1; c.gridy = 0; c.gridwidth = 1;
			add(dialog.urlField_, c);
			JButton urlButton = new JButton(ResourceSupplier.get("btn.add_connect"));
			urlButton.addActionListener(listener);
			c.gridx = 2; c.gridy = 0; c.gridwidth = 1;
			add(urlButton, c);
			
			// URL 一覧
			dialog.urlList_ = new JList(new URLListModel(dialog));
			dialog.urlList_.setFixedCellWidth(300);
			// The visible height is seven rows; more rows scroll.
			dialog.urlList_.setVisibleRowCount(7);
			dialog.urlList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			dialog.urlList_.setCellRenderer(new URLListCellRenderer(dialog));
			// All three mouse events are forwarded because showPopup itself filters on
			// isPopupTrigger.
			dialog.urlList_.addMouseListener(
					new MouseAdapter() {
						public void mousePressed(MouseEvent e) {
							dialog.showPopup(e);
						}
						public void mouseClicked(MouseEvent e) {
							dialog.showPopup(e);
						}
						public void mouseReleased(MouseEvent e) {
							dialog.showPopup(e);
						}
					}
				);
			c.gridx = 0; c.gridy = 1; c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.BOTH;
			
			JPanel dummy = new JPanel(new BorderLayout());
			dummy.setBorder(
					BorderFactory.createTitledBorder(
										ResourceSupplier.get("title.border.regist_url_list")
									)
				);
			dummy.add(new JScrollPane(dialog.urlList_), BorderLayout.CENTER);
			add(dummy, c);
			
			// ON/OFF 切替, 変更, 削除 ボタン
			JPanel buttons = new JPanel(new GridLayout(1, 3, 5, 0));
			JButton dis = new JButton(dialog.disabledAction_);
			JButton chg = new JButton(dialog.changeAction_);
			JButton del = new JButton(dialog.deleteAction_);
			buttons.add(dis);
			buttons.add(chg);
			buttons.add(del);
			c.gridx = 0; c.gridy = 2; c.gridwidth = GridBagConstraints.REMAINDER;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			add(buttons, c);
		}
		
	}
	
	
	// ----------------------------------------------------
	// 各リスナーの定義
	
	/** 「OK」ボタン押下で、リスト内容を保存 */
	private class StoreListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			List insts = new ArrayList();
			ListModel model = urlList_.getModel();
			// Collects the entries in list order, which is the sorted display order.
			for (int i = 0, bound = model.getSize(); i < bound; i++)
				insts.add(model.getElementAt(i));
			
			// The manager receives the new list before storing; if storing fails, that list stays
			// set and the dialog stays open.
			FormDataManager.getInstance().setFormData(insts);
			try {
				FormDataManager.getInstance().store();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(
						dialog_, 
							ResourceSupplier.get("msg.err.save.setting_file", ex), 
							ResourceSupplier.get("title.dialog.error"), 
							JOptionPane.ERROR_MESSAGE
					);
				return;
			}
			
			// Closes only after a successful store.
			close();
		}
	}
	
	/** 「登録・接続」ボタン押下で、入力された URL チェック → 妥当なら URL 解析 */
	private class UpdateListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// An empty or duplicate URL has already been reported to the user.
			if (!isValidValue())
				return;
			
			try {
				// Switched on before the connect call and switched off again on both the success
				// and the failure path.
				bar_.setIndeterminate(true);
				
				// Connects using the untrimmed field text, then shows the value dialog, whose
				// result comes back through propertyChange.
				FormValueDialog.getInstance().connect(urlField_.getText());
				FormValueDialog.getInstance().setVisible(true);
				
				bar_.setIndeterminate(false);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(
						dialog_, 
							ResourceSupplier.get("msg.err.fault.connect_parse", ex), 
							ResourceSupplier.get("title.dialog.error"), 
							JOptionPane.ERROR_MESSAGE
					);
				bar_.setIndeterminate(false);
			}
		}
	}
	
}
