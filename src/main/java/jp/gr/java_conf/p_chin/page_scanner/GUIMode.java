/*
 * Prepares and opens the GUI. The constructor sets the dir.chooser system property to the current
 * directory and puts a SimpleCategory, seeded with any -s start URL, at the head of the category
 * list. Then either the error window or the main window is opened, and either one closes the
 * splash screen if one is given.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import jp.gr.java_conf.p_chin.com.gui.SplashScreen;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SimpleCategory;
import jp.gr.java_conf.p_chin.page_scanner.gui.ErrorFrame;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryPanel;

/**
 * GUIモードの基本動作を行うクラスです。
 */
public class GUIMode {
  GUIMode() {
    System.setProperty("dir.chooser", ".");
    SimpleCategory simple = null;
    String url = BootOptionAnalyzer.getInstance().getStartURL();
    if (url == null) {
      simple = new SimpleCategory();
    }
    else {
      simple = new SimpleCategory(url);
    }
    CategoryList.getInstance().add(
      0, simple
    );
  }

  /**
   * エラー画面を表示するメソッドです。
   * @param errMsg 表示するエラーメッセージ
   * @param ss スプラッシュスクリーン
   */
  void openErrorWindow(String errMsg, SplashScreen ss) {
    if (ss != null) {
      ss.close();
    }
    // エラー画面の作成
    ErrorFrame errorFrame = new ErrorFrame(errMsg);
    errorFrame.setVisible(true);
  }

  /**
   * メイン画面を表示するメソッドです。
   * @param ss スプラッシュスクリーン
   */
  void openMainWindow(SplashScreen ss) {
    // The main frame is obtained before the splash closes, so the splash stays up until that call
    // returns.
    MainFrame.getInstance();
    if (ss != null) {
      ss.close();
    }
    if (BootOptionAnalyzer.getInstance().option() == BootOptionAnalyzer.OPTION_SIMPLE) {
      CategoryPanel.getInstance().showSimpleSearchDetail();
    }
  }
}
