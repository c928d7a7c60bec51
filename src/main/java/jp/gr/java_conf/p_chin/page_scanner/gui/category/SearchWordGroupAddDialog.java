/*
 * Shows a modal dialog, owned by the detail dialog, that lists the child groups of the given root
 * group that the given category does not yet hold, sorted and drawn with a closed-folder tree icon
 * and the group name. The list model builds new SearchWordGroupProxy objects that carry only the
 * group name. Pressing OK sends each selected proxy out as a "word_list" property change and then
 * disposes the dialog, so a caller must register its PropertyChangeListener before showing it.
 * Cancel and the window close button dispose the dialog without firing anything.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;

class SearchWordGroupAddDialog extends JDialog {

	/** 木（ツリー）アイコン */
	private static final Icon ICON = UIManager.getIcon("Tree.closedIcon");	
	
	/** root group. */
	private SearchWordGroup root_;

	/** The category object. */
	private Category category_;

	/** List component. */
	private JList list_;

	/**
	 * Create a new instance.
	 */
	SearchWordGroupAddDialog(final Category category, final SearchWordGroup searchWordRoot) {

		super(DetailDialog.getInstance(), ResourceSupplier.get("title.dialog.group_add"), true);
		// Both fields must be set before setComponents, because the inner RootListModel reads them
		// in its constructor.
		root_ = searchWordRoot;
		category_ = category;
		setComponents();
		pack();
		setLocationRelativeTo(DetailDialog.getInstance());
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	void close() {

		dispose();
	}

	private void setComponents() {

		JPanel mainPanel = new JPanel(new BorderLayout());

		JLabel label = new JLabel(ResourceSupplier.get("msg.info.select_group"));
		label.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		mainPanel.add(label, BorderLayout.NORTH);

		list_ = new JList(new RootListModel());
		// Fixed cell sizes let pack size the list without asking the renderer to measure each row.
		list_.setFixedCellWidth(170);
		list_.setFixedCellHeight(30);
		list_.setCellRenderer(new RootListCellRenderer());
		mainPanel.add(new JScrollPane(list_), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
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

		final JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		mainPanel.add(buttonHolder, BorderLayout.SOUTH);

		getContentPane().add(mainPanel);
	}

	private class UpdateListener implements ActionListener {

		public void actionPerformed(final ActionEvent event) {
			// JList allows multiple selection by default, so several groups can be added at once;
			// an empty selection fires nothing and just closes.
			final Object[] groupArray = list_.getSelectedValues();
			for (int i = 0; i < groupArray.length; i++) {
				// The old value is null, so the event is never suppressed as unchanged and every
				// selected proxy reaches the listeners.
				firePropertyChange("word_list", null, groupArray[i]);
			}
			close();
		}
	}

	private static class RootListCellRenderer extends DefaultListCellRenderer {

		private RootListCellRenderer() {}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	
			setComponentOrientation(list.getComponentOrientation());
			// The element is read from the model by index instead of from value; either way it
			// must be a SearchWordGroupProxy.
			SearchWordGroupProxy p = (SearchWordGroupProxy)list.getModel().getElementAt(index);
			setText(p.getGroupName());
			setIcon(ICON);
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
				setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
	
			return this;
		}
	}

	class RootListModel extends AbstractListModel {

		private List list = null;

		private RootListModel() {

			list = new ArrayList();
			for (final Iterator i = root_.searchWords(); i.hasNext();) {
				final SearchWordGroup g = (SearchWordGroup)i.next();

				// Skips groups the category already has, so one group cannot be added twice; e.g.
				// with children A, B and C and the category holding group B, the list shows A and
				// C.
				if (!hasList(g)) {
					final SearchWordGroupProxy proxy = new SearchWordGroupProxy();
					proxy.setGroupName(g.getGroupName());
					list.add(proxy);
				}
			}

			// Proxies are ordered by their toString text using String.compareTo, which compares by
			// character code and so is case-sensitive.
			Collections.sort(list, new Comparator() {
				public int compare(final Object o1, final Object o2) {
					final SearchWordGroupProxy p1 = (SearchWordGroupProxy)o1;
					final SearchWordGroupProxy p2 = (SearchWordGroupProxy)o2;
					return p1.toString().compareTo(p2.toString());
				}
			});
		}

		private boolean hasList(final SearchWordGroup group) {

			for (int i = 0; i < category_.searchWordSize(); i++) {
				final AbstractSearchWord w = category_.getSearchWord(i);
				// Only non-leaf words are compared, each cast to SearchWordGroupProxy; leaf words
				// never match.
				if (!w.isLeaf() && group.getGroupName().equals(((SearchWordGroupProxy)w).getGroupName())) {
					return true;
				}
			}

			return false;
		}

		public Object getElementAt(int index) {
			return list.get(index);
		}

		public int getSize() {
			return list.size();
		}
	}
}
