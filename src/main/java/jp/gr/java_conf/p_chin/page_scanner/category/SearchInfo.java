package jp.gr.java_conf.p_chin.page_scanner.category;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.search.PageInfo;

/**
 * 検索開始ページに関する情報を格納するクラス。
 */
public class SearchInfo implements Cloneable
{
	/**
	 * 検索開始ページの名称
	 */
	private String pageName_;
	
	/**
	 * 検索開始ページのURL
	 */
	private String startUrl_;
	
	/**
	 * 検索階層のレベル
	 */
	private int level_ = 1;
	
	/**
	 * 検索範囲をホスト内に限定する場合はtrue
	 */
	private boolean insideHost_ = true;
	
	/**
	 * 検索範囲を本階層以下に限定する場合はtrue
	 */
	private boolean underDir_ = false;
	
	/**
	 * 除外URL
	 */
	private IgnoredURLList ignoredList_ = new IgnoredURLList();
	
	/**
	 * 優先リスト
	 */
	private PriorPageList priorList_ = new PriorPageList();
	
	/**
	 * 検索開始ページの検索情報を格納解析するためのルートノード
	 */
	private PageInfo rootInfo_;

	/**
	 * 検索開始ページの名称を設定する
	 * 
	 * @param pageName 名称
	 */
	public void setPageName(String pageName)
	{
		pageName_ = pageName;
	}
	
	/**
	 * 検索開始ページのURLを設定する
	 * 
	 * @param startUrl URL
	 */
	public void setStartURL(String startUrl)
	{
		startUrl_ = startUrl;
	}
	
	/**
	 * 検索階層のレベルを設定する
	 * 
	 * @param level レベル
	 * @exception NumberFormatException 文字列が数値に変換できない場合
	 */
	public void setLevel(String level) throws NumberFormatException
	{
		// Parsing rejects null or non-numeric text with NumberFormatException. A parsed negative
		// value is then rejected by the int overload, so "0" is accepted and "-1" is not.
		setLevel(Integer.parseInt(level));
	}
	
	/**
	 * 検索階層のレベルを設定する
	 * 
	 * @param level レベル
	 * @exception IllegalArgumentException レベルが負の場合
	 */
	public void setLevel(int level) throws IllegalArgumentException
	{
		// Zero is allowed and only negative levels are rejected. On rejection level_ keeps its
		// previous value, which starts at 1.
		if (level < 0) {
			throw new IllegalArgumentException(
				ResourceSupplier.get("msg.err.search_level"));
		}
		level_ = level;
	}
	
	/**
	 * ホスト内検索の設定をする
	 * 
	 * @param insideHost 検索範囲をホスト内に限定する場合はtrue
	 */
	public void setInsideHost(boolean insideHost)
	{
		insideHost_ = insideHost;
	}
	
	/**
	 * サブディレクトリ内検索の設定をする
	 * 
	 * @param underDir 検索範囲を本階層以下に限定する場合はtrue
	 */
	public void setUnderDir(boolean underDir)
	{
		underDir_ = underDir;
	}
	
	/**
	 * 除外リストを設定する
	 * 
	 * @param ignoredList 除外リスト
	 */
	public void setIgnoredList(IgnoredURLList ignoredList)
	{
		// The list is stored as given, not copied, so later edits by the caller through the same
		// object show up here.
		ignoredList_ = ignoredList;
	}
	
	/**
	 * 優先リストを設定する
	 * 
	 * @param priorList 優先リスト
	 */
	public void setPriorList(PriorPageList priorList)
	{
		priorList_ = priorList;
	}
	
	/**
	 * 検索開始ページの検索情報を格納解析するためのルートノードを設定する
	 * 
	 * @param rootInfo ルートノード
	 */
	public void setRootInfo(PageInfo rootInfo)
	{
		rootInfo_ = rootInfo;
	}

	/**
	 * 検索開始ページの名称を取得する
	 * 
	 * @return 名称
	 */
	public String getPageName()
	{
		return pageName_;
	}
	
	/**
	 * 検索開始ページのURLを取得する
	 * 
	 * @return URL
	 */
	public String getStartURL()
	{
		return startUrl_;
	}
	
	/**
	 * 検索階層のレベルを取得する
	 * 
	 * @return レベル
	 */
	public int getLevel()
	{
		return level_;
	}
	
	/**
	 * ホスト内検索の設定を取得する
	 * 
	 * @return 検索範囲をホスト内に限定する場合はtrue
	 */
	public boolean getInsideHost()
	{
		return insideHost_;
	}
	
	/**
	 * サブディレクトリ内検索の設定を取得する
	 * 
	 * @return 検索範囲を本階層以下に限定する場合はtrue
	 */
	public boolean getUnderDir()
	{
		return underDir_;
	}
	
	/**
	 * 除外リストを取得する
	 * 
	 * @return 除外リスト
	 */
	public IgnoredURLList getIgnoredList()
	{
		return ignoredList_;
	}
	
	/**
	 * 優先リストを取得する
	 * 
	 * @return 優先リスト
	 */
	public PriorPageList getPriorList()
	{
		return priorList_;
	}
	
	/**
	 * 検索開始ページの検索情報を格納解析するためのルートノードを取得する
	 * 
	 * @return ルートノード
	 */
	public PageInfo rootInfo()
	{
		return rootInfo_;
	}

	/**
	 * クローンを生成する。
	 * 
	 * 文字列とリストは複製し、rootInfo_は参照をそのまま引き継ぐ。
	 * 
	 * @return クローン
	 */
	public Object clone()
	{
		// The copy gets its own list objects, so adding or removing entries on one side leaves the
		// other unchanged. The root node stays shared, so results stored under it are seen by
		// both.
		SearchInfo copy = new SearchInfo();
		
		// A null name or URL stays null in the copy rather than being passed to the String
		// constructor, which would throw on null.
		if (pageName_ != null) {
			copy.pageName_ = new String(pageName_);
		}
		if (startUrl_ != null) {
			copy.startUrl_ = new String(startUrl_);
		}
		copy.level_ = level_;
		copy.insideHost_ = insideHost_;
		copy.underDir_ = underDir_;
		copy.ignoredList_ = (IgnoredURLList)ignoredList_.clone();
		copy.priorList_ = (PriorPageList)priorList_.clone();
		copy.rootInfo_ = rootInfo_;
		
		return copy;
	}
	
	/**
	 * 検索名、検索URL、レベル、ホスト内検索の設定を表示する。
	 * 
	 * @return 各設定を改行区切りで並べた文字列
	 */
	public String toString()
	{
		// Only name, URL, level and host flag are printed; the sub-directory flag and both lists
		// are left out.
		StringBuffer buf = new StringBuffer(50);
		buf.append("page  : ").append(pageName_).append("\n");
		buf.append("url   : ").append(startUrl_).append("\n");
		buf.append("level : ").append(level_).append("\n");
		buf.append("host  : ").append(insideHost_).append("\n");
		
		return buf.toString();
	}
}
