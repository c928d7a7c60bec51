/*
 * Holds PageScanner threads until they may start, capping how many run at once by the max-thread
 * setting (0 means no cap). execute waits until something is queued and a slot is free, then
 * starts the oldest entry; add and finished wake any waiting callers.
 */
package jp.gr.java_conf.p_chin.page_scanner.search;

import java.util.LinkedList;
import java.util.List;

import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;

/**
 * リクエストキュークラス
 * スレッド数の上限指示に対応するため
 */
class RequestQueue {

  private List queue_;
  private int execCnt_;

  RequestQueue() {
    queue_ = new LinkedList();
    execCnt_ = 0; //このクラス経由で実行している数
  }

  synchronized void execute() throws InterruptedException {
    //AppSettings
    AppSettings settings = AppSettingsHelper.getSettings();
    try {
      while(true) {
        //キュー内が空か、最大スレッド数を超えたとき待つ
        //0=無制限
        if(queue_.size() > 0 && (settings.getMaxThreadSize() == 0
          || execCnt_ < settings.getMaxThreadSize())) break;
        wait(); //add or finished後起こされる
      }
    }
    catch(InterruptedException e) {
      // An interrupt while waiting drops every queued scanner.
      queue_.clear();
      throw e;
    }
    //実行可能ならexecuteする
    execCnt_++;
    ((PageScanner)queue_.remove(0)).start();
  }

  synchronized void add(PageScanner thread) {
    queue_.add(thread);
    notifyAll(); //executeを起こす（分岐あるためall）
  }

  synchronized void finished() {
    //あるスレッドが終了したことを知らせるため起こす
    execCnt_--;
    notifyAll(); //executeを起こす（分岐あるためall）
  }

  //キューが空で実行中のスレッドが無いときに終了判定
  synchronized boolean isTerminated() {
    return (execCnt_ == 0 && queue_.size() == 0);
  }
}
