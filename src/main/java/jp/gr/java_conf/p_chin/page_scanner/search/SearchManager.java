/*
 * Runs page retrieval for categories through a single, lazily created SearchManager instance. Each
 * start wraps a Category in a CategorySearch that shares one RequestQueue, optionally loads the
 * category's saved extracts, and then starts the search. Searches report back through started,
 * finished and canceled, and each of these passes the event on to every registered notifier. When
 * finished finds the shared queue terminated, it saves the extracts of non-simple categories
 * unless the run was cancelled, and it also gives each notifier finishedAll. reflesh resets the
 * queue, the search list and the cancel flag only when a previous run added searches; registered
 * notifiers are kept.
 */
package jp.gr.java_conf.p_chin.page_scanner.search;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

public class SearchManager {

    /**
     * Holds the single instance, which getInstance creates on its first call.
     */
    private static SearchManager manager_ = null;

    /**
     * 通知サービス
     */
    private List notifyers_;

    /**
     * page の request の queue
     */
    private RequestQueue request_;

    /**
     * 登録された Category の search オブジェクト
     */
    private List searchList_;

    /**
     * logger です。
     */
    private Logger logger_;

    /**
     * 処理をキャンセルしたかどうかを保持します。
     */
    private boolean canceled_ = false;

    private SearchManager() {
        notifyers_ = new ArrayList();
        request_ = new RequestQueue();
        searchList_ = new ArrayList();
        logger_ = Logger.getLogger("page_scanner");
    }
    
    /**
     * 既に起動していたら次回から起動できるようにリセットして
     * singleton であることを利用し新しい検索にそなえます。
     */
    public void reflesh() {
        // 既に起動していたらクリア
        if(searchList_.size() != 0) {
            // A new queue and list mean the next run's completion check, cancel and finishedAll
            // only see the new searches.
            request_ = new RequestQueue();
            searchList_ = new ArrayList();
            canceled_ = false;
        }
    }

    /**
     * SearchManager のインスタンスを返します。
     */
    public static SearchManager getInstance() {
        if(manager_ == null) {
            manager_ = new SearchManager();
        }
        return manager_;
    }

    /**
     * 処理の実行状態を通知するオブジェクトを登録します。
     * @param notifyer 通知サービスです。
     */
    public void addNotifyer(SearchStateNotifyer notifyer) {
        notifyers_.add(notifyer);
    }

    /**
     * 登録されたすべての Category について処理をおこないます。
     */
    public void startAll() {
        // CategoryList に登録された category を辿りそれぞれ
        // 処理します。
        CategoryList clist = CategoryList.getInstance();
        
        // Calls start once for each registered category, in list order, so all of them share the
        // current request_ queue.
        for(int i = 0; i < clist.size(); i++) {
            start(clist.get(i));
        }
    }

    /**
     * 引数でわたされた Category についてのページの取得処理を実行します。
     * @param category 処理対象の Category です。
     */
    public void start(Category category) {
        // Category に対しての検索を開始
        // すべてのページが取得されたら finished notify が呼ばれる
        
        CategorySearch search =
            new CategorySearch(request_,category);
        // The search is added before start, so cancel and the final save and finishedAll already
        // include it.
        searchList_.add(search);
        // 抽出結果を保持する設定の時のみ
        if(category.isLastIncluded()) {
            try {
                // FileNotFoundException only means nothing has been saved yet. Other failures are
                // logged, and the search still starts.
                category.extracts().load(category);
            } catch(FileNotFoundException ignore) {
                // Category に対して始めて checkup をする場合は結果が保存されて
                // いないので例外 
            } catch(Exception ex) {
                // 警告を出して続行
                logger_.warning(ResourceSupplier.get(
                                    "msg.err.load.extract",ex));
            }
        }
        search.start();
    }

    /**
     * 処理をキャンセルします。
     */
    public void cancel() {
        // The flag is set first, so a later finished skips saving extracts; notifiers still
        // receive finished and finishedAll.
        canceled_ = true;
        int size = searchList_.size();
        for(int i = 0; i < size; i++) {
            ((CategorySearch)searchList_.get(i)).cancel();
        }
    }

    /**
     * 処理の開始を通知します。
     */
    synchronized void started(SearchInfo info) {
        // Notification methods synchronize on the manager, so only one fan-out to the notifiers
        // runs at a time.
        int size = notifyers_.size();
        for(int i = 0; i < size; i++) {
            ((SearchStateNotifyer)notifyers_.get(i)).started(info);
        }
    }

    /**
     * 処理の終了を通知します。
     */
    synchronized void finished(SearchInfo info) {
        // This completion is recorded in the shared queue before asking whether all of the work
        // has ended.
        request_.finished();
        boolean terminated = request_.isTerminated();
        // 処理の状態を保存して
        if(terminated && !canceled_) {
            // Saved once when all searches have ended, before any finishedAll call, however many
            // notifiers are registered.
            for(int j = 0; j < searchList_.size(); j++) {
                Category category = ((CategorySearch)searchList_.get(j)).getCategory();
                try {
                    // Simple categories are never saved. A failure is only logged, so the other
                    // categories still save and the notifiers are still called.
                    if(!category.isSimple()) {
                        category.extracts().save(category);
                    }
                } catch(Exception ex) {
                    // 警告を出して続行
                    logger_.warning(ResourceSupplier.get(
                                        "msg.err.save.extract",ex));
                }
            }
        }
        // Each notifier gets finished for this info, then finishedAll if terminated; each
        // finishedAll call gets a new iterator over the same list.
        int size = notifyers_.size();
        for(int i = 0; i < size; i++) {
            SearchStateNotifyer notifyer =
                (SearchStateNotifyer)notifyers_.get(i);
            // 終了を通知
            notifyer.finished(info);
            // すべての処理が終了した場合は
            if(terminated) {
                notifyer.finishedAll(searchList_.iterator());
            }
        }
    }

    /**
     * 処理のキャンセルを通知します。
     */
    synchronized void canceled(SearchInfo info) {
        int size = notifyers_.size();
        for(int i = 0; i < size; i++) {
            ((SearchStateNotifyer)notifyers_.get(i)).canceled(info);
        }
    }
}
