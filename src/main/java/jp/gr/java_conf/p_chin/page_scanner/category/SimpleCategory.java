package jp.gr.java_conf.p_chin.page_scanner.category;

import java.io.File;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

import org.xml.sax.SAXParseException;

/**
 * 簡易検索のカテゴリクラス。
 * 
 * 検索情報は常に一つだけ持つ。
 */
public class SimpleCategory extends Category {
	/**
	 * コンストラクタ
	 */
	public SimpleCategory()
	{
		setUp(null);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param startUrl 検索開始URL。nullも許可。
	 */
	public SimpleCategory(String startUrl)
	{
		setUp(startUrl);
	}
	
	/**
	 * 初期設定を行う。コンストラクタから呼ばれる内部メソッド。
	 * ここで、唯一のSearchInfoを持たせる。
	 * 
	 * @param startUrl 検索開始URL。nullも許可。
	 */
	private void setUp(String startUrl)
	{
		categoryName_ = ResourceSupplier.get("text.simple_search");
		lastIncluded_ = false;

		SearchInfo si = new SearchInfo();
		si.setPageName(ResourceSupplier.get("text.simple_search_page"));
		// A null start URL leaves the SearchInfo's URL null.
		if (startUrl != null) {
			si.setStartURL(startUrl);
		}
		
		// This is the only add to the list in this class; addSearchInfo and removeSearchInfo are
		// overridden to leave it alone, so index 0 exists.
		searchInfoList_.add(si);
	}

	/**
	 * クローンを生成する
	 * 
	 * @return クローン
	 */
	public Object clone()
	{
		SimpleCategory copy;
		
		// Index 0 is the single SearchInfo set up by the constructor.
		SearchInfo si0 = (SearchInfo)searchInfoList_.get(0);
		if (si0.getStartURL() == null) {
			copy = new SimpleCategory();
		} else {
			copy = new SimpleCategory(si0.getStartURL());
		}
		
		// SearchInfoは一つだけなので、追加せずに置き換える。
		copy.searchInfoList_.set(0, si0.clone());
		
		int size = searchWordList_.size();
		for (int i = 0; i < size; i++) {
			// Keywords are cloned one by one so the copy can edit them without affecting this
			// category.
			copy.searchWordList_.add(
				((AbstractSearchWord)searchWordList_.get(i)).clone());
		}
		copy.extracts_ = (ExtractInfoList)extracts_.clone();
		
		return copy;
	}

	/**
	 * カテゴリ名を設定する。無視する。
	 * 
	 * @param name カテゴリ名
	 */
	public void setCategoryName(String name)
	{
		// 何もしない。
	}

	/**
	 * 本クラスでは無視する。
	 * 
	 * @param lastIgnored ignore要素を含んでいた場合true
	 */
	public void setLastIgnored(boolean lastIgnored)
	{
	}

	/**
	 * 指定のSearchInfoを追加する。
	 * 一つしか持たないため、全て無視する。（したがって実行時例外はスローされない）
	 * 
	 * @param si SearchInfo
	 */
	public void addSearchInfo(SearchInfo si)
	{
		// nothing
	}
	
	/**
	 * 指定のSearchInfoを削除する。
	 * 一つしか持たない仕様のこのクラスでは、削除はその時点で全削除となるため
	 * 削除不可能である旨の-1を返す。
	 * 
	 * @param si SearchInfo
	 * @return -1
	 */
	public int removeSearchInfo(SearchInfo si)
	{
		// -1 tells the caller nothing was removed, since removing the only entry would leave the
		// category without any SearchInfo.
		return -1;
	}
	
	/**
	 * 指定のファイルから検索情報リストを読み込む。
	 * 本クラスでは無視する。
	 * 
	 * @param file 読み込み先ファイル
	 */
	public void loadInfoList(File file)
			throws SAXParseException, ClassCastException
	{
	}
	
	/**
	 * カテゴリが簡易カテゴリの場合はtrueを返す
	 */
	public boolean isSimple()
	{
		return true;
	}
	
}
