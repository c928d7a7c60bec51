package jp.gr.java_conf.p_chin.page_scanner;

/**
 * システム構成を保持するクラスです。
 * JavaBeansで定義してXML形式で保存します。
 */
public class AppSettings {
  /** 最大スレッド数。 */
  private int maxThreadSize_;
  /** ブラウザ起動コマンド。 */
  private String browserCmd_;
  /** 画面出力の出力先ディレクトリ。 */
  private String outputDir_;
  /** Look & Feelの設定。 */
  private String looks_;
  /** ログ退避基準行数。 */
  private int maxLogLine_;
  /** プロキシの有無 */
  private boolean useProxy_;
  /** プロキシホスト */
  private String proxyHost_;
  /** プロキシポート */
  private String proxyPort_;
  /** キャッシュを利用しない */
  private boolean notUseCache_;
  /** p_zipped URL の展開数の上限 */
  private int pZippedLimit_;
  /** Cookie利用 */
  private boolean useCookie_;
  
  /**
   * 最大スレッド数を設定します。
   * @param size 最大スレッド数
   */
  public void setMaxThreadSize(int size) {
    maxThreadSize_ = size;
  }
  
  /**
   * ブラウザ起動コマンドを設定します。
   * @param cmd ブラウザ起動コマンド
   */
  public void setBrowserCmd(String cmd) {
    browserCmd_ = cmd;
  }
  
  /**
   * 画面出力の出力先ディレクトリを設定します。
   * @param dir 出力先ディレクトリ
   */
  public void setOutputDir(String dir) {
    outputDir_ = dir;
  }
  
  /**
   * Look & Feelの設定を設定します。
   * @param looks Look & Feel
   */
  public void setLooks(String looks) {
    looks_ = looks;
  }
  
  /**
   * ログ退避基準行数を設定します。
   * @param log 行数
   */
  public void setMaxLogLine(int log) {
    maxLogLine_ = log;
  }
  
  /**
   * プロキシの利用有無を設定します。
   * @param b
   */
  public void setUseProxy(boolean b) {
    useProxy_ = b;
  }
  
  /**
   * プロキシホストを設定します。
   * @param host ホスト
   */
  public void setProxyHost(String host) {
    proxyHost_ = host;
  }
  
  /**
   * プロキシポートを設定します。
   * @param port ポート
   */
  public void setProxyPort(String port) {
    proxyPort_ = port;
  }
  
  /**
   * キャッシュを利用しない場合、<tt>true</tt>を設定します。
   * @param notUse
   */
  public void setNotUseCache(boolean notUse) {
    notUseCache_ = notUse;
  }

  /**
   * p_zipped URL の展開数の上限を設定します。
   * @param zippedLimit
   */
  public void setPZippedLimit(int zippedLimit) {
    pZippedLimit_ = zippedLimit;
  }

  /**
   * Cookieを利用する場合、<tt>true</tt>を設定します。
   * @param cookie
   */
  public void setUseCookie(boolean cookie) {
    useCookie_ = cookie;
  }
  
  /**
   * 最大スレッド数を返します。
   * @return 最大スレッド数
   */
  public int getMaxThreadSize() {
    return maxThreadSize_;
  }
  
  /**
   * ブラウザ起動コマンドを返します。
   * @return ブラウザ起動コマンド
   */
  public String getBrowserCmd() {
    return browserCmd_;
  }
  
  /**
   * 画面出力の出力先ディレクトリを返します。
   * @return 出力先ディレクトリ
   */
  public String getOutputDir() {
    return outputDir_;
  }

  /**
   * Look & Feelの設定を返します。
   * @return Look & Feel
   */
  public String getLooks() {
    return looks_;
  }

  /**
   * ログ退避基準行数を返します。
   * @return 行数
   */
  public int getMaxLogLine() {
    return maxLogLine_;
  }

  /**
   * プロキシの利用有無を返します。
   * @return プロキシ利用フラグ
   */
  public boolean isUseProxy() {
    return useProxy_;
  }
  
  /**
   * プロキシホストを返します。
   * @return ホスト
   */
  public String getProxyHost() {
    return proxyHost_;
  }
  
  /**
   * プロキシポートを返します。
   * @return ポート
   */
  public String getProxyPort() {
    return proxyPort_;
  }
  
  /**
   * キャッシュを利用しない場合、<tt>true</tt>を返します。
   * @return キャッシュ利用フラグ
   */
  public boolean isNotUseCache() {
    return notUseCache_;
  }

  /**
   * p_zipped URL の展開数の上限を返します。
   * @return p_zipped URL の展開数の上限
   */
  public int getPZippedLimit() {
    return pZippedLimit_;
  }

  /**
   * Cookieを利用する場合、<tt>true</tt>を返します。
   * @return Cookie利用フラグ
   */
  public boolean isUseCookie() {
    return useCookie_;
  }
}
