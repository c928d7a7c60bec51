/*
 * Runs a search without a window. The constructor prepares a result output folder and a log file
 * inside it, and registers a listener with the search manager; previousCheck validates the
 * requested category names; start runs either every category or each named one. Startup calls
 * previousCheck before either start or exit, and calls start only when every check passed. When
 * the search manager reports that all searches finished, the inner listener logs a summary with
 * the warning count, writes result files for categories that extracted anything and closes the log
 * handlers; exit instead logs a fatal message, closes the handlers and ends the process with
 * status 1.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.gr.java_conf.p_chin.com.util.LogSummary;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.SimplerFormatter;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.output.FileCreator;
import jp.gr.java_conf.p_chin.page_scanner.search.CategorySearch;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchManager;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchStateNotifyer;

/**
 * 今回のモードをテキストモードと判断した場合、呼び出されるクラス。
 *
 */
public class TextMode {
    /**
     * Same named logger that Startup obtained through LogSummary; finishedAll casts it back to
     * LogSummary to count warnings, so it relies on that registration.
     */
    private Logger logger_ =
        Logger.getLogger("page_scanner");

    /**
     * Used for the log file location and for writing results in finishedAll; stays null if its
     * construction fails.
     */
    private FileCreator creator_;

    TextMode() {

        // 以下ログファイルを作成
        try {
            creator_ = new FileCreator();
        } catch (Exception e) {
            logger_.severe(ResourceSupplier.get("msg.err.save.result_file", e));
        }

        try {
            // If creator_ is null here, the resulting exception is caught below and only a warning
            // is logged, so text mode carries on without a log file.
            FileHandler logging_ = new FileHandler(creator_.getOutputDir() +
                    "/page_scanner.log");
            logging_.setFormatter(new SimplerFormatter());
            logger_.addHandler(logging_);
        } catch (Exception e) {
            logger_.warning(ResourceSupplier.get("msg.err.save.log_file", e));
        }

        // 検索状態通知のリスナ追加
        SearchManager.getInstance().addNotifyer(new SearchStateNotifyerImpl());
    }

    /**
     * Throws IllegalArgumentException when all categories are requested but none are loaded, or
     * when a requested name matches no loaded category name exactly; e.g. names [a, z] checked
     * against categories [a, b] fail on z with the not-found message followed by " <z>".
     */
    void previousCheck() throws IllegalArgumentException {
        BootOptionAnalyzer boa_ = BootOptionAnalyzer.getInstance();

        // 全カテゴリ対象
        if (boa_.option() == BootOptionAnalyzer.OPTION_ALL) {
            if (CategoryList.getInstance().size() == 0) {
                throw new IllegalArgumentException(ResourceSupplier.get(
                        "msg.err.nothing.category"));
            }
        } else {
            CategoryList list_ = CategoryList.getInstance();
            boolean isContain_;
            for (int i = 0; i < boa_.categorySize(); i++) {
                // 設定してあるカテゴリがオブジェクトとして存在するかチェック
                isContain_ = false;
                String name_ = boa_.getCategoryName(i);
                for (int j = 0; j < list_.size(); j++) {
                    if (name_.equals(list_.get(j).getCategoryName())) {
                        isContain_ = true;
                        break;
                    }
                }
                if (!isContain_) {
                    StringBuffer buf_ = new StringBuffer(30);
                    buf_.append(ResourceSupplier.get("msg.err.not_found.category"));
                    buf_.append(" <").append(name_).append(">");
                    throw new IllegalArgumentException(buf_.toString());
                }
            }
        }
    }

    void exit(final String errorMessage) {
        logger_.severe(errorMessage);
        // Each handler is closed so the log file is flushed before System.exit ends the process.
        Handler[] hs_ = logger_.getHandlers();
        for (int i=0; i < hs_.length; i++) {
            FileHandler fh_ = (FileHandler)hs_[i];
            fh_.close();
        }

        System.exit(1);
    }

    /**
     * The remote message is optional: a failure to fetch it logs an info note and does not stop
     * the search.
     */
    void start() {
        BootOptionAnalyzer boa_ = BootOptionAnalyzer.getInstance();
        if (boa_.isShowMessage()) {
            try {
                showMessage();
            } catch (Exception e) {
                logger_.info(ResourceSupplier.get("msg.info.no_msg"));
            }
        }

        logger_.info(ResourceSupplier.get("msg.info.start"));
        if(boa_.option() == BootOptionAnalyzer.OPTION_ALL) {
            SearchManager.getInstance().startAll();
        } else {
            Category cat_ = null;
            CategoryList list_ = CategoryList.getInstance();
            // Relies on previousCheck having confirmed that each name exists, so the inner loop
            // breaks with cat_ set to the match; each named category is started on its own, in the
            // analyzer's order.
            for (int i = 0; i < boa_.categorySize(); i++) {
                String name_ = boa_.getCategoryName(i);
                for (int j = 0; j < list_.size(); j++) {
                    cat_ = list_.get(j);
                    if (name_.equals(cat_.getCategoryName())) {
                        break;
                    }
                }
                SearchManager.getInstance().start(cat_);
            }
        }
    }

    /**
     * Reads the text at the url.message resource line by line, joins the lines again with the
     * platform line separator and logs the result as one info record; JISAutoDetect lets the JDK
     * choose among Japanese encodings.
     */
    private void showMessage() throws Exception {
        StringBuffer sb_ = new StringBuffer(250);
        String lineSeparator_ = System.getProperty("line.separator");

        BufferedReader br_ = null;
        try {
            URL url_ = new URL(ResourceSupplier.get("url.message"));
            br_ = new BufferedReader(new InputStreamReader(
                    url_.openStream(), "JISAutoDetect"));

            String line_;
            while((line_ = br_.readLine()) != null) {
                sb_.append(line_).append(lineSeparator_);
            }
        } finally {
            if (br_ != null) {
                br_.close();
            }
        }

        logger_.info(sb_.toString());
    }

    /**
     * Registered by the constructor; it turns search events into log records and, once every
     * search is done, into result files. Cancellation is not logged.
     */
    private class SearchStateNotifyerImpl implements SearchStateNotifyer {

        public void started(SearchInfo info) {
            logger_.info(info.getPageName() + " " + ResourceSupplier.get("msg.info.catego_start"));
        }

        public void finished(SearchInfo info) {
            logger_.info(info.getPageName() + " " + ResourceSupplier.get("msg.info.catego_end"));
        }

        public void canceled(SearchInfo info) {
        }

        public void finishedAll(Iterator it) {
            try {
                // Counts the WARNING records logged so far; e.g. 3 warnings turn the end message
                // into "<end text> WARNING(3)", using the locale's name for WARNING.
                int wc_ = ((LogSummary)logger_).count(Level.WARNING);
                String str_ = ResourceSupplier.get("msg.info.end");
                if (wc_ != 0) {
                    str_ += " " + Level.WARNING.getLocalizedName() + "(" + wc_ + ")";
                }
                logger_.info(str_);

                Category cat_ = null;
                // Categories with no extracted results get only a log line and no output file.
                while (it.hasNext()) {
                    cat_ = ((CategorySearch)it.next()).getCategory();
                    if(cat_.extracts().size() != 0) {
                        creator_.create(cat_, cat_.isWelded(), cat_.isWpeWelded());
                    } else {
                        str_ = cat_.getCategoryName() + " " +
                            ResourceSupplier.get("msg.info.zero_result");
                        logger_.info(str_);
                    }
                }
            } catch (Exception e) {
                // Any failure while writing results stops the remaining writes and is logged as
                // severe.
                logger_.severe(ResourceSupplier.get("msg.err.save.result_file", e));
            } finally {
                // Closed in finally so the log file is complete even when writing results failed.
                Handler[] hs_ = logger_.getHandlers();
                for (int i=0; i < hs_.length; i++) {
                    FileHandler fh_ = (FileHandler)hs_[i];
                    fh_.close();
                }
            }
        }
    }
}
