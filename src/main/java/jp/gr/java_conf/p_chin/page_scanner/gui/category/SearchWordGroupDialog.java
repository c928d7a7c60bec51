/*
 * Edits the search word group tree in one modal dialog owned by the main frame, working on a clone
 * of the manager's root so that Cancel or closing the window discards all changes. A tree panel
 * editing the clone and an edit panel each listen to the other's property changes, and the tree
 * panel shares a ModifiedTreeNodeHolder with the OK listener. Pressing OK closes the dialog,
 * installs the clone as the new root, swaps every group entry in each category for the holder's
 * new value, then saves groups and categories on a background thread. Because close clears the
 * static instance, the next getInstance builds a new dialog from a fresh clone.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.NoSuchSearchWordGroupException;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

/**
 *  This class manages dialog for setting a search word group.
 */
class SearchWordGroupDialog extends JDialog {

	/** dialog object. */
	private static SearchWordGroupDialog dialog_ = null;

	/** cloned root group. */
	private SearchWordGroup clone_;

	/** holder of modified tree nodes. */
	private ModifiedTreeNodeHolder holder_;

	/**
	 * Create a new instance.
	 */
	private SearchWordGroupDialog() {

		super(MainFrame.getInstance(), ResourceSupplier.get("title.dialog.group"), true);
		// Working copy: edits land here and reach the manager only when OK installs it.
		clone_ = (SearchWordGroup)SearchWordGroupManager.getInstance().getRoot().clone();
		holder_ = new ModifiedTreeNodeHolder();

		setComponents();
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Lazily creates the single dialog; since close nulls the field, each opening after a close
	 * starts over with a new clone and an empty holder.
	 */
	public static SearchWordGroupDialog getInstance() {

		if (dialog_ == null) {
			dialog_ = new SearchWordGroupDialog();
		}
		return dialog_;
	}

	void close() {

		dialog_ = null;
		dispose();
	}

	private void setComponents() {

		/* layout. */
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;

		JPanel mainPanel = new JPanel(new GridBagLayout());

		/* construct tree and panel. */
		JPanel subPanel = new JPanel(new BorderLayout());
		subPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		// The tree panel gets the clone and holder_, which reload later reads to map old group
		// entries to their replacements.
		final SearchWordTreePanel treePanel = new SearchWordTreePanel(clone_, holder_);
		final SearchWordEditPanel editPanel = new SearchWordEditPanel() {
			// Child windows of the edit panel are anchored to the dialog instance looked up at
			// each call.
			protected Component getBasedComponent() {
				return SearchWordGroupDialog.getInstance();
			}
		};
		// The panels listen to each other, so property changes fired by either side reach the
		// other.
		treePanel.addPropertyChangeListener(editPanel);
		editPanel.addPropertyChangeListener(treePanel);
		subPanel.add(treePanel, BorderLayout.WEST);
		subPanel.add(editPanel, BorderLayout.CENTER);
		gbc.gridx = 0; gbc.gridy = 0;
		mainPanel.add(subPanel, gbc);

		/* construct buttons. */
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		final JButton okButton = new JButton((String)UIManager.get("OptionPane.okButtonText"));
		okButton.addActionListener(new UpdateListener());
		getRootPane().setDefaultButton(okButton);
		final JButton cancelButton = new JButton((String)UIManager.get("OptionPane.cancelButtonText"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		/* layout. */
		gbc.gridx = 0; gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		JPanel p = new JPanel();
		p.add(buttonPanel);
		mainPanel.add(p, gbc);

		getContentPane().add(mainPanel);
	}

	/**
	 * This class is a listener for OK button.
	 */
	class UpdateListener implements ActionListener {

		private UpdateListener() {}

		public void actionPerformed(ActionEvent event) {

			close();
			// The clone becomes the root before reload and before saving, so both the category
			// entries and the stored data reflect the edits.
			SearchWordGroupManager.getInstance().setRoot(clone_);
			reload();

			// Saving runs off the event thread so the GUI stays responsive; the error dialog is
			// handed back to the event thread.
			final Thread store = new Thread() {
				public void run() {
					try {
						// If storing the groups throws, the category list is not stored either,
						// since both calls share one try block.
						SearchWordGroupManager.getInstance().store();
						CategoryList.getInstance().store();
					} catch (final IOException ioe) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(
											MainFrame.getInstance(),
											ResourceSupplier.get("msg.err.save.setting_file", ioe),
											ResourceSupplier.get("title.dialog.error"),
											JOptionPane.ERROR_MESSAGE
								);
							}
						});
					}
				}
			};
			MainFrame.getInstance().addWaitedThread(store);
			store.start();
		}

		private void reload() {
			final CategoryList categoryList = CategoryList.getInstance();
			for (int i = 0; i < categoryList.size(); i++) {
				final Category c = categoryList.get(i);
				// Walks from the end so that removing the entry at j does not shift the indices
				// still to be visited.
				for (int j = c.searchWordSize() - 1; j >= 0; j--) {
					final AbstractSearchWord w = c.getSearchWord(j);
					if (!w.isLeaf()) {
						try {
							c.removeSearchWord(w);
						} catch (NoSuchSearchWordGroupException e) {
							// When the category reports the group missing, nothing is re-added for
							// it.
							continue;
						}
						// The holder maps the old proxy to its edited replacement; a null result
						// means no replacement, so the category simply loses that group.
						final SearchWordGroupProxy g = holder_.getNewValue((SearchWordGroupProxy)w);
						if (g != null) {
							c.addSearchWord(g);
						}
					}
				}
			}
		}
	}
}
