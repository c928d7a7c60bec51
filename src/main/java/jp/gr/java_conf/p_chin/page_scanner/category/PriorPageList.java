/*
 * Holds a category's prior-page rules and the URLs it has already searched. Adding or removing a
 * rule recomputes maxDepth_, which isSkippedLevel uses to decide which levels to pass over.
 * hasPriority tests a link against each rule in list order. clone copies the rules and the depth
 * but starts with an empty searched list.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.p_chin.page_scanner.parser.Link;

/**
 * 優先ページのリスト。
 */
public class PriorPageList implements Cloneable {
	
	private int maxDepth_;
	private List priors_;
	private List searched_;
	
	/**
	 * コンストラクタ。
	 */
	public PriorPageList() {
		// A depth of 1 is also what calculateMaxDepth yields when there are no rules.
		maxDepth_ = 1;
		priors_ = new ArrayList();
		searched_ = new ArrayList();
	}
	
	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		PriorPageList ppl = new PriorPageList();
		ppl.maxDepth_ = this.maxDepth_;
		int size = priors_.size();
		for(int i = 0; i < size; i++) {
			PriorPage pp = (PriorPage)priors_.get(i);
			ppl.priors_.add(pp.clone());
		}
		return ppl;
	}
	
	/**
	 * 優先度設定を追加する。
	 * 
	 * @param pp	優先度設定。
	 */
	public void addPrior(PriorPage pp) {
		priors_.add(pp);
		calculateMaxDepth();
	}
	
	/**
	 * 優先度設定を削除する。
	 * 
	 * @param pp	優先度設定。
	 */
	public void removePrior(PriorPage pp) {
		priors_.remove(pp);
		calculateMaxDepth();
	}
	
	/**
	 * 再計算を行い最大ページレベルを算出します。
	 */
	private void calculateMaxDepth() {
		// Any rule with level 0 sets the depth to 0 and ends the scan; otherwise the depth is the
		// highest level, and at least 1. Rules at levels 2 and 3 give 3, while levels 2 and 0 give
		// 0.
		int calc = 1;
		int size = priors_.size();
		for(int i = 0; i < size; i++) {
			PriorPage pp = (PriorPage)priors_.get(i);
			int level = pp.getLevel();
			if(level == 0) {
				calc = 0;
				break;
			} else if(level > calc) {
				calc = level;
			}
		}
		setMaxDepth(calc);
	}
	
	/**
	 * 優先度設定の数をを返す。
	 * 
	 * @return	優先度設定数。
	 */
	public int size() {
		return priors_.size();
	}
	
	/**
	 * 優先度設定を取得する。
	 * 
	 * @return	優先度設定。
	 */
	public PriorPage get(int index) {
		return (PriorPage)priors_.get(index);
	}
	
	/**
	 * 調査済URLを追加する。
	 * 
	 * @param	追加するURL。
	 */
	public void addSearched(URL url) {
		searched_.add(url);
	}
	
	/**
	 * URLが調査済みかどうかを調べる。
	 * 
	 * @param	調べるURL。
	 * @return	調査済みの場合、true。
	 */
	public boolean isSearched(URL url) {
		boolean rtn = false;
		int size = searched_.size();
		for(int i = 0; i < size; i++) {
			URL searched = (URL)searched_.get(i);
			// sameFile ignores the fragment, so page.html#a counts as searched once page.html has
			// been searched.
			if(url.sameFile(searched)) {
				rtn = true;
				break;
			}
		}
		return rtn;
	}
	
	/**
	 *	調査済みURLをクリアします。
	 */
	public void clearSearched() {
		searched_.clear();
	}
	
	/**
	 * レベルとLinkクラスが優先ページかどうかを調べる。
	 * 
	 * @param level	レベル。
	 * @param link	リンク。
	 * @return	優先ページの場合、true。
	 */
	public boolean hasPriority(int level, Link link) {
		int size = priors_.size();
		for(int i = 0; i < size; i++) {
			PriorPage pp = (PriorPage)priors_.get(i);
			if(pp.isAcceptable(level, link)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 指定レベルをスキップすべきかどうかを調べます。
	 * 
	 * @param level	調べるレベル。
	 * @return	スキップすべきか。
	 */
	public boolean isSkippedLevel(int level) {
		// Depth 0 means some rule has level 0, which accepts links at any level, so no level is
		// skipped.
		if(maxDepth_ == 0) {
			return false;
		}
		if(hasPriorityLevel(level)) {
			return false;
		}
		// With rules at levels 1 and 3, maxDepth is 3 and the priority levels are 2 and 4. Levels
		// 1 and 3 are skipped; levels 2, 4 and 5 are not.
		if(level < maxDepth_ + 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 指定レベルに、優先ページが含まれるかどうかを調べます。
	 */
	private boolean hasPriorityLevel(int level) {
		int size = priors_.size();
		for(int i = 0; i < size; i++) {
			PriorPage pp = (PriorPage)priors_.get(i);
			// A rule at level n applies to links found at level n+1, which agrees with the level
			// test in PriorPage.isAcceptable.
			if(level == pp.getLevel() + 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * maxDepthを設定する。
	 * 
	 * @param	maxDepthを
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth_ = maxDepth;
	}

	/**
	 * maxDepthを返す。
	 * 
	 * @return maxDepth
	 */
	public int getMaxDepth() {
		return maxDepth_;
	}
	
	/**
	 * PriorPageListを設定する。
	 * 
	 * @param	priorsを
	 */
	public void setPriors(List priors) {
	}
	
	/**
	 * PriorPageListを返す。
	 * 
	 * @return	優先ページリスト。
	 */
	public List getPriors() {
		return priors_;
	}
}
