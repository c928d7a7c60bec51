/*
 * Shows a category's search words and group proxies in a single-selection list and offers delete,
 * add-group, gather-into-a-new-group, import and export through buttons, a popup menu and the
 * Delete/Insert keys. Each settled selection change fires a "word_edit" property carrying the
 * selected search word or null, then refreshes the four actions in actions_. Those actions keep a
 * reference to the panel and read its list model, category_ and root_ directly, deriving their
 * enabled state in isEnabled. The add-group dialog reports back through propertyChange, which
 * appends the new node to the model and selects it.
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
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.gr.java_conf.p_chin.com.gui.FilledIconButton;
import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileChooser;
import jp.gr.java_conf.p_chin.com.gui.filechooser.XMLFileFilter;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

/**
 * 検索語リストパネル.
 * <pre>
 * カテゴリに応じた検索語リストを表示する。
 * 検索語グループの作成もここで処理する。
 * </pre>
 */
class SearchWordListPanel extends JPanel implements PropertyChangeListener {
	
	/** プロパティ "word_list" */
	public static final String PROPS_NAME = "word_list";

	/** 検索語グループのアイコン */
	private static final Icon GROUP_ICON = UIManager.getIcon("Tree.closedIcon");
	/** 検索語のアイコン */
	private static final Icon WORD_ICON = UIManager.getIcon("Tree.leafIcon");
	
	/** カテゴリ */
	Category category_;
	/** ルートノード */
	SearchWordGroup root_;
	/** リスト */
	private JList list_;
	/** ポップアップメニュー */
	private JPopupMenu popup_;
	/** 選択された検索語の削除を実行するアクション */
	private Action deleteAction_;
	/** リスト中の検索語を1つの新しいグループに移動するアクション */
	private Action newGroupAction_;
	/** 検索語をインポートするアクション */
	private Action importAction_;
	/** 検索語をエクスポートするアクション */
	private Action exportAction_;
	/** すべてのアクション(ボタン無効制御に使用) */
	private Action[] actions_ = {
			deleteAction_ = new DeleteAction(this),
			newGroupAction_ = new NewGroupAction(this),
			importAction_ = new ImportAction(this),
			exportAction_ = new ExportAction(this)
	};
	
	/**
	 * コンストラクタ
	 * @param category カテゴリ
	 * @param root ルートノード
	 */
	SearchWordListPanel(final Category category, final SearchWordGroup root) {
		super(new BorderLayout());
		root_ = root;
		category_ = category;
		
		// パネル作成
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		list_ = new JList(new SearchWordListModel(category));
		list_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list_.setCellRenderer(new SearchWordListCellRenderer(this));
		// Fixed cell sizes let the list skip asking the renderer for each cell's preferred size,
		// and five 30-pixel rows give the scroll pane its preferred height.
		list_.setFixedCellWidth(190);
		list_.setFixedCellHeight(30);
		list_.setVisibleRowCount(5);
		// The popup check runs on press, click and release because which of these is the popup
		// trigger differs between platforms.
		list_.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}
			public void mouseClicked(MouseEvent e) {
				showPopup(e);
			}
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		list_.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skipping adjusting events means the edit property and action refresh run once
				// per settled selection, not for every step of a drag.
				if (e.getValueIsAdjusting()) return;
				AbstractSearchWord node =
					(AbstractSearchWord)list_.getSelectedValue();
				// Only search words are sent for editing; a group proxy or an empty selection
				// sends null. With null as the old value, the event is delivered even when the new
				// value is also null, so listeners can clear the editor.
				if (node != null && node.isLeaf()) {
					firePropertyChange("word_edit", null, node);
				} else {
					firePropertyChange("word_edit", null, null);
				}
				
				// 各アクションの有効状態を更新する
				for (int i = 0; i < actions_.length; i++) {
					// The actions compute their state in isEnabled, but AbstractAction notifies
					// bound buttons and menu items only when setEnabled changes the stored flag.
					// Feeding the computed value back stores it and fires the change.
					actions_[i].setEnabled(actions_[i].isEnabled());
				}
			}
		});
		add(new JScrollPane(list_), BorderLayout.CENTER);

		// ポップアップメニュー
		popup_ = new JPopupMenu();
		popup_.add(deleteAction_);
		// WHEN_IN_FOCUSED_WINDOW binds Delete for the whole window holding the panel, not only
		// while the list has focus.
		this.registerKeyboardAction(deleteAction_, 
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), 
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// This action stays outside actions_, so the selection refresh never touches it; its
		// isEnabled is always true.
		Action groupAction = new AbstractAction(
				ResourceSupplier.get("tip.add_group"), 
				JarResourceSupplier.getIcon("img/group-add.png")) {
			public boolean isEnabled() {
				return true; // ダイアログを開くとき常にtrue
			}
			public void actionPerformed(ActionEvent e) {
				JDialog dialog = new SearchWordGroupAddDialog(
						category_, root_);
				// The dialog's result comes back to propertyChange on this panel.
				dialog.addPropertyChangeListener(SearchWordListPanel.this);
				dialog.setVisible(true);
			}
		};
		this.registerKeyboardAction(groupAction, 
				KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false), 
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// ボタン
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(new FilledIconButton(deleteAction_));
		buttonPanel.add(new FilledIconButton(groupAction));
		buttonPanel.add(new FilledIconButton(newGroupAction_));
		buttonPanel.add(new FilledIconButton(importAction_));
		buttonPanel.add(new FilledIconButton(exportAction_));
		// AbstractAction starts enabled, so this stores whether the initial list holds at least
		// one search word.
		newGroupAction_.setEnabled(newGroupAction_.isEnabled());
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Acts only on the platform's popup trigger. If a second trigger event arrives while the menu
	 * is already open, it is ignored. Otherwise the row under the pointer is selected first, so
	 * the menu's delete applies to it; locationToIndex gives the nearest row when the click falls
	 * below the last one.
	 */
	final void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		if (popup_.isVisible()) return;			
		list_.setSelectedIndex(
				list_.locationToIndex(
						new Point(e.getX(), e.getY())));
		popup_.show(list_, e.getX(), e.getY());
	}
	public void propertyChange(PropertyChangeEvent e) {
		// 新しいノードが追加された
		if (!e.getPropertyName().equals(PROPS_NAME)) return;
		
		// ノードが新規追加されず編集画面が消された
		AbstractSearchWord newNode = (AbstractSearchWord)e.getNewValue();
		// A null value means the dialog closed without adding anything.
		if (newNode == null) {
			list_.clearSelection();
			return;
		}
		
		// 新しいノードをリストに追加し選択状態にする
		((SearchWordListModel)list_.getModel()).addElement(newNode);
		// Passing true scrolls the new node into view. The selection change then runs the listener
		// above, which fires "word_edit" and refreshes the actions.
		list_.setSelectedValue(newNode, true);
	}

	/** 検索語リストのセルレンダラ */
	private static class SearchWordListCellRenderer extends DefaultListCellRenderer {
		private final SearchWordListPanel panel;
		private SearchWordListCellRenderer(SearchWordListPanel panel) {
			this.panel = panel;
		}
		
	    /**
	     * The element is read from the model by index instead of from value. Any non-leaf must be
	     * a SearchWordGroupProxy and any leaf a SearchWord, or the casts fail. Leaves show their
	     * word with the leaf icon, and groups show their name with the folder icon.
	     */
	    public Component getListCellRendererComponent(
        		JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setComponentOrientation(list.getComponentOrientation());

	    	AbstractSearchWord word = (AbstractSearchWord) list.getModel().getElementAt(index);
	    	if (word.isLeaf()) {
	    		SearchWord sw = (SearchWord)word;
	    	    setText(sw.getWord());
	    		setIcon(WORD_ICON);
	    	} else {
	    		SearchWordGroupProxy proxy = (SearchWordGroupProxy)word;
	    		this.setText(proxy.getGroupName());
	    		this.setIcon(GROUP_ICON);
	    	}
            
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
	            setBorder( UIManager.getBorder("List.focusCellHighlightBorder") );
	        } else {
	            setBorder( noFocusBorder );
	        }
	        
	        // The one renderer component is reconfigured and returned for every cell.
	        return this;
        }
	}

	/** エクスポートアクション */
	static class ExportAction extends AbstractAction {
		final SearchWordListPanel panel;
		ExportAction(SearchWordListPanel panel) {
			super(
					ResourceSupplier.get("tip.export_word"), 
					JarResourceSupplier.getIcon("img/page-export.png"));
			this.panel = panel;
			setEnabled(false);
		}
        /**
         * True only when at least one list entry is a leaf; a list of groups alone, or an empty
         * list, has nothing to export.
         */
        public boolean isEnabled() {
			ListModel model = panel.list_.getModel();
			int size = model.getSize();
			for (int i = 0; i < size; i++) {
				if (((AbstractSearchWord)model.getElementAt(i)).isLeaf()) {
					return true;
				}
			}
        	return false;
        }
		public void actionPerformed(ActionEvent e) {
			ExtendedFileChooser chooser = new ExtendedFileChooser(
					System.getProperty("dir.chooser"));
			chooser.setMultiSelectionEnabled(false);
			chooser.addChoosableFileFilter(new XMLFileFilter());
			chooser.setSelectedFile(
					new File(panel.category_ + "-word.xml"));
			if (chooser.showSaveDialog(DetailDialog.getInstance())
					== JFileChooser.CANCEL_OPTION) return;
			final File selectedFile = chooser.getSelectedFile();
			System.setProperty("dir.chooser", selectedFile.getParent());
			
			// エクスポートスレッド
			Thread exportThread = new Thread () {
				public void run() {
					try {
						// The file is written on its own thread, registered with the main frame
						// before it starts. Only FileNotFoundException is caught and reported.
						panel.category_.storeWordList(selectedFile);
					} catch (FileNotFoundException ex) {
						JOptionPane.showMessageDialog(
								DetailDialog.getInstance(), 
								ResourceSupplier.get("msg.err.save.file", ex),
			                    ResourceSupplier.get("title.dialog.error"), 
			                    JOptionPane.ERROR_MESSAGE);
					}
                }
			};
			// スレッド登録
			MainFrame.getInstance().addWaitedThread(exportThread);
			exportThread.start();
		}
	}
	
	/** インポートアクション */
	private static class ImportAction extends AbstractAction {
		private final SearchWordListPanel panel;
		ImportAction(SearchWordListPanel panel) {
			super(
					ResourceSupplier.get("tip.import_word"),
					JarResourceSupplier.getIcon("img/page-import.png"));
			this.panel = panel;
		}
        /**
         * Importing needs nothing from the current list, so the action is always available.
         */
        public boolean isEnabled() {
        	return true;
        }
		public void actionPerformed(ActionEvent e) {
			ExtendedFileChooser chooser = new ExtendedFileChooser(
					System.getProperty("dir.chooser"));
			chooser.setMultiSelectionEnabled(false);
			chooser.addChoosableFileFilter(new XMLFileFilter());
			// The dialog adds a check option labelled from "item.delete_read_file", and the option
			// is read back through isSelected after loading.
			if (chooser.showOpenDialogWithCheck(
					DetailDialog.getInstance(), 
					ResourceSupplier.get("item.delete_read_file"))
						== JFileChooser.CANCEL_OPTION) return;
			File selectedFile = chooser.getSelectedFile();
			System.setProperty("dir.chooser", selectedFile.getParent());
			try {
				// Any exception from loading shows a format error and returns, so the list is not
				// reloaded and the file is kept.
				panel.category_.loadWordList(selectedFile);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(
						DetailDialog.getInstance(), 
						ResourceSupplier.get("msg.err.format.file"),
	                    ResourceSupplier.get("title.dialog.error"), 
	                    JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (chooser.isSelected()) {
				// The file is deleted only after a successful load and only when the user ticked
				// the option.
				selectedFile.delete();
			}
			((SearchWordListModel)panel.list_.getModel()).reload();
			// The actions depend on the words now in the list, as after a selection change.
			for (int i = 0; i < panel.actions_.length; i++) {
				panel.actions_[i].setEnabled(panel.actions_[i].isEnabled());
			}
		}
	}
	
	/** 新グループ作成アクション */
	private static class NewGroupAction extends AbstractAction {
		private final SearchWordListPanel panel;
		NewGroupAction(SearchWordListPanel panel) {
			super(
					ResourceSupplier.get("tip.integrate_word"), 
					JarResourceSupplier.getIcon("img/change-new-dir.png"));
			this.panel = panel;
		}
		/**
		 * Same rule as export: enabled while any list entry is a leaf, since only leaves are
		 * gathered into the new group.
		 */
		public boolean isEnabled() {
			ListModel model = panel.list_.getModel();
			int size = model.getSize();
			for (int i = 0; i < size; i++) {
				if (((AbstractSearchWord)model.getElementAt(i)).isLeaf()) {
					return true;
				}
			}
			return false;
		}
		public void actionPerformed(ActionEvent e) {
			// グループ名取得
			String groupName = JOptionPane.showInputDialog(
					DetailDialog.getInstance(), 
					ResourceSupplier.get("msg.info.operate.input_group_name"), 
					ResourceSupplier.get("title.dialog.input"),
                    JOptionPane.QUESTION_MESSAGE);
			// Null means the input dialog was cancelled.
			if (groupName == null) return;
			// 空入力時はカテゴリ名にする
			if ("".equals(groupName)) groupName = panel.category_.getCategoryName();
			// 新規カテゴリで名前がまだ無い場合は新規グループ名にする
			if (groupName == null) groupName = ResourceSupplier.get("text.new_group").trim();
			// 新しいグループを作成し重複を除いたグループ名を付与する
			SearchWordGroupManager manager = SearchWordGroupManager.getInstance();
			SearchWordGroup newGroup = new SearchWordGroup();
			groupName = manager.getAvoidDuplicatedGroupName(panel.root_, groupName);
			newGroup.setGroupName(groupName);
			// リスト中の検索語をすべてグループに移動する
			SearchWordListModel model = (SearchWordListModel)panel.list_.getModel();
			// Runs backwards because removing an entry shifts the later ones down. With leaves at
			// 0 and 1, a forward loop would remove index 0, move the other leaf to 0, and then
			// read index 1, which no longer exists.
			for (int i = model.getSize() - 1; i >= 0; i--) {
				AbstractSearchWord node = (AbstractSearchWord)model.getElementAt(i);
				if (node.isLeaf()) {
					newGroup.add(node);
					model.remove(node);
				}
			}
			// The real group goes under root_, while the list gets only a proxy carrying its name,
			// which the renderer shows as a group.
			panel.root_.add(newGroup);
			// このプロキシをリストモデルに追加
			SearchWordGroupProxy newProxy = new SearchWordGroupProxy();
			newProxy.setGroupName(newGroup.getGroupName());
			model.addElement(newProxy);
			
			// ここで無効化
			setEnabled(false);
		}
	}
	
	/** 削除アクション */
	private static class DeleteAction extends AbstractAction {
		private final SearchWordListPanel panel;
		private DeleteAction (SearchWordListPanel panel) {
			super(
					ResourceSupplier.get("tip.catego_delete"), 
					JarResourceSupplier.getIcon("img/word-delete.png"));
			this.panel = panel;
			setEnabled(false);
		}
        public boolean isEnabled() {
        	// Enabled exactly while a list entry is selected.
        	return panel.list_.getSelectedValue() != null;
        }
		public void actionPerformed(ActionEvent e) {
			AbstractSearchWord node =
				(AbstractSearchWord)panel.list_.getSelectedValue();
	        if (JOptionPane.showConfirmDialog(
	        		DetailDialog.getInstance(), 
	        		new StringBuffer()
	        			.append(node.toString())
	        			.append(ResourceSupplier.get(
	        					"msg.info.operate.delete_specified"))
	        			.toString(), 
		                ResourceSupplier.get("title.dialog.confirm"),
		                JOptionPane.OK_CANCEL_OPTION)
		            != JOptionPane.OK_OPTION) return;
	        ((SearchWordListModel)panel.list_.getModel()).remove(node);
		}
	}
}
