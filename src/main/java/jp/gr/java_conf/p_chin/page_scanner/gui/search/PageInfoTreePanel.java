/*
 * A titled panel holding the page-history tree for a category. Its model has a hidden root with
 * one child for each search of the category that has a root page; each child is labelled with the
 * search's page name. Expanding a node lets it add its link children, then tells the model the
 * structure changed. Selecting a node fires the "page_info_tree" property with the node's
 * PageInfo. A right-click popup offers BrowseAction, which starts the configured browser command
 * with the selected page's URL appended.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.search.PageInfo;

/**
 * URL履歴ツリーです。
 */
class PageInfoTreePanel extends JPanel {

	/**
	 * コンストラクタです。<br>
	 * @param category カテゴリのインスタンスです。
	 */
	PageInfoTreePanel(final Category category) {
		// category_ must be assigned before setComponents(), since createTreeModel() reads it.
		super(new BorderLayout());
		category_ = category;
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.page_history"))));
		setComponents();

		// The popup is created after the tree, but the mouse listener reads popup_ only when an
		// event arrives.
		popup_ = new JPopupMenu();
		popup_.add(new BrowseAction(this));
	}

	/** カテゴリのインスタンスです。 */
	private Category category_;

	/** 自コンポネントで使用するツリーコンポネントのインスタンスです。 */
	private JTree tree_;

	/** 自コンポネントで使用するポップアップメニューです。 */
	private JPopupMenu popup_;

	/**
	 * ポップアップメニューを表示します。
	 * @param e マウスイベント
	 */
	final void showPopup(final MouseEvent e) {
		// Press, click and release all call this method because the popup trigger comes on
		// different mouse events on different platforms; the other events return here.
		if (!e.isPopupTrigger()) {
			return;
		}
		// A popup that is already open is not shown again by a later event of the same click.
		// Before showing, the nearest row to the cursor is selected, so BrowseAction acts on that
		// row.
		if (popup_.isVisible()) {
			return;
		}
		// 現在のカーソル位置から、カーソル下に存在するコンポネントを選択
		tree_.setSelectionPath(tree_.getClosestPathForLocation(e.getX(), e.getY()));
		// ポップアップメニューの表示
		popup_.show(tree_, e.getX(), e.getY());
	}

	/**
	 * スクリーン上に存在するコンポネントをひとつひとつセットアップします。
	 */
	private void setComponents() {

		// ツリーコンポネント
		tree_ = new JTree(createTreeModel()) {
			// The scroll pane's visible area is fixed at 320 by 300 pixels, whatever the tree
			// holds.
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(320, 300);
			}
		};
		tree_.setShowsRootHandles(true);
		// The root is hidden and has no data; root handles let the top-level search nodes be
		// expanded.
		tree_.setRootVisible(false);
		tree_.setDragEnabled(true);
		tree_.setTransferHandler(new TreeURLTransferHandler());
		tree_.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {
				showPopup(e);
			}
			public void mouseClicked(final MouseEvent e) {
				showPopup(e);
			}
			public void mouseReleased(final MouseEvent e) {
				showPopup(e);
			}
		});
		// With single selection, getSelectionPath() names the one node that BrowseAction and the
		// selection event use.
		tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree_.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
				// do nothing.
			}
			public void treeExpanded(TreeExpansionEvent event) {
				final PageInfoTreeNode parent = (PageInfoTreeNode)event.getPath().getLastPathComponent();
				if (parent.isExplored()) {
					// 既に探索済みのツリーであれば、何もしない
					return;
				}
				// explore() adds children to the node directly, so nodeStructureChanged is needed
				// for the tree view to show them.
				parent.explore();
				((DefaultTreeModel)tree_.getModel()).nodeStructureChanged(parent);
			}
		});
		tree_.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(final TreeSelectionEvent event) {
				// 選択ページの変更を通知します。
				final PageInfoTreeNode selectedNode = (PageInfoTreeNode)event.getPath().getLastPathComponent();
				// Because the old value is null, firePropertyChange fires on every selection, even
				// if the same page is chosen again.
				firePropertyChange("page_info_tree", null, selectedNode.page());
			}
		});

		// The same page icon is used for open, closed and leaf nodes.
		final DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer)tree_.getCellRenderer();
		cellRenderer.setOpenIcon(JarResourceSupplier.getIcon("img/page.png"));
		cellRenderer.setClosedIcon(JarResourceSupplier.getIcon("img/page.png"));
		cellRenderer.setLeafIcon(JarResourceSupplier.getIcon("img/page.png"));

		add(new JScrollPane(tree_), BorderLayout.CENTER);
	}

	/**
	 * ツリー用モデルインスタンスを返します。
	 * @return モデルインスタンス
	 */
	private TreeModel createTreeModel() {

		final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		for (int i = 0; i < category_.searchInfoSize(); i++) {
			final SearchInfo searchInfo = category_.getSearchInfo(i);
			final PageInfo rootInfo = searchInfo.rootInfo();
			// Searches without a root page are skipped, so the root can have fewer children than
			// searchInfoSize().
			if (rootInfo == null) {
				continue;
			}
			// This override changes only the label of top-level nodes; the children that explore()
			// adds use the page-title label.
			final PageInfoTreeNode pageNode = new PageInfoTreeNode(rootInfo) {
				public String toString() {
					return searchInfo.getPageName();
				}
			};
			root.add(pageNode);
		}
		return new DefaultTreeModel(root);
	}

	/**
	 * ブラウザにURLを転送するアクションです。
	 */
	private static class BrowseAction extends AbstractAction {

		private final PageInfoTreePanel panel;

		BrowseAction(PageInfoTreePanel panel) {
			super(ResourceSupplier.get("tip.browser"), JarResourceSupplier.getIcon("img/browser.png"));
			this.panel = panel;
		}

		public void actionPerformed(final ActionEvent e) {
			final String browserCmd = AppSettingsHelper.getSettings().getBrowserCmd();
			// A null or empty browser command shows an information message and starts nothing.
			if (browserCmd == null || ("".equals(browserCmd))) {
				JOptionPane.showMessageDialog(
						PageInfoDialog.getInstance(),
						ResourceSupplier.get("msg.err.nothing.browser_path"),
						ResourceSupplier.get("title.dialog.info"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				// The popup selects the path under the cursor before showing, which is none over an
				// empty tree.
				if (panel.tree_.getSelectionPath() == null) {
					return;
				}
				final PageInfoTreeNode treeNode = (PageInfoTreeNode)panel.tree_.getSelectionPath().getLastPathComponent();
				PageInfo info = treeNode.page();
				try {
					final List cmd = new ArrayList();
					// The command is split on whitespace, so "browser -new" gives ["browser",
					// "-new", url]; a path containing spaces is split as well.
					for (final StringTokenizer st = new StringTokenizer(browserCmd); st.hasMoreTokens();) {
						cmd.add(st.nextToken());
					}
					// String.valueOf turns a null URL into the text "null" rather than throwing.
					cmd.add(String.valueOf(info.getOriginalURL()));
					// The array form of exec runs the program directly, without a shell. The
					// process is not waited on, and an IOException from starting it is shown as an
					// error message.
					Runtime.getRuntime().exec((String[]) cmd.toArray(new String[cmd.size()]));
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(
							PageInfoDialog.getInstance(),
							ResourceSupplier.get("msg.err.invalid.browser_path", ex),
							ResourceSupplier.get("title.dialog.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

}
