package jp.gr.java_conf.p_chin.page_scanner.category;

import java.util.Iterator;

/**
 * {@link SearchWordGroup}を参照するためのプロキシクラス。
 * 
 * SearchWordGroupManagerのルート直下にあるグループを、グループ名で参照する。
 * 
 */
public class SearchWordGroupProxy extends AbstractSearchWord {
    /**
     * グループ名
     */
	private String groupName_;
	
	/**
	 * コンストラクタ
	 */
	public SearchWordGroupProxy()
	{
		leaf_ = false;
	}

	/**
	 * クローンを生成する
	 */
	public Object clone()
	{
		SearchWordGroupProxy copy = new SearchWordGroupProxy();
		// Only the name is copied, so the copy resolves to the same real group.
		copy.groupName_ = new String(groupName_);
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
	 * グループ名を返す
	 * 
	 * @return グループ名
	 */
	public String toString()
	{
		return groupName_;
	}
	
	/**
	 * 参照先グループの親グループを返す。
	 * 指定のグループが存在しない場合は例外を発行する。
	 * 
	 * @return 親
	 * @exception NoSuchSearchWordGroupException グループが存在しない場合
	 */
	public SearchWordGroup getParent()
	{
		// This is the real group's parent, not any parent set on this proxy.
		return getReal().getParent();
	}
	
	/**
	 * 所属する検索ワード・グループのiteratorを返す
	 * 指定のグループが存在しない場合は例外を発行する。
	 * 
	 * @return iterator
	 * @exception NoSuchSearchWordGroupException グループが存在しない場合
	 */
	public Iterator searchWords()
	{
		return getReal().searchWords();
	}
	
	/**
	 * グループ名が同じ場合trueを返す
	 */
	public boolean equals(Object obj)
	{
		if (! (obj instanceof SearchWordGroupProxy)) {
			return false;
		}
		
		// Proxies are equal exactly when they name the same group.
		return groupName_.equals(((SearchWordGroupProxy)obj).groupName_);
	}
	
	/**
	 * グループ名から実際のグループを取得する。
	 * 指定のグループが存在しない場合は例外を発行する。
	 * 
	 * @return 実際のグループ
	 * @exception NoSuchSearchWordGroupException グループが存在しない場合
	 */
	private SearchWordGroup getReal()
	{
		// Looked up on every call rather than cached, so a root replaced by load or setRoot is
		// followed. Only direct children of the root are searched, each cast to SearchWordGroup,
		// and the first name match wins.
		SearchWordGroup root =
			SearchWordGroupManager.getInstance().getRoot();
		Iterator it = root.searchWords();
		while (it.hasNext()) {
			SearchWordGroup swg = (SearchWordGroup)it.next();
			if (groupName_.equals(swg.getGroupName())) {
				return swg;
			}
		}
		
		throw new NoSuchSearchWordGroupException();
	}
}
