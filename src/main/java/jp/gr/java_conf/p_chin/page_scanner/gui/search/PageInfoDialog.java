/*
 * A modal dialog, owned by the main frame, that shows a category's page history. It puts the
 * history tree on the left and a one-tab detail pane in the centre. The tree's property changes
 * are forwarded to the detail pane, so selecting a node updates the details. One instance is kept
 * in a static field: it is created lazily by getInstance(category) and cleared by close(), which
 * both the Close button and the window's close box call.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

/**
 * 検索結果のURL履歴を表示するダイアログクラスです。<br>
 * 独自のSingletonを実装しています。
 */
class PageInfoDialog extends JDialog {

	/** シングルトンインスタンス */
	private static PageInfoDialog dialog_ = null;

	/** カテゴリのインスタンスです。 */
	private Category category_;

	/**
	 * コンストラクタです。<br>
	 * @param category カテゴリのインスタンスです。
	 */
	private PageInfoDialog(Category category) {
		// The third argument makes the dialog modal.
		super(MainFrame.getInstance(),
				ResourceSupplier.get("title.dialog.page_info"), true);
		// This must be set before setComponents(), because the tree panel is built from this
		// category.
		category_ = category;
		setComponents();
		// The dialog is packed first so its size is known when it is centred over the main frame.
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
		setResizable(false);
		// Closing the window is routed through close() so the static reference is cleared too;
		// otherwise the window would only be hidden and the old instance, with its old category,
		// would be reused.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * シングルトンインスタンスを返します。<br>
	 * 一度も生成されていない場合は null を返します。
	 * @return シングルトンインスタンス
	 */
	public static PageInfoDialog getInstance() {
		return dialog_;
	}

	/**
	 * シングルトンインスタンスを返します。<br>
	 * 一度も生成されていない場合は生成してから返ります。
	 * @param category カテゴリインスタンス
	 * @return シングルトンインスタンス
	 */
	public static PageInfoDialog getInstance(final Category category) {
		// The category is used only when the dialog is created; while an instance exists, a
		// different category passed here is ignored until close() runs.
		if (dialog_ == null) {
			dialog_ = new PageInfoDialog(category);
		}
		return dialog_;
	}

	/**
	 * ページ情報ダイアログを閉じます。
	 * シングルトンインスタンスの参照も破棄され、次回の getInstance() のタイミングにおいて、再生成されます。
	 */
	void close() {
		// The reference is cleared before dispose so the next getInstance(category) builds a fresh
		// dialog for the category it is given.
		dialog_ = null;
		dispose();
	}

	/**
	 * スクリーン上に存在するコンポネントをひとつひとつセットアップします。
	 */
	private void setComponents() {

		// URL履歴ツリーコンポネント
		final PageInfoTreePanel tree = new PageInfoTreePanel(category_);

		// ページ情報タブコンポネント
		final PageInfoDetailPanel detail = new PageInfoDetailPanel();

		// The detail panel receives every property change the tree panel fires, including the page
		// selection sent as "page_info_tree".
		tree.addPropertyChangeListener(detail);

		final JTabbedPane tabbed = new JTabbedPane();
		tabbed.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		tabbed.addTab(ResourceSupplier.get("title.tab.page_info_detail"), detail);

		// パネル
		final JPanel panel = new JPanel(new BorderLayout());

		panel.add(tree, BorderLayout.WEST);
		panel.add(tabbed, BorderLayout.CENTER);

		// ボタンパネル
		final JPanel buttons = new JPanel(new FlowLayout());
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		// 閉じるボタン
		final JButton close = new JButton(ResourceSupplier.get("btn.close"));
		// Pressing Enter anywhere in the dialog activates Close.
		getRootPane().setDefaultButton(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});

		buttons.add(close);

		panel.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(panel);
	}
}
