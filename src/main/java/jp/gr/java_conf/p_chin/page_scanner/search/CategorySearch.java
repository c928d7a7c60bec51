package jp.gr.java_conf.p_chin.page_scanner.search;

import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfoList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

/**
 * カテゴリー別のページ分析処理を行うクラス
 *
 * An accounting of category page analysis is carried out.
 *
 */
public class CategorySearch extends Thread{

    /**
     * カテゴリー別のページ分析処理を行うためのコンストラクタ
     *
     * A constructor to carry out the accounting of the category page analysis.
     *
     * @param request {@link jp.gr.java_conf.p_chin.page_scanner.search.PageScanner} に分析を依頼するリクエストキュー (Request queue to request analysis to {@link jp.gr.java_conf.p_chin.page_scanner.search.PageScanner})
     * @param category カテゴリー別の検索が行われる {@link jp.gr.java_conf.p_chin.page_scanner.category.Category} (Category {@link jp.gr.java_conf.p_chin.page_scanner.category.Category} for which the Category-specific search is conducted)
     */
    CategorySearch(RequestQueue request, Category category){
        // The queue is shared with other work; this class only adds to it and asks it to execute.
        request_ = request;
        category_ = category;
        /* 検索方法の個数分の PageScanner を格納する配列を用意する */
        /* Prepare an array holding one PageScanner per search method */
        scanners_ = new PageScanner[category.searchInfoSize()];
    }

    public void run(){
        // Interruption ends the loop silently, so scanners not yet reached are never created and
        // their slots stay null.
        try{
            /* 次に処理する検索方法の位置を示す変数 */
            /* Variable showing the position of the next search method to process */
            int pos = 0;

            // Each search method gets its own PageScanner, added and executed one at a time in
            // index order; a later scanner is only created after execute() returns for the
            // previous one.
            for(;pos<scanners_.length;pos++){
                SearchInfo info = category_.getSearchInfo(pos);
                scanners_[pos] = new PageScanner(category_, info);
                /* リクエストキューにリクエスト (分析開始) を入れる */
                /* The request is put into a request queue (Analytical start) */
                request_.add(scanners_[pos]);
                /* 実際の分析処理を実行 */
                /* Actual analytical processings are performed */
                request_.execute();
            }
        }catch(InterruptedException e){
            /* キャンセル時の報告も無し */
            /* Even the report at the time of cancellation is also nil */
        }
    }

    /**
     * Interrupts first so run() stops creating scanners, then cancels those already built; a slot
     * can still be null, or be filled just after this loop passes it.
     */
    void cancel(){
        /* このスレッドに割り込みを掛ける */
        /* This thread is interrupted */
        interrupt();
        /* 生成済みの PageScanner をキャンセルする */
        /* The PageScanners already created are cancelled */
        for(int i=0;i<scanners_.length;i++){
            // Slots for search methods not yet reached are null.
            if(scanners_[i] != null){
                scanners_[i].cancel();
            }
        }
    }

    public Category getCategory(){
        /* 分析対象となっていたカテゴリ情報を返す */
        /* The category information which is targeted for the analysis is returned */
        return category_;
    }

    /**
     * Delegates to the category, so results accumulate there rather than in this object.
     */
    public ExtractInfoList extracts(){
        /* 抽出された情報を返す */
        /* The information extracted is returned */
        return category_.extracts();
    }

    private Category category_;
    private PageScanner[] scanners_;
    private RequestQueue request_;
}
