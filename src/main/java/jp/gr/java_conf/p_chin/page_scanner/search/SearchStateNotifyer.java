package jp.gr.java_conf.p_chin.page_scanner.search;

import java.util.Iterator;

import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

/**
 * 検索処理の状態を通知する interface です。
 */
public interface SearchStateNotifyer {

    /**
     * 処理の開始を通知します。
     * @param info 情報
     */
    public void started(SearchInfo info);

    /**
     * 処理の終了を通知します。
     * @param info 情報
     */
    public void finished(SearchInfo info);
    
    /**
     * すべての処理の終了を通知します。
     * @param sInfos 検索オブジェクトの Iterator
     */
    public void finishedAll(Iterator sInfos);

    /**
     * 処理の中断通知です。
     * @param info 情報
     */
    public void canceled(SearchInfo info);
}
