/*
 * A named inner node of the keyword tree whose children, in insertion order, may be SearchWord
 * objects, nested groups or other AbstractSearchWord nodes. add sets each child's parent to this
 * group before storing it. clone rebuilds the whole subtree so that each copied child points at
 * the new copy as its parent. equals compares name, child count, parent name and child membership.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 検索キーワードをグルーピングするためのクラス。
 * 
 */
public class SearchWordGroup extends AbstractSearchWord implements Cloneable
{
	/**
	 * グループ名
	 */
	private String groupName_;
	
	/**
	 * 子要素のグループ
	 */
	private List groupList_;
	
	/**
	 * コンストラクタ
	 */
	public SearchWordGroup()
	{
		// Clearing leaf_ marks this node as a container rather than a single keyword.
		leaf_ = false;
		groupList_ = new ArrayList();
	}

	/**
	 * クローンを生成する。
	 * 
	 * 各SearchWordGroupおよびSearchWordに対してクローンを作る。
	 * 
	 * @return クローン
	 */
	public Object clone()
	{
		SearchWordGroup copy = new SearchWordGroup();
		copy.groupName_ = new String(groupName_);
		AbstractSearchWord sw;
		int size = groupList_.size();
		for (int i = 0; i < size; i++) {
			// Each child's own clone makes the copy deep. The child is re-parented right after
			// because the clones shown here set no parent of their own.
			sw = (AbstractSearchWord)((AbstractSearchWord)groupList_.get(i)).clone();
			sw.setParent(copy);
			copy.groupList_.add(sw);
		}
		
		return copy;
	}
	
	/**
	 * グループ名を設定する
	 * 
	 * @param groupName グループ名
	 */
	public void setGroupName(String groupName)
	{
		groupName_ = groupName;
	}
	
	/**
	 * グループ名を取得する
	 * 
	 * @return グループ名
	 */
	public String getGroupName()
	{
		return groupName_;
	}
	
	/**
	 * 子要素のグループを追加する。
	 * 引数で渡されたグループの親が自分自身に設定される。
	 * 
	 * @param word 子要素のグループ
	 */
	public void add(AbstractSearchWord word)
	{
		word.setParent(this);
		groupList_.add(word);
	}
	
	/**
	 * 子要素のグループを削除する。
	 * 
	 * @param word 子要素のグループ
	 */
	public void remove(AbstractSearchWord word)
	{
		groupList_.remove(word);
	}
	
	/**
	 * 所属する検索ワード・グループのiteratorを返す
	 * 
	 * @return iterator
	 */
	public Iterator searchWords()
	{
		return groupList_.iterator();
	}
	
	/**
	 * グループのリストを設定する。
	 * 何も行わない。
	 * 
	 * @param list 検索ワード・グループのリスト
	 */
	public void setGroupList(List list)
	{
	}
	
	/**
	 * グループのリストを返す
	 * 
	 * @return 検索ワード・グループのリスト
	 */
	public List getGroupList()
	{
		return groupList_;
	}
	
	/**
	 * グループ名を返す
	 * 
	 * @return グループ名
	 */
	public String toString()
	{
		return groupName_;
	}
	
	/**
	 * 同じ名前・要素のグループの場合trueを返す。
	 */
	public boolean equals(Object obj)
	{
		if (! (obj instanceof SearchWordGroup)) {
			return false;
		}
		
		SearchWordGroup group = (SearchWordGroup)obj;
		if (!groupName_.equals(group.groupName_)) {
			return false;
		}
		if (groupList_.size() != group.groupList_.size()) {
			return false;
		}
		// Parent names are compared only when both groups have a parent, so a detached copy can
		// still equal the original.
		if (parent_ == null || group.parent_ == null) {
			; // check nothing
		} else {
			if (!parent_.groupName_.equals(group.parent_.groupName_)) {
				return false;
			}
		}
		
		// Each of the other group's children must be found in this list by its equals, and order
		// is ignored, so children [x, y] match [y, x].
		for (int i = 0; i < group.groupList_.size(); i++) {
			if (!groupList_.contains(group.groupList_.get(i))) {
				return false;
			}
		}
		
		return true;
	}
}
