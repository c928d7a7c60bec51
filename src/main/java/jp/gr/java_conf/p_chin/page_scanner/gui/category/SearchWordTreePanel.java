/*
 * Shows a search-word group hierarchy as an editable, lazily expanded JTree. As the user edits, it
 * keeps three things in step: the SearchWordGroup objects, the tree nodes and a
 * ModifiedTreeNodeHolder. Every insertion, removal and rename goes through the overridden
 * DefaultTreeModel built in createTreeModel. That model updates the wrapped groups and the holder
 * before notifying the tree. Eight actions are shared by the popup menu, the bottom buttons and
 * the key bindings; each reads the single tree selection to decide where it acts and whether it is
 * enabled. The panel fires "word_edit" when the selected word changes and, as a
 * PropertyChangeListener, reacts to "word_list" by inserting the announced word.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.gr.java_conf.p_chin.com.gui.FilledIconButton;
import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileChooser;
import jp.gr.java_conf.p_chin.com.gui.filechooser.XMLFileFilter;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

class SearchWordTreePanel extends JPanel implements PropertyChangeListener {

    /**
     * The tree whose selection drives every action; the actions reach it through their panel
     * reference, and it stays null until the constructor body assigns it.
     */
    JTree tree_;

    private JPopupMenu popup_;

    /**
     * Root group given by the caller; createTreeModel wraps it in the root node, which the cell
     * editor refuses to edit and for which the delete, cut, copy, rename and export actions report
     * themselves disabled.
     */
    private SearchWordGroup root_;

    /**
     * Receives each first-level node at start through addInitNode, then modifyNode calls for every
     * group rename and, with null as the group, for every node removal.
     */
    ModifiedTreeNodeHolder holder_;

    /**
     * One-slot clipboard shared by copy, cut and paste.
     */
    private TreeNodeStorage storage_;

    private Action insertAction_;
    private Action deleteAction_;
    private Action renameAction_;
    private Action cutAction_;
    private Action pasteAction_;
    private Action copyAction_;
    private Action importAction_;
    private Action exportAction_;

    /**
     * The array initializer both creates each action and assigns its named field, in declaration
     * order, before the constructor body runs. The actions' constructors only keep the panel
     * reference, since tree_ is still null here. The array lets the selection listener refresh all
     * eight at once.
     */
    private Action[] actions_ = new Action[] {
        insertAction_ = new InsertAction(this),
        deleteAction_ = new DeleteAction(this),
        renameAction_ = new RenameAction(this),
        cutAction_ = new CutAction(this),
        pasteAction_ = new PasteAction(this),
        copyAction_ = new CopyAction(this),
        importAction_ = new ImportAction(this),
        exportAction_ = new ExportAction(this)
    };

    /**
     * Order matters here: root_ and holder_ must be set before createTreeModel runs, because it
     * wraps root_ and registers the first-level nodes with holder_.
     */
    SearchWordTreePanel(SearchWordGroup searchWordGroup, ModifiedTreeNodeHolder holder) {
        super(new BorderLayout());

        root_ = searchWordGroup;
        holder_ = holder;

        storage_ = new TreeNodeStorage();

        // ツリーの生成
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // A fixed preferred viewport of 220 by 300 pixels keeps the scroll pane's preferred size
        // independent of how many rows are visible.
        tree_ = new JTree(createTreeModel()) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(220, 300);
            }
        };
        // Single selection matches the actions, which all work on getSelectionPath alone.
        tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // ルートの展開用のノードを表示させる
        tree_.setShowsRootHandles(true);
        // 編集可能
        tree_.setEditable(true);
        // Besides the default editing gestures, editing needs a selection that is not the root;
        // getParentPath() is null only for the root path.
        tree_.setCellEditor(new DefaultTreeCellEditor(tree_, (DefaultTreeCellRenderer)tree_.getCellRenderer()) {
            @Override public boolean isCellEditable(EventObject event) {
                if (!(super.isCellEditable(event))) return false;
                TreePath path = tree_.getSelectionPath();
                if (path == null) return false;
                // 先頭ノードは編集不可
                if (path.getParentPath() == null) return false;
                return true;
            }
        });

        // ツリーのクリックイベントを登録
        tree_.addMouseListener(new MouseAdapter() {
            // Listening on press, click and release covers platforms whose popup trigger arrives
            // with different mouse events; showPopup ignores everything except the trigger.
            @Override public void mousePressed(MouseEvent event) {
                showPopup(event);
            }

            @Override public void mouseClicked(MouseEvent event) {
                showPopup(event);
            }

            @Override public void mouseReleased(MouseEvent event) {
                showPopup(event);
            }
        });

        tree_.addTreeExpansionListener(new TreeExpansionListener() {
            @Override public void treeCollapsed(TreeExpansionEvent trEvent) {}

            // Children are loaded lazily: a node is explored the first time it is expanded, and
            // nodeStructureChanged then makes the tree show the children just added. Later
            // expansions return early on isExplored.
            @Override public void treeExpanded(TreeExpansionEvent trEvent) {
                SearchWordTreeNode node = (SearchWordTreeNode)trEvent.getPath().getLastPathComponent();
                if (node.isExplored()) return;
                node.explore();
                ((DefaultTreeModel)tree_.getModel()).nodeStructureChanged(node);
            }
        });

        // 選択のステータス変更イベントを登録
        tree_.addTreeSelectionListener(new TreeSelectionListener() {
            // Sends "word_edit" with the selected word when a word is selected, or with null for a
            // group, so listeners learn which word, if any, is now being edited.
            public void valueChanged(TreeSelectionEvent trEvent) {
                SearchWordTreeNode node = (SearchWordTreeNode)trEvent.getPath().getLastPathComponent();
                AbstractSearchWord searchWord = node.word();
                if (!searchWord.isLeaf()) {
                    firePropertyChange("word_edit", null, null);
                } else {
                    // 単語編集状態にする。
                    firePropertyChange("word_edit", null, searchWord);
                }

                // Each action computes isEnabled from the current selection; writing that value
                // back through setEnabled lets the buttons and menu items built from the actions
                // pick up the new state.
                for (int i = 0; i < actions_.length; i++) {
                    actions_[i].setEnabled(actions_[i].isEnabled());
                }
            }
        });

        add(new JScrollPane(tree_), BorderLayout.CENTER);

        // ポップアップメニューを生成
        popup_ = new JPopupMenu();
        popup_.add(insertAction_);
        popup_.add(deleteAction_);
        popup_.add(renameAction_);
        popup_.addSeparator();
        popup_.add(cutAction_);
        popup_.add(pasteAction_);
        popup_.add(copyAction_);
        popup_.addSeparator();
        popup_.add(importAction_);
        popup_.add(exportAction_);

        // Only insert, delete, import and export get buttons; cut, copy, paste and rename are
        // reached through the popup menu, and cut, copy and paste also through Ctrl keys.
        JPanel bottom = new JPanel(new FlowLayout());
        bottom.add(new FilledIconButton(insertAction_));
        bottom.add(new FilledIconButton(deleteAction_));
        bottom.add(new FilledIconButton(importAction_));
        bottom.add(new FilledIconButton(exportAction_));
        add(bottom, BorderLayout.SOUTH);

        // キーストロークの登録
        registerKeyboardAction(
                insertAction_,
                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Like Insert above, Delete is bound on the panel for the whole focused window; the
        // Ctrl+X, Ctrl+V and Ctrl+C bindings below are on the tree and act only while it has
        // focus.
        registerKeyboardAction(
                deleteAction_,
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        tree_.registerKeyboardAction(
                cutAction_,
                KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);

        tree_.registerKeyboardAction(
                pasteAction_,
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);

        tree_.registerKeyboardAction(
                copyAction_,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
    }

    /**
     * Only the platform's popup trigger opens the menu, and not while the menu is already open.
     * The row closest to the pointer is selected first, so the menu's actions apply to the node
     * under the cursor even when the click falls just beside a row.
     */
    final void showPopup(MouseEvent event) {

        if (!event.isPopupTrigger()) return;
        if (popup_.isVisible()) return;
        tree_.setSelectionPath(tree_.getClosestPathForLocation(event.getX(), event.getY()));
        popup_.show(tree_, event.getX(), event.getY());
    }

    /**
     * Handles only "word_list". A null new value means adding a word was cancelled. Otherwise the
     * word is inserted at index 0 of one of three groups: the selected group, the selected word's
     * group, or a new group created under the root when nothing or the root is selected. The
     * inserted node is then selected and scrolled into view.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (!event.getPropertyName().equals("word_list")) return;
        AbstractSearchWord searchWord = (AbstractSearchWord)event.getNewValue();
        // nullが入ってきたということは、単語の追加の取り消し
        if (searchWord == null) {
            TreePath selectPath = tree_.getSelectionPath();
            if (selectPath != null) {
                SearchWordTreeNode selectNode = (SearchWordTreeNode)selectPath.getLastPathComponent();
                AbstractSearchWord selectItem = selectNode.word();
                // 選択されているのが単語なら、親グループをキャンセルとして選択
                if (selectItem.isLeaf()) {
                    // Selecting the parent path fires the selection listener again, which sends
                    // "word_edit" with null because a group is now selected.
                    tree_.setSelectionPath(selectPath.getParentPath());
                }
            }
            return;
        }
        DefaultTreeModel model = (DefaultTreeModel) tree_.getModel();
        TreePath path = tree_.getSelectionPath();
        // 未選択か、ルートを選択しているならグループを追加する
        if (path == null || path.getParentPath() == null) {
            // Words are never added straight under the root here; addGroup sees the same empty or
            // root selection and creates the new group under the root.
            path = addGroup();
        }

        // ノードを追加

        // この辺の処理、何かいい方法があるはずだ………

        TreePath newPath = null;
        SearchWordTreeNode newNode = new SearchWordTreeNode(searchWord);

        SearchWordTreeNode selectNode =
            (SearchWordTreeNode)path.getLastPathComponent();
        SearchWordTreeNode modifyNode = null;
        // 選択されているのが単語なら、親グループに追加
        if (!selectNode.word().isLeaf()) {
            modifyNode = selectNode;
        } else {
            modifyNode = (SearchWordTreeNode)selectNode.getParent();
        }

        tree_.expandPath(path);
        model.insertNodeInto(newNode, modifyNode, 0);
        // The path is built after insertion because only then does the new node have its parent
        // chain.
        newPath = new TreePath(newNode.getPath());
        tree_.setSelectionPath(newPath);
        tree_.scrollPathToVisible(newPath);
    }

    /**
     * Creates a group named from the "text.new_group" resource and inserts it at index 0 of a
     * target: the root when nothing or the root is selected, otherwise the selected node, or the
     * selected word's parent. The target is explored first so its existing children are loaded
     * too. Because insertion goes through the model, the name may be replaced by the
     * duplicate-avoiding name. The path is returned without selecting it; callers decide on
     * selection and editing.
     */
    private TreePath addGroup() {

        SearchWordTreeNode inserttarget;
        TreePath newPath = null;
        DefaultTreeModel model = (DefaultTreeModel) tree_.getModel();
        TreePath path = tree_.getSelectionPath();
        // 未選択か、ルートを選択しているならルートに追加する
        if (path == null || path.getParentPath() == null) {
            // 追加先は強制的にルート
            inserttarget = (SearchWordTreeNode)model.getRoot();
        } else {
            inserttarget = (SearchWordTreeNode) path.getLastPathComponent();
            // 選択されているのが単語なら、親グループにする
            if (inserttarget.isLeaf()) {
                inserttarget = (SearchWordTreeNode)inserttarget.getParent();
            }
        }
        // 念のため探索
        inserttarget.explore();

        SearchWordGroup newGroup = new SearchWordGroup();
        newGroup.setGroupName(ResourceSupplier.get("text.new_group").trim());
        SearchWordTreeNode newNode = new SearchWordTreeNode(newGroup);
        model.insertNodeInto(newNode, inserttarget, 0);
        newPath = new TreePath(newNode.getPath());
        return newPath;
    }

    /**
     * Builds the root node, explores one level and hands each first-level node to holder_ as the
     * initial state. It then returns a DefaultTreeModel whose edit methods also update the wrapped
     * SearchWordGroup objects. This runs from the constructor before tree_ is assigned; tree_ is
     * used only inside the model's methods, which run later.
     */
    private TreeModel createTreeModel() {

        SearchWordTreeNode root = new SearchWordTreeNode(root_);

        // とりあえず1段掘り下げておく
        root.explore();

        // 初期状態のノードを収集
        for (int i = 0; i < root.getChildCount(); i++) {
            SearchWordTreeNode modifyNode =
                (SearchWordTreeNode)root.getChildAt(i);
            holder_.addInitNode(modifyNode);
        }

        return new DefaultTreeModel(root) {

            // Receives the editor's text. Three kinds of name are rejected: blank or
            // whitespace-only names, group names containing '/', and group names equal to a
            // sibling group's name. A rejected name shows an error and reopens the editor on the
            // same path, leaving the value unchanged. Words are not compared with siblings, so two
            // equal words, or a word named like a group, pass. Example: renaming group "A" to "B"
            // beside a group "B" fails, while renaming it to "A" again passes, since the edited
            // group itself is skipped.
            @Override public void valueForPathChanged(TreePath path, Object object) {
                String newName = (String)object;
                // 空文字列チェック
                if ("".equals(newName.trim())) {
                    JOptionPane.showMessageDialog(
                            SearchWordGroupDialog.getInstance(),
                            ResourceSupplier.get("msg.err.nothing.name"),
                            ResourceSupplier.get("title.dialog.error"),
                            JOptionPane.ERROR_MESSAGE);

                    tree_.startEditingAtPath(path);
                    return;
                }

                SearchWordTreeNode modifyNode =
                    (SearchWordTreeNode)path.getLastPathComponent();
                AbstractSearchWord editedWord = modifyNode.word();

                // グループ名における禁止文字チェック
                if (!editedWord.isLeaf()) {
                    if (newName.indexOf('/') != -1) {
                        JOptionPane.showMessageDialog(
                                SearchWordGroupDialog.getInstance(),
                                ResourceSupplier.get("msg.err.invalid.group_name"),
                                ResourceSupplier.get("title.dialog.error"),
                                JOptionPane.ERROR_MESSAGE);
                        tree_.startEditingAtPath(path);
                        return;
                    }
                }

                SearchWordTreeNode parentNode =
                    (SearchWordTreeNode)modifyNode.getParent();

                // Siblings are read from the parent's group, not from the tree nodes, so an
                // unexplored part of the tree does not hide a clash.
                Iterator child_it =
                    parentNode.word().searchWords();
                // 同じ名前かをチェック
                while (child_it.hasNext()) {
                    AbstractSearchWord child_word = (AbstractSearchWord)child_it.next();
                    if (editedWord.isLeaf() || child_word.isLeaf()) continue;
                    if (newName.equals(child_word.toString()) &&
                            editedWord != child_word) {
                        JOptionPane.showMessageDialog(
                                SearchWordGroupDialog.getInstance(),
                                ResourceSupplier.get("msg.err.invalid.name_duplicated"),
                                ResourceSupplier.get("title.dialog.error"),
                                JOptionPane.ERROR_MESSAGE);
                        tree_.startEditingAtPath(path);
                        return;
                    }
                }

                if (editedWord.isLeaf()) {
                    ((SearchWord)editedWord).setWord(newName);
                    // The edited word is sent again as "word_edit" so listeners showing it see the
                    // new text; group renames are reported to holder_ instead.
                    firePropertyChange("word_edit", null, editedWord);
                } else {
                    ((SearchWordGroup)editedWord).setGroupName(newName);
                    holder_.modifyNode(modifyNode, (SearchWordGroup)editedWord);
                }

                // The superclass is handed editedWord rather than the text, and it notifies the
                // tree that the node changed.
                super.valueForPathChanged(path, editedWord);
            }

            // Adds the child's word to the parent's group before the tree node is inserted; a
            // group child is first renamed to whatever getAvoidDuplicatedGroupName returns for
            // that parent. Every insertion in this panel goes through here: addGroup, word_list
            // events, import and paste. The parent node must wrap a SearchWordGroup, or the cast
            // fails.
            @Override public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
                SearchWordGroup parentGroup = (SearchWordGroup)((SearchWordTreeNode)parent).word();
                AbstractSearchWord childWord = ((SearchWordTreeNode)newChild).word();

                // モデルに追加
                if (childWord.isLeaf()) {
                    parentGroup.add(childWord);
                } else {
                    // 重複した名前を回避
                    String group_name =
                        SearchWordGroupManager.getInstance().getAvoidDuplicatedGroupName(parentGroup, childWord.toString());
                    ((SearchWordGroup)childWord).setGroupName(group_name);
                    parentGroup.add(childWord);
                }

                super.insertNodeInto(newChild, parent, index);
            }

            // The parent is read before the superclass detaches the node, because afterwards the
            // node has no parent. The word leaves its group and holder_ is told of the removal
            // with null before the tree is notified.
            @Override public void removeNodeFromParent(MutableTreeNode node) {
                SearchWordTreeNode parentNode =
                    (SearchWordTreeNode)node.getParent();
                ((SearchWordGroup)parentNode.word()).remove(((SearchWordTreeNode)node).word());
                // 初期状態ノードから削除
                holder_.modifyNode((SearchWordTreeNode)node, null);
                super.removeNodeFromParent(node);
            }
        };
    }

    /**
     * Copy and cut store the result of the word's clone(), and getTreeNode wraps a further clone()
     * in a new node on every call, so each paste inserts a separate word object. Nothing clears
     * the slot, so once filled it stays filled.
     */
    private class TreeNodeStorage {
        private AbstractSearchWord stored;

        boolean isStored() {
            return (stored != null);
        }

        void storeTreeNode(SearchWordTreeNode node) {
            stored = (AbstractSearchWord)node.word().clone();
            // Turns paste on at once instead of waiting for the next selection change to refresh
            // the actions.
            pasteAction_.setEnabled(true);
        }

        SearchWordTreeNode getTreeNode() {
            return new SearchWordTreeNode((AbstractSearchWord)stored.clone());
        }
    }

    /**
     * Enabled only when a group other than the root is selected. Writes that group to an XML file
     * chosen by the user, using a separate thread.
     */
    static class ExportAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private ExportAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("tip.export_group"),
                    JarResourceSupplier.getIcon("img/dir-export.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            TreePath path = panel.tree_.getSelectionPath();
            if (path == null || path.getParentPath() == null) return false;
            SearchWordTreeNode selectedNode =
                (SearchWordTreeNode)path.getLastPathComponent();
            return !selectedNode.isLeaf();
        }

        public void actionPerformed(ActionEvent e) {
            final SearchWordTreeNode lastPathNode =
                (SearchWordTreeNode)panel.tree_.getSelectionPath().getLastPathComponent();

            // The start directory comes from the "dir.chooser" system property, which export and
            // import both update after a choice, so the next chooser opens where the last one left
            // off. The default file name is the group name plus "-group.xml", e.g.
            // "News-group.xml".
            ExtendedFileChooser chooser =
                new ExtendedFileChooser(System.getProperty("dir.chooser"));
            chooser.setMultiSelectionEnabled(false);
            chooser.addChoosableFileFilter(new XMLFileFilter());
            // デフォルトのファイル名を設定
            chooser.setSelectedFile(
                    new File(lastPathNode.word() + "-group.xml"));
            int ret = chooser.showSaveDialog(SearchWordGroupDialog.getInstance());
            if (ret == JFileChooser.CANCEL_OPTION) return;
            final File file = chooser.getSelectedFile();
            // ファイル選択ディレクトリを保管
            System.setProperty("dir.chooser", file.getParent());

            // The store runs off the event thread and is registered with MainFrame's waited
            // threads before it starts; a FileNotFoundException is shown in an error dialog.
            Thread runner = new Thread() {
                @Override public void run() {
                    final SearchWordGroup group =
                        (SearchWordGroup)lastPathNode.word();
                    try {
                        SearchWordGroupManager.getInstance().store(group, file);
                    } catch (FileNotFoundException ex) {
                        JOptionPane.showMessageDialog(
                                SearchWordGroupDialog.getInstance(),
                                ResourceSupplier.get("msg.err.save.file", ex),
                                ResourceSupplier.get("title.dialog.error"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            MainFrame.getInstance().addWaitedThread(runner);
            runner.start();
        }
    }

    /**
     * Always enabled. Loads a group from an XML file and inserts it at index 0 of the selected
     * group, of the selected word's group, or of the root. The chooser's check box, labelled by
     * "item.delete_read_file", asks for the file to be deleted. Deletion happens only after a
     * successful load; any load exception shows a format error and changes nothing.
     */
    private static class ImportAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private ImportAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("tip.import_group"),
                    JarResourceSupplier.getIcon("img/dir-import.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            ExtendedFileChooser chooser =
                new ExtendedFileChooser(System.getProperty("dir.chooser"));
            chooser.setMultiSelectionEnabled(false);
            chooser.addChoosableFileFilter(new XMLFileFilter());
            int ret = chooser.showOpenDialogWithCheck(
                    SearchWordGroupDialog.getInstance(),
                    ResourceSupplier.get("item.delete_read_file"));
            if (ret != JFileChooser.APPROVE_OPTION) return;
            File file = chooser.getSelectedFile();
            // ファイル選択ディレクトリを保管
            System.setProperty("dir.chooser", file.getParent());
            SearchWordGroup group = null;
            try {
                group = SearchWordGroupManager.getInstance().load(file);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(
                        SearchWordGroupDialog.getInstance(),
                        ResourceSupplier.get("msg.err.format.file"),
                        ResourceSupplier.get("title.dialog.error"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (chooser.isSelected()) file.delete();

            TreePath path = panel.tree_.getSelectionPath();
            // 未選択か、ルートを選択しているならトップにする
            if (path == null || path.getParentPath() == null) {
                // Row 0 is the root, since the tree shows its root row.
                path = panel.tree_.getPathForRow(0);
            }
            SearchWordTreeNode targetNode =
                (SearchWordTreeNode)path.getLastPathComponent();
            // 選択されているのが単語なら、親グループに変更する
            if (targetNode.isLeaf()) {
                targetNode = (SearchWordTreeNode)targetNode.getParent();
            }
            panel.tree_.expandPath(path);
            ((DefaultTreeModel)panel.tree_.getModel()).insertNodeInto(
                    new SearchWordTreeNode(group), targetNode, 0);
        }
    }

    /**
     * Enabled for any non-root selection; stores a clone of the selected word and leaves the tree
     * unchanged.
     */
    private static class CopyAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private CopyAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("menu.node.copy"),
                    JarResourceSupplier.getIcon("img/dummy-thin.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            TreePath path = panel.tree_.getSelectionPath();
            if (path == null || path.getParentPath() == null) return false;
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            SearchWordTreeNode selectNode =
                (SearchWordTreeNode)panel.tree_.getSelectionPath().getLastPathComponent();

            panel.storage_.storeTreeNode(selectNode);
        }
    }

    /**
     * Enabled once the storage holds something. With nothing or the root selected, a pasted group
     * goes under the root, while a pasted word gets a new group from addGroup, so it never lands
     * directly under the root. With a group selected it goes inside; with a word selected, into
     * that word's group. The target is explored, the node is inserted at index 0 through the model
     * (which renames a duplicate group), and the node is then selected.
     */
    private static class PasteAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private PasteAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("menu.node.paste"),
                    JarResourceSupplier.getIcon("img/dummy-thin.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            return panel.storage_.isStored();
        }

        public void actionPerformed(ActionEvent e) {
            SearchWordTreeNode pasteTarget =
                panel.storage_.getTreeNode();

            SearchWordTreeNode inserttarget;
            DefaultTreeModel model = (DefaultTreeModel) panel.tree_.getModel();
            TreePath path = panel.tree_.getSelectionPath();

            if (path == null || path.getParentPath() == null) {
                if (pasteTarget.isLeaf()) {
                    TreePath groupPath = panel.addGroup();
                    inserttarget = (SearchWordTreeNode)groupPath.getLastPathComponent();
                } else {
                    // 追加先は強制的にルート
                    inserttarget = (SearchWordTreeNode)model.getRoot();
                }
            } else {
                inserttarget = (SearchWordTreeNode) path.getLastPathComponent();
                // 選択されているのが単語なら、親グループにする(ただしグループ追加はしない)
                if (inserttarget.isLeaf()) {
                    inserttarget = (SearchWordTreeNode)inserttarget.getParent();
                }
            }
            // 念のため探索
            inserttarget.explore();

            model.insertNodeInto(pasteTarget, inserttarget, 0);

            TreePath newPath = new TreePath(pasteTarget.getPath());
            panel.tree_.setSelectionPath(newPath);
            panel.tree_.scrollPathToVisible(newPath);
        }
    }

    /**
     * Removes the node through the model, so its group and holder_ are updated, and then stores a
     * clone of its word, which the detached node still holds. Selection moves to the former
     * parent, which also refreshes the actions.
     */
    private static class CutAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private CutAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("menu.node.cut"),
                    JarResourceSupplier.getIcon("img/dummy-thin.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            TreePath path = panel.tree_.getSelectionPath();
            if (path == null || path.getParentPath() == null) return false;
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            TreePath selectPath = panel.tree_.getSelectionPath();
            SearchWordTreeNode removeTarget =
                (SearchWordTreeNode)selectPath.getLastPathComponent();

            ((DefaultTreeModel)panel.tree_.getModel()).removeNodeFromParent(removeTarget);
            panel.storage_.storeTreeNode(removeTarget);
            // 親を再選択
            panel.tree_.setSelectionPath(selectPath.getParentPath());
        }
    }

    /**
     * Opens the in-place editor on the selected non-root node; the model's valueForPathChanged
     * checks and commits the edit.
     */
    private static class RenameAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private RenameAction(SearchWordTreePanel panel) {
            // ラベルを名前の変更に
            super(ResourceSupplier.get("menu.node.rename"),
                    JarResourceSupplier.getIcon("img/dummy.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            TreePath path = panel.tree_.getSelectionPath();
            if (path == null || path.getParentPath() == null) return false;
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            TreePath path = panel.tree_.getSelectionPath();
            panel.tree_.startEditingAtPath(path);
        }
    }

    /**
     * Asks for confirmation, showing the node's name followed by the
     * "msg.info.operate.delete_specified" text. Only OK removes the node, through the model so the
     * group and holder_ are updated, and the parent is selected afterwards. Unlike cut, nothing is
     * stored.
     */
    private static class DeleteAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private DeleteAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("tip.catego_delete"),
                    JarResourceSupplier.getIcon("img/word-delete.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            TreePath path = panel.tree_.getSelectionPath();
            if (path == null || path.getParentPath() == null) return false;
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            TreePath selectPath = panel.tree_.getSelectionPath();
            SearchWordTreeNode removeTarget =
                (SearchWordTreeNode)selectPath.getLastPathComponent();
            AbstractSearchWord word = removeTarget.word();
            int ret =
                JOptionPane.showConfirmDialog(
                        SearchWordGroupDialog.getInstance(),
                        word.toString() + ResourceSupplier.get("msg.info.operate.delete_specified"),
                        ResourceSupplier.get("title.dialog.confirm"),
                        JOptionPane.OK_CANCEL_OPTION);
            if (ret != JOptionPane.OK_OPTION) return;

            ((DefaultTreeModel)panel.tree_.getModel()).removeNodeFromParent(removeTarget);
            // 親を再選択
            panel.tree_.setSelectionPath(selectPath.getParentPath());
        }
    }

    /**
     * Always enabled. Adds a group through addGroup, selects and scrolls to it, then opens the
     * editor so the default name can be replaced at once.
     */
    private static class InsertAction extends AbstractAction {

        private final SearchWordTreePanel panel;

        private InsertAction(SearchWordTreePanel panel) {
            super(ResourceSupplier.get("tip.add_group"),
                    JarResourceSupplier.getIcon("img/new-dir.png"));
            this.panel = panel;
            setEnabled(false);
        }

        @Override public boolean isEnabled() {
            return true;
        }

        public void actionPerformed(ActionEvent e) {
            TreePath newPath = panel.addGroup();
            panel.tree_.setSelectionPath(newPath);
            panel.tree_.scrollPathToVisible(newPath);
            panel.tree_.startEditingAtPath(newPath);
        }
    }
}
