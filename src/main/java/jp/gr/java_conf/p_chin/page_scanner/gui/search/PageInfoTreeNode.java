/*
 * A tree node wrapping a PageInfo whose children are the page's links, built lazily. Whether it
 * can be expanded depends on whether the page has any link, not on the children it holds.
 * explore() adds one child per link the first time it is called, sorted by display label, and
 * records that so it never adds them twice. The label is the page title, or the page's own string
 * form when the title is null or empty.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import jp.gr.java_conf.p_chin.page_scanner.search.PageInfo;

/**
 * URL履歴ツリーを構築するためのツリーノードです。
 */
public class PageInfoTreeNode extends DefaultMutableTreeNode {

	/** 自ノードが探索済みかどうかの状態を保持します。 */
	private boolean explored;

	/**
	 * コンストラクタです。
	 * @param pageInfo URL情報オブジェクト
	 */
	public PageInfoTreeNode(final PageInfo pageInfo) {
		super(pageInfo);
	}

	/**
	 * このノードがその後ろに子ノードを許可する場合には <code>true</code> を返します。
	 * ノードが移動や修正のために許可される子ノードの作成を実際に行なったかどうかは、
	 * <code>getAllowsChildren</code>で示される論理値の値には影響を及ぼしません。
	 * @return 子ノードが許可される場合は <code>true</code>、そうでない場合は <code>false</code>
	 */
	public boolean getAllowsChildren() {
		// This only checks that the links iterator yields at least one element, so it works before
		// explore() has added any children.
		return page().links().hasNext();
	}

	/**
	 * このノードがツリー構造の葉の場合には <code>true</code> を返します。
	 * 葉かどうかを判断する条件は、ノードの具体的実装によります。
	 * @return このノードが葉の場合は <code>true</code>、そうでない場合は <code>false</code>
	 */
	public boolean isLeaf() {
		// Leaf status comes from the links, so an unexplored node with links still shows an expand
		// handle.
		return (!getAllowsChildren());
	}

	/**
	 * 自ノードが探索済みかどうかを参照します。
	 * @return 自ノードが探索済みの際には <code>true</code>、 そうでない場合は <code>false</code>
	 */
	public boolean isExplored() {
		return this.explored;
	}

	/**
	 * "ノードのユーザーオブジェクト"のタイプキャストバージョンを返します。
	 * @return "ノードのユーザーオブジェクト"のタイプキャストバージョン
	 */
	public PageInfo page() {
		return (PageInfo) getUserObject();
	}

	/**
	 * このツリーノードの文字列表現を返します。
	 * @return ツリーノードの文字列表現
	 */
	public String toString() {
		String title = page().getTitle();
		if (title == null || title.equals("")) {
			title = page().toString();
		}
		return title;
	}

	/**
	 * 自ノードのリンクをすべて展開します。
	 */
	public void explore() {

		// This returns early for pages with no links, and on repeat calls, which would otherwise
		// add a second set of children.
		if (this.isLeaf() || this.explored) {
			return;
		}

		// リンクをタイトル順に並べてから子ノードとして追加
		final ArrayList links = new ArrayList();
		for (final Iterator i = page().links(); i.hasNext();) {
			links.add(i.next());
		}
		// The comparator uses the same title fallback as toString(). String.compareTo is
		// case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(links, new Comparator() {
			public int compare(Object o1, Object o2) {
				final PageInfo p1 = (PageInfo) o1;
				final PageInfo p2 = (PageInfo) o2;
				String t1 = p1.getTitle();
				if (t1 == null || t1.equals("")) {
					t1 = p1.toString();
				}
				String t2 = p2.getTitle();
				if (t2 == null || t2.equals("")) {
					t2 = p2.toString();
				}
				return t1.compareTo(t2);
			}
		});

		for (int i = 0; i < links.size(); i++) {
			add(new PageInfoTreeNode((PageInfo)links.get(i)));
		}

		// The flag is set only after all children are added.
		explored = true;
	}
}
