/*
 * A modal Swing dialog for editing the priority rules held by one SearchInfo. Each rule has a
 * level from 0 to 99, a kind (link target, image name or URL), an input string and a regex flag.
 * SettingPanel builds the form and stores its widgets in the dialog's fields. AddAction turns the
 * form into a PriorLink, PriorImage or PriorURL, checks it, and passes it to PriorListModel, which
 * keeps a sorted copy for display and repeats every add and remove on the SearchInfo's
 * PriorPageList. Selecting a list row loads that rule back into the form through setValue, and
 * close fires "prior_props" with the edited SearchInfo.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.gr.java_conf.p_chin.com.gui.JTextFieldWithPopup;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorImage;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorLink;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorPage;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorPageList;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorURL;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

class PriorPageDialog extends JDialog {
	/**
	 * Cached dialog returned by getInstance. It is null until the first call and becomes null
	 * again in close, so the next getInstance builds a new dialog for whatever SearchInfo it is
	 * given.
	 */
	private static PriorPageDialog dialog_ = null;

	/**  リンク先の優先リスト用アイコン */
	private static final Icon LINK_ICON = JarResourceSupplier.getIcon("img/link2.png");
	/**  画像の優先リスト用アイコン */
	private static final Icon IMG_ICON  = JarResourceSupplier.getIcon("img/fuji.png");
	/**  URLの優先リスト用アイコン */
	private static final Icon URL_ICON  = JarResourceSupplier.getIcon("img/url.png");

	/**  関連付けられた検索情報 */
	private SearchInfo info_;
	/**  優先度のコントローラ */
	private JSpinner levelCtrl_;
	/**  リンク先指定用ラジオボタン */
	private JRadioButton linkButton_;
	/**  画像名指定用ラジオボタン */
	private JRadioButton imageButton_;
	/**  URL指定用ラジオボタン */
	private JRadioButton urlButton_;
	/**  リンク先の指定値を入力するフィールド */
	private JTextField linkField_;
	/**  画像名の指定値を入力するフィールド */
	private JTextField imageField_;
	/**  URLの指定値を入力するフィールド */
	private JTextField urlField_;
	/**  正規表現チェック用ボタン */
	private JCheckBox regexCheck_;
	/** 優先設定済み項目の一覧JList */
	JList registeredList_;
	/**  設定項目を追加/変更するアクション */
	private Action addAction_;

	/**
	 * The owner is DetailDialog's instance and the dialog is modal. The title gets " - " plus the
	 * page name only when getPageName is non-null, so info itself must not be null.
	 */
	private PriorPageDialog(SearchInfo info) {
		super(
			DetailDialog.getInstance(),
			ResourceSupplier.get("title.dialog.prior_setting") +
			(info.getPageName() != null ? " - " + info.getPageName() : ""),
			true
		);
		info_ = info;
		// setComponent creates every input widget through SettingPanel, so it must run before
		// setDefault, which uses those widgets. pack then sizes the dialog to the finished layout.
		setComponent();
		setDefault();
		pack();
		setLocationRelativeTo(DetailDialog.getInstance());
		setResizable(false);
		// Closing from the window frame goes through close() too, so listeners get the same
		// property change as with the Close button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Precondition: a dialog must already be cached. Otherwise the constructor gets a null
	 * SearchInfo and fails while building the title.
	 */
	public static PriorPageDialog getInstance() {
		return getInstance(null);
	}

	/**
	 * info is used only when no dialog is cached. Later calls return the existing dialog and
	 * ignore the argument.
	 */
	public static PriorPageDialog getInstance(SearchInfo info) {
		if (dialog_ == null) {
			dialog_ = new PriorPageDialog(info);
		}
		return dialog_;
	}

	void close() {
		// The old value is null, so PropertyChangeSupport fires even if info_ is unchanged.
		// Listeners on this dialog receive the SearchInfo as the new value.
		firePropertyChange("prior_props", null, info_);
		// Cleared before dispose so that later getInstance calls build a fresh dialog instead of
		// returning the disposed one.
		dialog_ = null;
		dispose();
	}

	/**
	 * 指定された優先設定値を入力コンポーネントに表示する。
	 * nullを指定するとデフォルト値が表示される。
	 */
	final void setValue(PriorPage prior) {
		// Resetting first empties the two fields of the kinds not chosen, so only the field
		// matching the rule's kind ends up filled.
		setDefault();
		if (prior == null) { return; }
		levelCtrl_.setValue(new Integer(prior.getLevel()));
		if (prior instanceof PriorLink) {
			linkButton_.setSelected(true);
			linkField_.setText(prior.getInput());
		} else if (prior instanceof PriorImage) {
			imageButton_.setSelected(true);
			imageField_.setText(prior.getInput());
		} else {
			urlButton_.setSelected(true);
			urlField_.setText(prior.getInput());
		}
		regexCheck_.setSelected(prior.isRegex());
	}

	final void setDefault() {
		// The spinner's SpinnerNumberModel holds Integer values, so the level is boxed.
		levelCtrl_.setValue(new Integer(0));
		levelCtrl_.requestFocus();
		// Selecting the link button fires InterChangeListener, which makes only the link field
		// editable.
		linkButton_.setSelected(true);
		linkField_.setText("");
		imageField_.setText("");
		urlField_.setText("");
		regexCheck_.setSelected(false);
	}

	private void setComponent() {
		JPanel main = new JPanel(new BorderLayout());
		JPanel center = new JPanel();
		//inner
		center.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 0, 5),
			BorderFactory.createBevelBorder(BevelBorder.RAISED)
		));
		// SettingPanel fills in this dialog's widget fields and addAction_ as a side effect of
		// being built.
		center.add(new SettingPanel(this));
		main.add(center, BorderLayout.CENTER);

		//south
		JPanel south = new JPanel(new FlowLayout());
		south.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JButton closeButton = new JButton(ResourceSupplier.get("btn.close"));
		// As default button, Close takes Enter in the window. The fields below bind Enter with
		// WHEN_FOCUSED, which is handled first, so in those fields Enter runs addAction_ instead.
		getRootPane().setDefaultButton(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		south.add(closeButton);
		main.add(south, BorderLayout.SOUTH);

		getContentPane().add(main);
	}

	/**
	 * Binds a plain Enter press to addAction_ while comp has focus. addAction_ must already exist,
	 * which is why SettingPanel creates it before any widget.
	 */
	private void registerKeyboardActionToComponent(JComponent comp) {
		comp.registerKeyboardAction(
			addAction_,
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
			JComponent.WHEN_FOCUSED
		);
	}

	/**
	 * List model over a private copy of the SearchInfo's rules. add and remove change both the
	 * copy and the backing PriorPageList and fire the matching list events.
	 */
	static class PriorListModel extends AbstractListModel {
		private List list;
		private final PriorPageDialog dialog;

		PriorListModel(PriorPageDialog dialog) {
			this.dialog = dialog;
			list = new LinkedList();
			PriorPageList priorList = dialog.info_.getPriorList();
			for (int i = 0; i < priorList.size(); i++) {
				list.add(priorList.get(i));
			}
			// Sorts once, ascending by input string with String.compareTo. Later adds either
			// replace in place or append, so the order is not kept. For example, ["a","c"] plus a
			// new "b" becomes ["a","c","b"].
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					PriorPage s1 = (PriorPage) o1;
					PriorPage s2 = (PriorPage) o2;
					return s1.getInput().compareTo(s2.getInput());
				}
			});
		}

		public int getSize() { return list.size(); }

		public Object getElementAt(int idx) { return list.get(idx); }

		public boolean add(PriorPage prior) {
			// Entries match by input text alone, so re-adding the same text under another kind,
			// level or regex flag replaces the old entry.
			int idx = indexOf(prior);
			if (idx != -1) {
				// Removing through the model's remove also drops the old rule from the
				// PriorPageList and fires a removed event. The new rule then goes into the same
				// index, so the row keeps its place.
				remove((PriorPage) list.get(idx));
				list.add(idx, prior);
			} else {
				idx = getSize();
				list.add(prior);
			}
			// The new rule reaches the backing list whether it replaced an entry or was appended.
			dialog.info_.getPriorList().addPrior(prior);
			fireIntervalAdded(this, idx, idx);
			return true;
		}

		public void remove(PriorPage prior) {
			// The index is read before removal because the removed event needs the row's former
			// position.
			int idx = list.indexOf(prior);
			list.remove(prior);
			dialog.info_.getPriorList().removePrior(prior);
			fireIntervalRemoved(this, idx, idx);
		}

		/**
		 * Linear scan comparing getInput with equals. It returns the first match, or -1 when none
		 * matches.
		 */
		private int indexOf(PriorPage prior) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				if (prior.getInput().equals(((PriorPage) list.get(i)).getInput())) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Draws each rule as its input text with an icon chosen by its subclass. Selection colours,
	 * enabled state, font and focus border follow the JList, as DefaultListCellRenderer does.
	 */
	private static class PriorListCellRenderer extends DefaultListCellRenderer {
		private final PriorPageDialog dialog;

		private PriorListCellRenderer(PriorPageDialog dialog) {
			this.dialog = dialog;
		}

		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus
		) {
			setComponentOrientation(list.getComponentOrientation());
			// The element is read from the model by index rather than from value; both refer to
			// the same row here.
			PriorPage prior = (PriorPage) list.getModel().getElementAt(index);
			setText(prior.getInput());
			if (prior instanceof PriorLink) {
				setIcon(LINK_ICON);
			} else if (prior instanceof PriorImage) {
				setIcon(IMG_ICON);
			} else {
				setIcon(URL_ICON);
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
				setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
			} else {
				// noFocusBorder is the protected static border inherited from
				// DefaultListCellRenderer.
				setBorder(noFocusBorder);
			}
			return this;
		}
	}

	/**
	 * Attached to all three radio buttons. On any state change, only the field of the selected
	 * kind stays editable, and the ButtonGroup allows at most one selection.
	 */
	private class InterChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			linkField_.setEditable(linkButton_.isSelected());
			imageField_.setEditable(imageButton_.isSelected());
			urlField_.setEditable(urlButton_.isSelected());
		}
	}

	/**
	 * Any edit to the spinner, a radio button, the regex box or a field's text enables addAction_.
	 * AddAction disables it again after a successful add.
	 */
	private class ValueChangeListener implements ChangeListener, DocumentListener {
		private void changed() {
			PriorPageDialog.this.addAction_.setEnabled(true);
		}
		public void stateChanged(ChangeEvent e) {
			changed();
		}
		public void insertUpdate(DocumentEvent e) {
			changed();
		}
		public void removeUpdate(DocumentEvent e) {
			changed();
		}
		public void changedUpdate(DocumentEvent e) {
			changed();
		}
	}

	private static class RemoveAction extends AbstractAction {
		private final PriorPageDialog dialog;

		RemoveAction(PriorPageDialog dialog) {
			super(ResourceSupplier.get("btn.delete"));
			this.dialog = dialog;
		}

		public void actionPerformed(ActionEvent e) {
			// The selection is copied to an array, so removing rows inside the loop below does not
			// disturb it. Nothing happens when no row is selected.
			Object[] selected = dialog.registeredList_.getSelectedValues();
			if (selected.length == 0) { return; }
			// One confirmation covers all selected rows, and anything but OK cancels.
			if (JOptionPane.showConfirmDialog(
					PriorPageDialog.getInstance(),
					ResourceSupplier.get("msg.info.operate.delete"),
					ResourceSupplier.get("title.dialog.confirm"),
					JOptionPane.OK_CANCEL_OPTION
			) != JOptionPane.OK_OPTION) {
				return;
			}
			PriorListModel model = (PriorListModel) dialog.registeredList_.getModel();
			for (int i = 0; i < selected.length; i++) {
				// Each removal goes through the model, so the PriorPageList loses the rule as
				// well.
				model.remove((PriorPage) selected[i]);
			}
		}
	}

	private static class AddAction extends AbstractAction {
		private final PriorPageDialog dialog;

		AddAction(PriorPageDialog dialog) {
			super(ResourceSupplier.get("btn.add_change"));
			this.dialog = dialog;
			// Starts disabled until ValueChangeListener sees an edit.
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// The kind comes from whichever radio button is selected, and the input is trimmed.
			// With no link or image button selected, a URL rule is built.
			PriorPage prior = null;
			if (dialog.linkButton_.isSelected()) {
				prior = new PriorLink();
				prior.setInput(dialog.linkField_.getText().trim());
			} else if (dialog.imageButton_.isSelected()) {
				prior = new PriorImage();
				prior.setInput(dialog.imageField_.getText().trim());
			} else {
				prior = new PriorURL();
				prior.setInput(dialog.urlField_.getText().trim());
			}
			prior.setLevel(((Integer) dialog.levelCtrl_.getValue()).intValue());
			prior.setRegex(dialog.regexCheck_.isSelected());

			try {
				// Specific catches come before Exception. Bad regex and bad URL get their own
				// messages, and any other failure from checkValue is reported as missing input.
				prior.checkValue();
			} catch (PatternSyntaxException ex) {
				JOptionPane.showMessageDialog(
					PriorPageDialog.getInstance(),
					ResourceSupplier.get("msg.err.invalid.regex", ex),
					ResourceSupplier.get("title.dialog.error"),
					JOptionPane.ERROR_MESSAGE
				);
				return;
			} catch (MalformedURLException ex) {
				JOptionPane.showMessageDialog(
					PriorPageDialog.getInstance(),
					ResourceSupplier.get("msg.err.invalid.url", ex),
					ResourceSupplier.get("title.dialog.error"),
					JOptionPane.ERROR_MESSAGE
				);
				return;
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(
					DetailDialog.getInstance(),
					ResourceSupplier.get("msg.err.nothing.input"),
					ResourceSupplier.get("title.dialog.error"),
					JOptionPane.ERROR_MESSAGE
				);
				return;
			}
			// add always returns true. setSelectedValue finds the same object, and the selection
			// listener reloads it into the form through setValue, whose setters can enable
			// addAction_ again.
			boolean result = ((PriorListModel) dialog.registeredList_.getModel()).add(prior);
			if (result) {
				dialog.registeredList_.setSelectedValue(prior, true);
			}
			// Disabling only after the selection reload keeps the action off until the user edits
			// again.
			dialog.addAction_.setEnabled(false);
		}
	}

	/**
	 * Lays out the form on a GridBag grid. Row 0 is the level, rows 1 to 3 are kind and input, row
	 * 4 is regex, row 5 holds the add and reset buttons, row 6 the rule list and row 7 the delete
	 * button.
	 */
	static class SettingPanel extends JPanel {
		final PriorPageDialog dialog;

		SettingPanel(PriorPageDialog dialog) {
			super(new GridBagLayout());
			this.dialog = dialog;
			GridBagConstraints gridBag = new GridBagConstraints();
			gridBag.insets = new Insets(2, 2, 2, 2);
			gridBag.anchor = GridBagConstraints.WEST;
			// Created before any widget, because registerKeyboardActionToComponent and the add
			// button both read dialog.addAction_.
			this.dialog.addAction_ = new AddAction(this.dialog);
			// These are inner classes of PriorPageDialog, so they are built on the dialog
			// instance.
			InterChangeListener interListener = this.dialog.new InterChangeListener();
			ValueChangeListener valueListener = this.dialog.new ValueChangeListener();
			JLabel label = null;

			//優先度設定
			label = new JLabel(ResourceSupplier.get("item.valid_level") + " : ");
			gridBag.gridx = 0;
			gridBag.gridy = 0;
			gridBag.gridwidth = 1;
			gridBag.gridheight = 1;
			gridBag.weightx = 0;
			gridBag.weighty = 0;
			gridBag.fill = GridBagConstraints.NONE;
			add(label, gridBag);
			this.dialog.levelCtrl_ = new JSpinner();
			// Level range is 0 to 99 in steps of 1, starting at 0.
			this.dialog.levelCtrl_.setModel(new SpinnerNumberModel(0, 0, 99, 1));
			this.dialog.levelCtrl_.addChangeListener(valueListener);
			this.dialog.registerKeyboardActionToComponent(this.dialog.levelCtrl_);
			gridBag.gridx = 1;
			gridBag.gridy = 0;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			add(this.dialog.levelCtrl_, gridBag);

			//リンク先指定
			this.dialog.linkButton_ = new JRadioButton(ResourceSupplier.get("item.link_name_setting") + " : ");
			this.dialog.linkButton_.addChangeListener(valueListener);
			this.dialog.linkButton_.addChangeListener(interListener);
			gridBag.gridx = 0;
			gridBag.gridy = 1;
			gridBag.gridwidth = 1;
			add(this.dialog.linkButton_, gridBag);
			this.dialog.linkField_ = new JTextFieldWithPopup(25);
			this.dialog.linkField_.getDocument().addDocumentListener(valueListener);
			// No button is selected yet, so the field starts read-only. setDefault later selects
			// the link button, and InterChangeListener then makes this field editable.
			this.dialog.linkField_.setEditable(this.dialog.linkButton_.isSelected());
			this.dialog.registerKeyboardActionToComponent(this.dialog.linkField_);
			gridBag.gridx = 1;
			gridBag.gridy = 1;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			add(this.dialog.linkField_, gridBag);

			//画像指定
			this.dialog.imageButton_ = new JRadioButton(ResourceSupplier.get("item.img_name_setting") + " : ");
			this.dialog.imageButton_.addChangeListener(valueListener);
			this.dialog.imageButton_.addChangeListener(interListener);
			gridBag.gridx = 0;
			gridBag.gridy = 2;
			gridBag.gridwidth = 1;
			add(this.dialog.imageButton_, gridBag);
			this.dialog.imageField_ = new JTextFieldWithPopup(25);
			this.dialog.imageField_.setEditable(this.dialog.imageButton_.isSelected());
			this.dialog.imageField_.getDocument().addDocumentListener(valueListener);
			this.dialog.registerKeyboardActionToComponent(this.dialog.imageField_);
			gridBag.gridx = 1;
			gridBag.gridy = 2;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			add(this.dialog.imageField_, gridBag);

			//URL指定
			this.dialog.urlButton_ = new JRadioButton(ResourceSupplier.get("item.url_setting") + " : ");
			this.dialog.urlButton_.addChangeListener(valueListener);
			this.dialog.urlButton_.addChangeListener(interListener);
			gridBag.gridx = 0;
			gridBag.gridy = 3;
			gridBag.gridwidth = 1;
			add(this.dialog.urlButton_, gridBag);
			this.dialog.urlField_ = new JTextFieldWithPopup(25);
			this.dialog.urlField_.setEditable(this.dialog.urlButton_.isSelected());
			this.dialog.urlField_.getDocument().addDocumentListener(valueListener);
			this.dialog.registerKeyboardActionToComponent(this.dialog.urlField_);
			gridBag.gridx = 1;
			gridBag.gridy = 3;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			add(this.dialog.urlField_, gridBag);

			// Grouping makes the three kinds exclusive. Deselecting one button fires its change
			// listeners, which keeps editability in step.
			ButtonGroup group = new ButtonGroup();
			group.add(this.dialog.linkButton_);
			group.add(this.dialog.imageButton_);
			group.add(this.dialog.urlButton_);

			//正規表現利用有無
			this.dialog.regexCheck_ = new JCheckBox(ResourceSupplier.get("item.use_regex"));
			this.dialog.regexCheck_.addChangeListener(valueListener);
			this.dialog.registerKeyboardActionToComponent(this.dialog.regexCheck_);
			gridBag.gridx = 1;
			gridBag.gridy = 4;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			add(this.dialog.regexCheck_, gridBag);

			//追加/変更ボタン
			JPanel buttons = new JPanel(new GridLayout(1, 2, 4, 4));
			buttons.setBorder(BorderFactory.createEmptyBorder(4, 0, 8, 0));
			buttons.add(new JButton(this.dialog.addAction_));
			//リセットボタン
			JButton resetButton = new JButton(ResourceSupplier.get("btn.reset"));
			// clearSelection fires the list's selection listener with no selection, so
			// setValue(null) runs setDefault a second time.
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setDefault();
					dialog.registeredList_.clearSelection();
				}
			});
			buttons.add(resetButton);
			gridBag.gridx = 0;
			gridBag.gridy = 5;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			gridBag.anchor = GridBagConstraints.EAST;
			add(buttons, gridBag);

			//登録済み項目リスト
			JPanel listPanel = new JPanel(new BorderLayout());
			this.dialog.registeredList_ = new JList();
			this.dialog.registeredList_.setVisibleRowCount(8);
			// The model reads dialog.info_, which the constructor assigns before setComponent
			// runs.
			this.dialog.registeredList_.setModel(new PriorListModel(this.dialog));
			this.dialog.registeredList_.setCellRenderer(new PriorListCellRenderer(this.dialog));
			this.dialog.registeredList_.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Skipping adjusting events reloads the form once per finished selection. With
					// several rows selected, getSelectedValue gives the lowest selected index.
					if (e.getValueIsAdjusting()) { return; }
					dialog.setValue((PriorPage) dialog.registeredList_.getSelectedValue());
				}
			});
			gridBag.gridx = 0;
			gridBag.gridy = 6;
			gridBag.fill = GridBagConstraints.BOTH;
			gridBag.anchor = GridBagConstraints.CENTER;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			listPanel.add(new JScrollPane(this.dialog.registeredList_));
			listPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.regist_list")),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)
			));
			add(listPanel, gridBag);
			JPanel deletePanel = new JPanel();
			Action removeAction = new RemoveAction(this.dialog);
			JButton delButton = new JButton(removeAction);
			// Registered on the panel for the whole focused window, so Delete removes the selected
			// rules unless the focused component handles Delete itself, as a text field does.
			registerKeyboardAction(
				removeAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
				JComponent.WHEN_IN_FOCUSED_WINDOW
			);
			gridBag.gridx = 0;
			gridBag.gridy = 7;
			gridBag.fill = GridBagConstraints.NONE;
			gridBag.anchor = GridBagConstraints.EAST;
			gridBag.gridwidth = GridBagConstraints.REMAINDER;
			deletePanel.add(delButton);
			add(deletePanel, gridBag);
		}
	}
}
