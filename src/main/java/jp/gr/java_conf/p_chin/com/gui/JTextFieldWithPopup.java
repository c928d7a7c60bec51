/*
 * Adds a right-click edit menu (cut, copy, paste, delete, select all, undo, redo) and an undo
 * history to a text field. Every constructor calls preparePopup, which builds the menu actions,
 * sends all three mouse events to showPopup and records each document edit in undoManager_. When
 * the popup trigger arrives, showPopup refreshes each action's enabled state from its own rule
 * before showing the menu. The items therefore reflect the selection, clipboard and undo state at
 * that moment. Menu labels come from a resource bundle loaded once for the class.
 */
package jp.gr.java_conf.p_chin.com.gui;

import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * 編集用のポップアップメニューを持つ JTextField。
 */
public class JTextFieldWithPopup extends JTextField {

	public JTextFieldWithPopup() {
		preparePopup();
	}
	public JTextFieldWithPopup(String text) {
		super(text);
		// Text given at construction leaves the caret at the start, so a long value shows its
		// beginning; setText below keeps the same rule.
		setCaretPosition(0);
		preparePopup();
	}
	public JTextFieldWithPopup(int columns) {
		super(columns);
		preparePopup();
	}
	public JTextFieldWithPopup(String text, int columns) {
		super(text, columns);
		setCaretPosition(0);
		preparePopup();
	}
	public JTextFieldWithPopup(Document doc, String text, int columns) {
		super(doc, text, columns);
		setCaretPosition(0);
		preparePopup();
	}

	public void setText(String text) {
		super.setText(text);
		setCaretPosition(0);
	}

	protected void preparePopup() {
		addMenuAction();
		addMouseListener(new MouseAdapter() {
			// Pressed, clicked and released are all forwarded because platforms report the popup
			// trigger on different events; showPopup ignores any event that is not the trigger.
			public void mousePressed(MouseEvent e) { showPopup(e); }
			public void mouseClicked(MouseEvent e) { showPopup(e); }
			public void mouseReleased(MouseEvent e){ showPopup(e); }
		});
		// Edits are recorded only for the document that is in place when preparePopup runs.
		getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				undoManager_.addEdit(e.getEdit());
			}
		});
	}

	/**
	 * Each action labels itself from a bundle key and starts disabled. Its overridden isEnabled
	 * computes availability on demand, and showPopup copies that result into the stored flag. Cut
	 * requires an editable field with a non-empty selection.
	 */
	protected static class CutAction extends AbstractAction {
		public CutAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.cut"));
			this.setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) { owner.cut(); }
		public boolean isEnabled() {
			if (owner.isEditable()) {
				String text = owner.getSelectedText();
				return ((text != null) && (!text.equals("")));
			} else {
				return false;
			}
		}
		private final JTextFieldWithPopup owner;
	}

	protected static class CopyAction extends AbstractAction {
		public CopyAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.copy"));
			this.setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) { owner.copy(); }
		/**
		 * Copy needs only a selection, so it stays available in a read-only field.
		 */
		public boolean isEnabled() {
				String text = owner.getSelectedText();
				return ((text != null) && (!text.equals("")));
		}
		private final JTextFieldWithPopup owner;
	}

	protected static class PasteAction extends AbstractAction {
		public PasteAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.paste"));
			this.setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt)  { owner.paste();   }
		/**
		 * Paste is offered in an editable field whenever the system clipboard holds data readable
		 * as a string, whatever the selection.
		 */
		public boolean isEnabled() {
			if (owner.isEditable()) {
				Clipboard clipboard;
				clipboard = owner.getToolkit().getSystemClipboard();
				Transferable clipdata = clipboard.getContents(null);
				return ((clipdata != null) && (
					clipdata.isDataFlavorSupported(DataFlavor.stringFlavor)
				));
			} else {
				return false;
			}
		}
		private final JTextFieldWithPopup owner;
	}


	protected static class DeleteAction extends AbstractAction {
		public DeleteAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.delete"));
			this.setEnabled(false);
		}
		/**
		 * Removes the selected range directly from the document. With no selection, start equals
		 * end and the removal length is 0; a failed removal is ignored and the text is left as it
		 * is.
		 */
		public void actionPerformed(ActionEvent evt) {
			int start, end;
			start = owner.getSelectionStart();
			end   = owner.getSelectionEnd();
			try {
				owner.getDocument().remove(start, (end - start));
			} catch (BadLocationException exc) {;}
		}
		public boolean isEnabled() {
			if (owner.isEditable()) {
				String text = owner.getSelectedText();
				return ((text != null) && (!text.equals("")));
			} else {
				return false;
			}
		}
		private final JTextFieldWithPopup owner;
	}

	protected static class SelectAllAction extends AbstractAction {
		public SelectAllAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.select_all"));
			this.setEnabled(false);
		}
		/**
		 * Placing the caret at 0 and then moving it to the end selects the whole text and leaves
		 * the caret at the end.
		 */
		public void actionPerformed(ActionEvent evt) {
			owner.setCaretPosition(0);
			owner.moveCaretPosition(owner.getDocument().getLength());
		}
		/**
		 * Select all is offered even in a read-only field, as long as the text is not empty.
		 */
		public boolean isEnabled() { return (!"".equals(owner.getText())); }
		private final JTextFieldWithPopup owner;
	}

	protected static class UndoAction extends AbstractAction {
		public UndoAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.undo"));
			this.setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) { owner.undoManager_.undo(); }
		public boolean isEnabled() {
			if (owner.isEditable()) {
				return owner.undoManager_.canUndo();
			} else {
				return false;
			}
		}
		private final JTextFieldWithPopup owner;
	}

	protected static class RedoAction extends AbstractAction {
		public RedoAction(JTextFieldWithPopup owner) {
			this.owner = owner;
			this.putValue(Action.NAME, bundle_.getString("text.redo"));
			this.setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) { owner.undoManager_.redo(); }
		public boolean isEnabled() {
			if (owner.isEditable()) {
				return owner.undoManager_.canRedo();
			} else {
				return false;
			}
		}
		private final JTextFieldWithPopup owner;
	}

	protected void addMenuAction() {
		// The array order fixes the menu order and is what showPopup walks. The separators are
		// added outside the array, so its seven entries are all actions.
		actions_ = new Action[7];
		popup_.add(actions_[0] = new CutAction(this));
		popup_.add(actions_[1] = new CopyAction(this));
		popup_.add(actions_[2] = new PasteAction(this));
		popup_.add(actions_[3] = new DeleteAction(this));
		popup_.addSeparator();
		popup_.add(actions_[4] = new SelectAllAction(this));
		popup_.addSeparator();
		popup_.add(actions_[5] = new UndoAction(this));
		popup_.add(actions_[6] = new RedoAction(this));
	}

	protected void showPopup(MouseEvent evt) {
		// A disabled field gets no menu.
		if (evt.isPopupTrigger() && isEnabled()) {
			// When the field lacks focus, the right-click also moves the caret to the clicked
			// character before the menu opens.
			if (!isFocusOwner()) {
				requestFocus();
				setCaretPosition(
					viewToModel(new Point(evt.getX(), evt.getY()))
				);
			}
			for (int i = 0; i < actions_.length; i++) {
				// Passing the overridden isEnabled result to setEnabled pushes the current state
				// into the stored flag, which the menu items follow.
				actions_[i].setEnabled(actions_[i].isEnabled());
			}
			popup_.show(this, evt.getX(), evt.getY());
		}
	}
	/**
	 * These initialisers run after the JTextField constructor but before preparePopup, which
	 * depends on popup_ and undoManager_.
	 */
	protected JPopupMenu popup_ = new JPopupMenu();
	protected Action[] actions_;
	protected UndoManager undoManager_ = new UndoManager();
	protected static ResourceBundle bundle_;
	static {
		try {
			bundle_ = ResourceBundle.getBundle("jp.gr.java_conf.p_chin.com.resource.com_resource");
		} catch (MissingResourceException exc) {
		}
	}
}
