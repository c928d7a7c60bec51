/*
 * Modal editor for one category, which is new when no category is given. Edits go into clones of
 * the category and of the search-word group root, so the originals change only when OK passes
 * validation. On OK the dialog fires ADD_VALUE or CHANGE_VALUE to CategoryPanel with a Couple of
 * the clones, then closes. close clears the singleton, so the next getInstance call builds a fresh
 * dialog for whichever category it is given.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

class DetailDialog extends JDialog {

	private static DetailDialog dialog_ = null;
	/**
	 * The original category, or a new unnamed Category; its name decides between add and change,
	 * and it is never edited directly.
	 */
	private Category category_; // 変更対象
	private Category clone_; // クローン
	/**
	 * A copy of the manager's root group; the word panels edit this copy.
	 */
	private SearchWordGroup root_;
	private CategoryGeneralPanel generalPanel_;

	/**
	 * Panel checks run first, then the name and search-info checks; any failure leaves the dialog
	 * open.
	 */
	private class UpdateListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			generalPanel_.setValue();
			if (!generalPanel_.isValidValue()) return;
			if (!isValidValue()) return;

			// ここで各種チェックの後、参照先のコレクションに反映し、storeする
			Couple couple = new Couple(clone_, root_);
			// カテゴリ名がnullの場合、新規登録＝＞ナビゲーターモデルに追加
			if (category_.getCategoryName() == null) {
				firePropertyChange(CategoryPanel.ADD_VALUE, null, couple);
			} else {
				// The old value pairs the original category with the manager's current root, so
				// CategoryPanel can compare names to rename files.
				Couple oldValue = new Couple(category_,
					SearchWordGroupManager.getInstance().getRoot());
				firePropertyChange(CategoryPanel.CHANGE_VALUE,
					oldValue, couple);
			}
			close();
		}
	}

	private DetailDialog() {
		this(null);
	}

	private DetailDialog(Category category) {
		// The true argument makes the dialog modal, so setVisible(true) blocks until close.
		super(MainFrame.getInstance(), ResourceSupplier.get(
			"title.dialog.category"), true);
		if (category != null) {
			category_ = category;
		} else {
			category_ = new Category();
		}
		// 保持用の検索情報リストを初期化する
		clone_ = (Category) category_.clone();
		root_ = (SearchWordGroup)
			SearchWordGroupManager.getInstance().getRoot().clone();
		// リスナ
		addPropertyChangeListener(CategoryPanel.getInstance());

		setComponents();
		// 最終設定
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
		// サイズ変更不可
		setResizable(false);
		// ウィンドウクローズ処理
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	public static DetailDialog getInstance() {
		return getInstance(null);
	}

	// 先に設定された後に選択が変更となると変更されたアイテムのendDialog
	// とはならない⇒以降のものは無効となる
	public static DetailDialog getInstance(Category category) {
		// The category argument is used only when no dialog exists; an open dialog is returned
		// unchanged.
		if (dialog_ == null) dialog_ = new DetailDialog(category);
		return dialog_;
	}

	void close() {
		// Clearing the singleton before dispose lets the next getInstance build a new dialog for a
		// new category.
		dialog_ = null;
		dispose();
	}

	private boolean isValidValue() {
		CategoryList list = CategoryList.getInstance();
		// Example: editing "News" and keeping that name matches itself but passes, since it equals
		// the original name; renaming it to an existing "Sports" fails. For a new category the
		// original name is null, so equals returns false and any match fails.
		for (int i = 0; i < list.size(); i++) {
			// 変更時に自分自身が一致する場合に誤って不正とみない様に
			if (clone_.getCategoryName().equals(
				list.get(i).getCategoryName())
				&& !clone_.getCategoryName().equals(category_.getCategoryName())) {
				JOptionPane.showMessageDialog(
					getInstance(), ResourceSupplier.get(
					"msg.err.invalid.catego_name_duplicated"),
					ResourceSupplier.get("title.dialog.error"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// カテゴリの検索情報がゼロの場合は問題あり
		if (clone_.searchInfoSize() == 0) {
			JOptionPane.showMessageDialog(getInstance(),
				ResourceSupplier.get("msg.err.nothing.search_info"),
				ResourceSupplier.get("title.dialog.error"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	// 設定画面の構築
	private void setComponents() {
		// レイアウトマネージャはBorderLayoutに仮設定
		JPanel panel = new JPanel(new BorderLayout());
		// タブの設定
		JTabbedPane tab = new JTabbedPane();
		// タブ内に幅10のボーダを設定
		tab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// 基本情報タブ
		generalPanel_ = new CategoryGeneralPanel(clone_);
		// The simple category gets no general tab, but generalPanel_ is still built because
		// UpdateListener calls it.
		if (!clone_.isSimple())
			tab.addTab(ResourceSupplier.get("title.tab.category_general"),
				generalPanel_);

		JPanel p1 = new JPanel(new BorderLayout());
		// リストパネルを宣言
		SearchInfoListPanel sPanel = new SearchInfoListPanel(clone_);
		// カテゴリの種類によってインスタンスを変更
		SearchInfoEditPanel dPanel = clone_.isSimple() ?
			new SearchInfoEditPanelForSimple() : new SearchInfoEditPanel();
		// リスト部分—⇒詳細部分へのイベント
		sPanel.addPropertyChangeListener(dPanel);
		// 詳細部分—⇒リスト部への再描画
		dPanel.addPropertyChangeListener(sPanel);
		if (clone_.isSimple()) sPanel.setSelectedValue(clone_.getSearchInfo(0));
		p1.add(sPanel, BorderLayout.WEST);
		p1.add(dPanel, BorderLayout.CENTER);
		tab.addTab(
			ResourceSupplier.get("title.tab.search_info"), p1);

		JPanel p2 = new JPanel(new BorderLayout());
		// リストパネルを宣言
		SearchWordListPanel wPanel = new SearchWordListPanel(
			clone_, root_);
		SearchWordEditPanel wordPanel = new SearchWordEditPanel();
		// リスト部分—⇒詳細部分へのイベント
		wPanel.addPropertyChangeListener(wordPanel);
		// 詳細部分—⇒リスト部への再描画
		wordPanel.addPropertyChangeListener(wPanel);
		p2.add(wPanel, BorderLayout.WEST);
		p2.add(wordPanel, BorderLayout.CENTER);
		tab.addTab(ResourceSupplier.get("title.tab.search_word"),
			p2);
		panel.add(tab, BorderLayout.CENTER);

		// OK・キャンセルボタンは共通機能⇒外に出す
		JPanel p3 = new JPanel(new GridLayout(1, 2, 5, 0));
		p3.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		JButton ok = new JButton((String)UIManager.get("OptionPane.okButtonText"));
		// 更新処理を登録
		ok.addActionListener(new UpdateListener());
		// OK is the default button, so Enter runs the update.
		getRootPane().setDefaultButton(ok);
		JButton cancel = new JButton((String)UIManager.get("OptionPane.cancelButtonText"));
		// キャンセル時処理を登録
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		p3.add(ok);
		p3.add(cancel);
		JPanel p4 = new JPanel();
		p4.add(p3);
		panel.add(p4, BorderLayout.SOUTH);
		// メインパネルを持つコンテントペインを構築
		getContentPane().add(panel);
	}
}
