/*
 * Shows the stored categories in a single-selection list with toolbar buttons, a right-click menu
 * and keyboard shortcuts for adding, deleting, editing and search-word group settings. The panel
 * is a lazily created singleton and listens to its own property changes. Selection changes come
 * back as SELECT_CHANGE and switch the actions on or off. DetailDialog sends edits as ADD_VALUE or
 * CHANGE_VALUE; the panel updates the list model, renames or deletes the per-category files, and
 * saves settings on a background thread that MainFrame waits for.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.gr.java_conf.p_chin.com.gui.FilledIconButton;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfoList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.category.SimpleCategory;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.TableColumnPropsHelper;

public class CategoryPanel extends JPanel
implements PropertyChangeListener {

	/**
	 * Built by the first getInstance call; DetailDialog adds this same instance as its property
	 * change listener.
	 */
	private static CategoryPanel panel_ = null;
	/**
	 * Property names handled in propertyChange: SELECT_CHANGE is fired on this panel, while
	 * ADD_VALUE and CHANGE_VALUE are fired on DetailDialog.
	 */
	public static final String SELECT_CHANGE = "select_change";
	public static final String ADD_VALUE = "category_add";
	public static final String CHANGE_VALUE = "category_change";
	private static final Icon CATEGORY_ICON =
		JarResourceSupplier.getIcon("img/w-clip.png");

	/**
	 * Its model wraps the shared CategoryList, and DeleteAction reads the selection from here
	 * through its panel reference.
	 */
	JList list_;
	private Action addAction_;
	private Action deleteAction_;
	private Action detailAction_;
	private Action groupAction_;
	private JPopupMenu popup_;

	private CategoryPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(ResourceSupplier.get(
			"title.border.category")));
		list_ = new JList(new CategoryListModel(CategoryList.getInstance()));
		list_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_.setCellRenderer(new CategoryListCellRenderer(this));
		list_.setFixedCellWidth(180);
		list_.setVisibleRowCount(5);
		// Press, click and release all go to showPopup because which of them reports
		// isPopupTrigger differs by platform; showPopup drops the others.
		list_.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		list_.addListSelectionListener(new CategorySelectionListener());
		// Needed so the SELECT_CHANGE that CategorySelectionListener fires on this panel reaches
		// propertyChange.
		addPropertyChangeListener(this);
		add(new JScrollPane(list_), BorderLayout.CENTER);

		// create action
		addAction_ = new AbstractAction(ResourceSupplier.get("tip.catego_new"),
			JarResourceSupplier.getIcon("img/doc-basic.png")) {

			public void actionPerformed(ActionEvent e) {
				DetailDialog.getInstance().setVisible(true);
			}
		};
		// Insert opens an empty DetailDialog for a new category, and Delete runs deleteAction_,
		// while any component in the window has focus.
		registerKeyboardAction(addAction_, KeyStroke.getKeyStroke(
			KeyEvent.VK_INSERT, 0, false), WHEN_IN_FOCUSED_WINDOW);

		deleteAction_ = new DeleteAction(this,
			ResourceSupplier.get("tip.catego_delete"),
			JarResourceSupplier.getIcon("img/doc-delete.png"));
		// Delete and detail start disabled because nothing is selected yet; the first
		// SELECT_CHANGE sets them.
		deleteAction_.setEnabled(false);
		registerKeyboardAction(deleteAction_, KeyStroke.getKeyStroke(
			KeyEvent.VK_DELETE, 0, false), WHEN_IN_FOCUSED_WINDOW);

		detailAction_ = new AbstractAction(ResourceSupplier.get(
			"tip.catego_detail"),JarResourceSupplier.getIcon(
			"img/doc-detail.png")) {

			public void actionPerformed(ActionEvent e) {
				// If a dialog is already open, getInstance returns that one and ignores the
				// selected category.
				DetailDialog.getInstance((Category)
					list_.getSelectedValue()).setVisible(true);
			}
		};
		detailAction_.setEnabled(false);

		groupAction_ = new AbstractAction(ResourceSupplier.get(
			"tip.group_setting"), JarResourceSupplier.getIcon(
			"img/pen-stand.png")) {
				
			public void actionPerformed(ActionEvent e) {
				SearchWordGroupDialog.getInstance().setVisible(true);
			}
		};

		// toolbar
		JPanel p = new JPanel(new FlowLayout());
		p.add(new FilledIconButton(addAction_));
		p.add(new FilledIconButton(deleteAction_));
		p.add(new FilledIconButton(detailAction_));
		p.add(new FilledIconButton(groupAction_));
		add(p, BorderLayout.SOUTH);

		// The popup uses the same action objects as the toolbar, so enabling or disabling an
		// action changes both.
		popup_ = new JPopupMenu();
		popup_.add(deleteAction_);
		popup_.add(detailAction_);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(SELECT_CHANGE)) {
			// 選択対象変更時に呼び出される
			// newValueがnullの場合、選択されていない
			Category category = (Category) e.getNewValue();
			// b is false when the selection was cleared, because the new value is then null.
			boolean b = category == null ? false : true;
			// 選択されていない変更時⇒この場合selectedIndexは-1
			if (list_.getSelectedIndex() != -1) {
				list_.setEnabled(b);
				addAction_.setEnabled(b);
				groupAction_.setEnabled(b);
			}
			// The && stops before isSimple when category is null; selecting the simple category
			// enables detail but keeps delete off.
			deleteAction_.setEnabled(b && !category.isSimple());
			// 選択がなくなった場合にフォーカスを設定しておく
			if (!b && list_.isEnabled()) list_.requestFocus();
			detailAction_.setEnabled(b);
		} else if (e.getPropertyName().equals(ADD_VALUE)) {
			// The new category is appended and selected, which fires SELECT_CHANGE, and is then
			// saved together with the edited group root.
			Couple couple = (Couple) e.getNewValue();

			CategoryListModel model = (CategoryListModel) list_.getModel();
			model.addElement(couple.category());

			list_.setSelectedValue(couple.category(), true);
			store(couple);
		} else if (e.getPropertyName().equals(CHANGE_VALUE)) {
			Couple newCouple = (Couple) e.getNewValue();
			Couple oldCouple = (Couple) e.getOldValue();

			// カテゴリ名が変更されていたら拡張情報リストのファイルとカラムプロパティの
			// ファイル名も変更しておく（ファイル形式自体は同じで問題ない）
			if (!newCouple.category().getCategoryName().equals(
				oldCouple.category().getCategoryName())) {
				// The old per-category files are renamed to the new name so stored extract info
				// and column settings stay with the category; an IOException from makeFile skips
				// only that file.
				File f1 = null;
				File f2 = null;
				try {
					f1 = ExtractInfoList.makeFile(newCouple.category());
					f2 = ExtractInfoList.makeFile(oldCouple.category());
					f2.renameTo(f1);
				} catch (IOException ignore) {
				}
				try {
					f1 = TableColumnPropsHelper.makeFile(newCouple.category());
					f2 = TableColumnPropsHelper.makeFile(oldCouple.category());
					f2.renameTo(f1);
				} catch (IOException ignore) {
				}
			}

			CategoryListModel model = (CategoryListModel) list_.getModel();
			// The selected original is swapped for the edited copy, with remove's result passed to
			// add, and then reselected so the actions follow it.
			model.add(model.remove(
				(Category) list_.getSelectedValue()), newCouple.category());

			list_.setSelectedValue(newCouple.category(), true);
			store(newCouple);
		}
	}

	public static CategoryPanel getInstance() {
		// Created on first use and reused after that.
		if (panel_ == null) panel_ = new CategoryPanel();
		return panel_;
	}

	// 簡易検索画面から簡易検索の設定画面を開くための処理
	// 現在設定済みのものが唯一のものなのでSimpleCategoryが管理下の
	// 1件しかない。SimpleCategoryは1件のみ固定とするためこのような
	// 処理が設定できる。
	public void showSimpleSearchDetail() {
		SimpleCategory simple =
			(SimpleCategory) list_.getModel().getElementAt(0);
		list_.setSelectedValue(simple, true);
		DetailDialog.getInstance(simple).setVisible(true);
	}

	final void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		// すでに表示されていたらイベントは無視
		if (popup_.isVisible()) return;
		// jlist自体が無効化されているなら無視
		if (!list_.isEnabled()) return;
		// 選択対象を変更する
		list_.setSelectedIndex(
			list_.locationToIndex(new Point(e.getX(), e.getY())));
		popup_.show(list_, e.getX(), e.getY());
	}

	private void store(Couple couple) {
		// Saving runs off the event thread, and MainFrame is given the thread before it starts.
		// The group root is written only when it differs from the manager's current root. A null
		// couple, passed after a delete, skips groups and writes only the category list. Any
		// IOException is reported in an error dialog.
		Thread t = new Thread() {
			public void run() {
				try {
					if (couple != null) {
						SearchWordGroupManager manager = SearchWordGroupManager.
							getInstance();
						// ルートが変更されている場合にのみ登録
						SearchWordGroup newGroup = couple.group();
						if (!manager.getRoot().equals(newGroup)) {
							manager.setRoot(newGroup);
							manager.store();
						}
					}
					// simpleの場合、カテゴリリストの書き込みは行わない
					if (couple == null || !couple.category().isSimple())
						CategoryList.getInstance().store();
				} catch(IOException ioe) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(),
						ResourceSupplier.get(
						"msg.err.save.setting_file", ioe),
						ResourceSupplier.get("title.dialog.error"),
						JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		MainFrame.getInstance().addWaitedThread(t);
		t.start();
	}

	/**
	 * Shows each category's name with the shared icon, using the list's colours, font, enabled
	 * state and focus border.
	 */
	private static class CategoryListCellRenderer
	extends DefaultListCellRenderer {

		private final CategoryPanel panel;

		private CategoryListCellRenderer(CategoryPanel panel) {
			this.panel = panel;
		}

		public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
			setComponentOrientation(list.getComponentOrientation());
			// The category comes from the model by index, not from the value parameter.
			Category category = (Category) list.getModel().getElementAt(index);
			setText(category.getCategoryName());
			// 現段階でアイコンは共通
			setIcon(CATEGORY_ICON);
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
				setBorder(UIManager.getBorder(
					"List.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
			return this;
		}
	}

	/**
	 * Asks for confirmation, then removes the selected category from the model, deletes its two
	 * per-category files and saves the category list.
	 */
	private static class DeleteAction extends AbstractAction {
		private final CategoryPanel panel;

		private DeleteAction(CategoryPanel panel, String name, Icon icon) {
			super(name, icon);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			Category category = (Category) panel.list_.getSelectedValue();
			int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(),
				new StringBuffer().append(category.getCategoryName()).append(
				ResourceSupplier.get("msg.info.operate.delete_specified")).
				toString(), ResourceSupplier.get("title.dialog.confirm"),
				JOptionPane.OK_CANCEL_OPTION);
			// YES_OPTION has the same value as OK_OPTION, so OK goes on, while Cancel or closing
			// the dialog returns.
			if (answer != JOptionPane.YES_OPTION) return;
			CategoryListModel model = (CategoryListModel)
				panel.list_.getModel();
			// 確認済みなのでそのままremove
			model.remove(category);
			// 保持していたデータの処理
			File f = null;
			try {
				f = ExtractInfoList.makeFile(category);
				f.delete();
			} catch (IOException ignore) {
			}
			try {
				f = TableColumnPropsHelper.makeFile(category);
				f.delete();
			} catch (IOException ignore) {
			}
			// null tells store that no group root changed, so only the category list is written.
			panel.store(null);
		}
	}

	/**
	 * Turns list selection events into SELECT_CHANGE property changes on the panel, keeping the
	 * previous value as the old value.
	 */
	private class CategorySelectionListener implements ListSelectionListener {
		Object oldValue, newValue;

		public void valueChanged(ListSelectionEvent e) {
			// Only the final event of a mouse drag or keyboard run is reported.
			if (e.getValueIsAdjusting()) return;
			newValue = list_.getSelectedValue();
			// 選択対象変更
			firePropertyChange(SELECT_CHANGE, oldValue, newValue);
			oldValue = newValue;
		}
	}
}
