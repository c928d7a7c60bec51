/*
 * Shows the pages already fetched for a SearchInfo as a tree, so the user can drag or button-add
 * their URLs to the ignored list. The root comes from the stored root page, which is explored at
 * once, or else from a bare page built from the start URL. Deeper levels are explored only when a
 * node is first expanded. The add button reports each chosen URL as an "ignored" property change.
 * A right-click first selects the row under the pointer, then opens a popup whose BrowseAction
 * reads that selection from tree_ and passes the page's URL to the configured browser command.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParser;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.PageInfoTreeNode;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.TreeURLTransferHandler;
import jp.gr.java_conf.p_chin.page_scanner.search.PageInfo;

/**
 * 除外指定 URL ダイアログに表示する、取得済みページの
 * ツリーを表示するパネル。
 * ツリーからドラッグして除外 URL リストに追加することができる。
 */
class IgnoredTreePanel extends JPanel {
	private SearchInfo       info_;
	private JTree            tree_;
	private JPopupMenu       popup_;
	
	IgnoredTreePanel(SearchInfo info) {
		super(new BorderLayout());
		info_ = info;
		setComponents();

		popup_ = new JPopupMenu();
		popup_.add(new BrowseAction(this));
	}
	
	/**
	 * Called from press, click and release because which of these is the popup trigger depends on
	 * the platform. A visible popup is not reshown, and the row nearest the pointer is selected
	 * first so BrowseAction acts on it.
	 */
	final void showPopup(final MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		if (popup_.isVisible()) {
			return;
		}
		tree_.setSelectionPath(tree_.getClosestPathForLocation(e.getX(), e.getY()));
		popup_.show(tree_, e.getX(), e.getY());
	}
	
	private void setComponents() {
		PageInfoTreeNode rootNode = null;

		// If the start URL cannot be read or is null, rootNode stays null and the tree is shown
		// empty.
		PageInfo root = info_.rootInfo();
		if (root != null) {
			rootNode = new PageInfoTreeNode(root);
			// Only a stored root is explored here; a root built from the start URL gets its
			// children when it is expanded.
			rootNode.explore();
		} else {
			try {
				final String url = info_.getStartURL();
				if (url != null) {
					rootNode = new PageInfoTreeNode(
							new PageInfo(url));
				}
			} catch (Exception e) {
			}
		}

		JPanel treePanel = new JPanel();
		tree_ = new JTree(new DefaultTreeModel(rootNode)) {
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(265, 245);
			}
			// Needs the ToolTipManager registration below to be called. A page with no title shows
			// its response message instead.
			public String getToolTipText(MouseEvent e) {
				if (e == null) {
					return null;
				}
				final TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null) {
					return null;
				}
				final PageInfoTreeNode node = (PageInfoTreeNode)path.getLastPathComponent();
				final PageInfo page = node.page();
				if (page.getTitle() == null) {
					return page.getResponseMessage();
				} else {
					return page.toString();
				}
			}
		};
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		ttm.registerComponent(tree_);
		tree_.setShowsRootHandles(true);
		tree_.setRootVisible(true);
		tree_.setDragEnabled(true);
		tree_.setTransferHandler(new TreeURLTransferHandler());
		tree_.addMouseListener(new MouseAdapter() {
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
		tree_.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
			}
			// Each node is explored only once. nodeStructureChanged makes the model report the new
			// children so the expanded row shows them.
			public void treeExpanded(TreeExpansionEvent event) {
				PageInfoTreeNode node = (PageInfoTreeNode)event.getPath().getLastPathComponent();
				if (node.isExplored()) {
					return;
				}
				node.explore();
				((DefaultTreeModel)tree_.getModel()).nodeStructureChanged(node);
			}
		});
		// All three states use the same icon, so folders and leaves look alike.
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)tree_.getCellRenderer();
		renderer.setOpenIcon(JarResourceSupplier.getIcon("img/page.png"));
		renderer.setClosedIcon(JarResourceSupplier.getIcon("img/page.png"));
		renderer.setLeafIcon(JarResourceSupplier.getIcon("img/page.png"));
		treePanel.add(new JScrollPane(tree_));
		treePanel.setBorder(BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.page_history")));
		add(treePanel, BorderLayout.CENTER);
		
		JPanel south = new JPanel(new FlowLayout());

		JButton addBt = new JButton(new StringBuffer()
			.append("<< ")
			.append(ResourceSupplier.get("btn.add_ignored"))
			.toString());
		// With no start URL the tree has nothing to offer, so adding is disabled.
		addBt.setEnabled(info_.getStartURL() != null);
		addBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each selected URL is sent as its own event with a null old value, so every one
				// reaches the listeners. The owning dialog registers the ignored-URL list as a
				// listener. pZipped URLs are never sent.
				TreePath[] paths = tree_.getSelectionPaths();
				if (paths == null) {
					return;
				}
				for (int i = 0; i < paths.length; i++) {
					if (paths[i].getParentPath() == null) {
						continue; // ルートは登録除外
					}
					PageInfoTreeNode node = (PageInfoTreeNode)paths[i].getLastPathComponent();
					if (!pZippedURLParser.is_pZippedURL(node.page().toString())) {
						firePropertyChange("ignored", null, node.page().toString());
					}
				}
				// Clearing the selection keeps the same rows from being added again by a second
				// press.
				tree_.clearSelection();
			}
		});
		south.add(addBt);
		
		add(south, BorderLayout.SOUTH);
	}
	
	/**
	 * Static, so it reaches the tree through the panel it was given, and reads the selection only
	 * when it runs.
	 */
	private static class BrowseAction extends AbstractAction {
		private final IgnoredTreePanel panel;
		
		BrowseAction(final IgnoredTreePanel panel) {
			super(ResourceSupplier.get("tip.browser"), JarResourceSupplier.getIcon("img/browser.png"));
			this.panel = panel;
		}
		
		public void actionPerformed(final ActionEvent e) {
			final String path = AppSettingsHelper.getSettings().getBrowserCmd();
			// A missing or empty browser command only shows an information message, and nothing is
			// launched.
			if (path == null || "".equals(path)) {
				JOptionPane.showMessageDialog(IgnoredURLDialog.getInstance(),
					ResourceSupplier.get("msg.err.nothing.browser_path"),
					ResourceSupplier.get("title.dialog.info"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				// showPopup selects the closest path, which is none in a tree without a root.
				if (panel.tree_.getSelectionPath() == null) {
					return;
				}
				final PageInfo page = ((PageInfoTreeNode)panel.tree_.getSelectionPath().getLastPathComponent()).page();
				try {
					// The command is split on whitespace and the URL appended as the last
					// argument; for example "browser -new" gives {"browser", "-new", url}. The
					// array has one extra slot for that URL.
					final StringTokenizer st = new StringTokenizer(path);
					final String[] cmd = new String[st.countTokens() + 1];
					int i = 0;
					while (st.hasMoreTokens()) {
						cmd[i++] = st.nextToken();
					}
					cmd[i] = String.valueOf(page.getOriginalURL());
					// Any IOException from starting the process is shown as an error message that
					// includes the exception.
					Runtime.getRuntime().exec(cmd);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(IgnoredURLDialog.getInstance(),
						ResourceSupplier.get("msg.err.invalid.browser_path", ex),
						ResourceSupplier.get("title.dialog.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
}
