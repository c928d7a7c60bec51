package jp.gr.java_conf.p_chin.page_scanner.search;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * リトライ中の Page の保持
 */
class RetryPageChecker {

    /**
     * 現在リトライ中のページの List
     */
    private List checkList_;

    /**
     * このインスタンスを構築します。
     */
    RetryPageChecker() {
        checkList_ = new ArrayList();
    }

    /**
     * ページを retry 対象にします。
     * @param url retry 対象ページの URLです。
     */
    void marked(URL url) {
        checkList_.add(url);
    }

    /**
     * ページを retry から外します。
     * @param url retry 対象から外す URLです。
     */
    void unmarked(URL url) {
        // Removes only the first equal entry, so a URL marked twice stays marked until unmarked
        // twice.
        checkList_.remove(url);
    }

    /**
     * ページが retry 中か調べます。
     */
    boolean isMarked(URL url) {
        // Matching uses URL.equals, which may resolve host names and so can block on the network.
        return checkList_.indexOf(url) != -1;
    }
}
