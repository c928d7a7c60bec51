/*
 * Wraps a search word or group as a Swing tree node whose children load lazily. The first
 * explore() call reads the wrapped item's searchWords(), sorts them, appends one child node for
 * each, and sets explored_ so later calls do nothing. Leaf status and getAllowsChildren both come
 * from the wrapped item, so only groups can hold or load children.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;

/**
 * 検索語ツリーモデル用ノードクラス.
 */
class SearchWordTreeNode extends DefaultMutableTreeNode {
	/** 子どもの取得が実行されたかどうか */
	private boolean explored_;
	
	/**
	 * コンストラクタ.
	 * @param node 検索語
	 */
	public SearchWordTreeNode(AbstractSearchWord node) {
		super();
		setUserObject(node);
	}
	
	/**
	 * 子どもを持てるかどうか.
	 * <pre>
	 * 末端ノードでない場合trueになる。
	 * </pre>
	 */
	public boolean getAllowsChildren() {
		return !word().isLeaf();
	}

	public boolean isLeaf() {
		return word().isLeaf();
	}
	
	/**
	 * explore()が呼ばれたかどうか.
	 * @return 真 子どもを取得済み
	 */
	public boolean isExplored() {
		return explored_;
	}
	
	/**
	 * 中身の取得.
	 * @return 検索語又はそのプロキシ
	 */
	public AbstractSearchWord word() {
		return (AbstractSearchWord)getUserObject();
	}
	
	/**
	 * 子どもをロードする.
	 * <pre>
	 * 末端ノードの場合何もしない。一度目の実行後は何もしない。
	 * 子どもの並びは以下の通り
	 * 1. グループを上に持つ
	 * 2. 整列は辞書順
	 * </pre>
	 */
	public void explore() {
		if (isLeaf() || explored_) return;
		
		ArrayList list = new ArrayList();
		Iterator it = word().searchWords();
		while (it.hasNext()) {
			list.add(it.next());
		}
		// Groups sort before words, then by string form. For example, a group "b" comes before a
		// word "a", and the words "a" and "b" keep that order.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				AbstractSearchWord p1 = (AbstractSearchWord)o1;
				AbstractSearchWord p2 = (AbstractSearchWord)o2;
				// ソート順指定 グループが上
				if (!p1.isLeaf() && p2.isLeaf()) return -1;
				if (p1.isLeaf() && !p2.isLeaf()) return 1;
				return p1.toString().compareTo(p2.toString());
		}});
		for (int i = 0; i < list.size(); i++) {
			add(new SearchWordTreeNode((AbstractSearchWord)list.get(i)));
		}
		// Setting the flag only after all children are added keeps a second call from appending
		// duplicates.
		explored_ = true;
	}
}
