/*
 * Parses command-line options into a process-wide singleton that the rest of the program queries
 * for the boot mode, thread option, category names, start URL, thread limit and message flag.
 * analyze fills the fields and argsCheck then rejects contradictory or invalid combinations, so
 * callers are expected to call them in that order before reading the results. Arguments that match
 * no option are ignored.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import java.util.ArrayList;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

/**
 * 起動オプションを解析します。
 */
public class BootOptionAnalyzer {
  private static BootOptionAnalyzer analyzer_ = null;
  /** ブートモード。情報表示。 */
  public static final int INFO_MODE = 0;
  /** ブートモード。ヘルプ。 */
  public static final int HELP_MODE = 1;
  /** ブートモード。ホーム。 */
  public static final int HOME_MODE = 2;
  /** ブートモード。GUIモード。 */
  public static final int GUI_MODE = 3;
  /** ブートモード。テキストモード。 */
  public static final int TEXT_MODE = 4;
  /** マルチスレッドオプション。全スレッド実行。 */
  public static final int OPTION_ALL = 5;
  /** マルチスレッドオプション。指定のスレッドのみ実行。 */
  public static final int OPTION_SPECIFIC = 6;
  /** マルチスレッドオプション。シンプルサーチ。 */
  public static final int OPTION_SIMPLE = 7;
  /**　ブートモード。デフォルトはGUIモード。 */
  private int mode_ = GUI_MODE;
  /**　マルチスレッドオプション。デフォルトは全スレッド実行。 */
  private int option_ = OPTION_ALL;
  /** 最大並列実行数設定フラグ。 */
  private boolean sizeSpecified_ = false;
  /** 最大並列実行数。 */
  private int maxThreadSize_ = 0;
  /** メッセージ表示フラグ。デフォルトはfalse。 */
  private boolean showMessage_ = false;
  /** カテゴリ選択時のカテゴリ名保持 */
  private ArrayList categories_ = new ArrayList();
  /** シンプルサーチ時のURL */
  private String startUrl_;
  
  private BootOptionAnalyzer() {}
  
  public static BootOptionAnalyzer getInstance() {
    if (analyzer_ == null) {
      analyzer_ = new BootOptionAnalyzer();
    }
    return analyzer_;
  }
  
  /**
   * 起動オプションを解析します。
   * @param args 起動オプション
   */
  public void analyze(String[] args) {
    // オプション解析
    for (int i = 0; i < args.length; i++) {
      // Each argument after -t up to the next one starting with '-' is taken as a category name;
      // for example -t news blogs -msg gives TEXT_MODE, categories news and blogs, OPTION_SPECIFIC
      // and message display on. The outer loop visits those names again, but they match no option.
      if (args[i].equals("-t") || args[i].equals("-text")) {
        mode_ = TEXT_MODE;
        int index = i + 1;
        while (index < args.length) {
          if (args[index].charAt(0) == '-') {
            break;
          }
          // カテゴリ指定の読み込み
          categories_.add(args[index]);
          index++;
        }
        // With no names given the option stays OPTION_ALL.
        if (categories_.size() != 0) {
          option_ = OPTION_SPECIFIC;
        }
      }
      else if (args[i].equals("-s") || args[i].equals("-simple")) {
        option_ = OPTION_SIMPLE;
        // The URL is optional; -s alone or followed by another option leaves startUrl_ null, and
        // GUIMode then creates a SimpleCategory without one.
        if (args.length > i+1 && args[i+1].charAt(0) != '-') {
          startUrl_ = args[i+1];
        }
      }
      else if (args[i].equals("-m")) {
        // A missing or non-numeric value sets -1, which argsCheck reports.
        sizeSpecified_ = true;
        try {
          // For example -m 4 gives 4, -m abc gives -1, and -m -3 keeps -3, which argsCheck rejects
          // as negative.
          maxThreadSize_ = Integer.parseInt(args[i+1]);
        } catch (Exception e) {
          maxThreadSize_ = -1;
        }
      }
      else if (args[i].equals("-msg")) {
        showMessage_ = true;
      }
      else if (args[i].equals("-info") || args[i].equals("-i")) {
        // Mode flags overwrite one another, so the last of -t, -i, -?, -home on the line wins,
        // while a thread option set by -t or -s is kept.
        mode_ = INFO_MODE;
      }
      else if (args[i].equals("-?") || args[i].equals("-help")) {
        mode_ = HELP_MODE;
      }
      else if(args[i].equals("-home")) {
        mode_ = HOME_MODE;
      }
    }
  }
  
  /**
   * オプション間の整合性チェックをします。
   */
  public void argsCheck() throws IllegalArgumentException {
    // Text mode cannot run a simple search; the check sees only the final values, so -s -t and -t
    // -s fail alike.
    if (mode_ == TEXT_MODE && option_ == OPTION_SIMPLE) {
      throw new IllegalArgumentException(ResourceSupplier.get("msg.err.invalid.text_simple"));
    }
    if (sizeSpecified_ && (maxThreadSize_ == -1 || maxThreadSize_ < 0)) {
      throw new IllegalArgumentException(ResourceSupplier.get("msg.err.invalid.max_size"));
    }
  }
  
  /**
   * 起動モードを返します。
   * @return 起動モード
   */
  public int mode() {
    return mode_;
  }
  
  /**
   * スレッドオプションを返します。
   * @return スレッドオプション
   */
  public int option() {
    return option_;
  }
  
  /**
   * 指定されたカテゴリ名の数を返します。
   * @return カテゴリ数
   */
  public int categorySize() {
    return categories_.size();
  }
  
  /**
   * 引数indexで指定されたカテゴリ名を返します。
   * indexが、カテゴリ指定のリストの範囲外の場合、{@link IndexOutOfBoundsException}の例外をスローする
   * @param index リストのインデックス
   * @return カテゴリ名
   */
  public String getCategoryName(int index) {
    return (String)categories_.get(index);
  }
  
  /**
   * シンプルサーチ時のURLを返します。
   * @return URL
   */
  public String getStartURL() {
    return startUrl_;
  }

  /**
   * 最大並列実行数設定フラグを返します。
   * @return boolean
   */
  public boolean isSizeSpecified() {
    return sizeSpecified_;
  }
  
  /**
   * 最大並列実行数を返します。
   * @return int
   */
  public int getMaxThreadSize() {
    return maxThreadSize_;
  }
  
  /**
   * showMessage を返します。
   * @return boolean
   */
  public boolean isShowMessage() {
    return showMessage_;
  }
}
