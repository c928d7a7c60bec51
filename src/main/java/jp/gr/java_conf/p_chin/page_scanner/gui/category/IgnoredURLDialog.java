/*
 * Runs the modal dialog for editing a search's ignored URLs, owned by DetailDialog and kept as one
 * shared instance in a static field. An editable URL list is always shown, and a page tree can be
 * shown beside it with a toggle button. The tree's "ignored" property changes are passed straight
 * to the list. Closing by button or window fires "ignore_props" with the SearchInfo, then clears
 * the shared instance, so the next getInstance(info) builds a new dialog for that info.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

/**
 * 除外 URL の設定を行うダイアログ。
 */
class IgnoredURLDialog extends JDialog {
	/**
	 * Null until getInstance creates the dialog, and null again after close.
	 */
	private static IgnoredURLDialog  dialog_ = null;
	private SearchInfo               info_;
	private IgnoredTreePanel         tree_;
	private JButton                  switching_;

	/**
	 * The third argument makes the dialog modal. The page name is added to the title only when it
	 * is non-null.
	 */
	private IgnoredURLDialog(SearchInfo info) {
		super(DetailDialog.getInstance(),
			new StringBuffer().append(ResourceSupplier.get("title.dialog.ignored_url"))
				.append(info.getPageName() != null ? " - " + info.getPageName() : "")
				.toString(), true);
		info_ = info;
		setComponent();
		pack();
		setLocationRelativeTo(DetailDialog.getInstance());
		setResizable(false);
		// Closing the window goes through close so the change is still reported.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}
	
	/**
	 * Lets other classes, such as the tree panel's message boxes, reach the open dialog without a
	 * SearchInfo.
	 */
	static public IgnoredURLDialog getInstance() {
		return getInstance(null);
	}
	
	/**
	 * インスタンスを取得する。
	 * 既に生成されている場合はそのインスタンスを返すだけなので、引数は無視される。
	 */
	static public IgnoredURLDialog getInstance(SearchInfo info) {
		if (dialog_ == null) {
			dialog_ = new IgnoredURLDialog(info);
		}
		return dialog_;
	}
	
	/**
	 * 変更を通知し、インスタンスを破棄してダイアログを閉じる。
	 */
	void close() {
		// The old value is null, so listeners are notified on every close.
		firePropertyChange("ignore_props", null, info_);
		dialog_ = null;
		dispose();
	}

	private void setComponent() {
		JPanel main = new JPanel(new BorderLayout());

		// 切り替えボタン
		switching_ = new JButton(">>");
		switching_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "<<" is shown while the tree is visible. The dialog cannot be resized, so pack
				// is what grows or shrinks it; it is then centred again.
				tree_.setVisible(!tree_.isVisible());
				switching_.setText(tree_.isVisible() ? "<<" : ">>");
				pack();
				setLocationRelativeTo(DetailDialog.getInstance());
			}
		});
		JPanel north = new JPanel();
		north.setLayout(new BoxLayout(north, BoxLayout.X_AXIS));
		north.add(switching_);
		north.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// 除外 URL のエディットテーブル
		JPanel center = new JPanel(new BorderLayout());
		IgnoredURLPanel ignored = new IgnoredURLPanel(info_);
		ignored.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 0),
				BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
						BorderFactory.createEmptyBorder(5, 5, 5, 5))));
		tree_ = new IgnoredTreePanel(info_);
		tree_.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 0, 0, 5),
				BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
						BorderFactory.createEmptyBorder(5, 5, 5, 5))));
		// Hidden at first, matching the initial ">>" label.
		tree_.setVisible(false);
		// The list panel receives each URL the tree reports as "ignored".
		tree_.addPropertyChangeListener(ignored);
		center.add(ignored, BorderLayout.WEST);
		center.add(north, BorderLayout.CENTER);
		center.add(tree_, BorderLayout.EAST);

		main.add(center, BorderLayout.CENTER);
		
		// 下部のボタンパネル
		JPanel south = new JPanel(new FlowLayout());
		south.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JButton ok_ = new JButton(ResourceSupplier.get("btn.close"));
		// Enter closes the dialog.
		getRootPane().setDefaultButton(ok_);
		ok_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		south.add(ok_);

		main.add(south, BorderLayout.SOUTH);
		
		getContentPane().add(main);
	}
}
