/*
 * Crawls pages breadth-first from a start URL and collects the passages that match the category's
 * search words. run scans the root page, and makeTree then scans each level of linked pages until
 * a level yields no children. scan connects, reads, parses and searches each in its own helper
 * thread and joins each one; the helpers share the work fields, which scan resets on entry. Links
 * that pass isAllow become child PageInfos, and each leaf word that matches adds an ExtractInfo to
 * the category. cancel clears running_, which is checked between steps, and raises
 * InterruptedException, which run reports as a cancel.
 */
package jp.gr.java_conf.p_chin.page_scanner.search;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import jp.gr.java_conf.p_chin.com.net.p_zipped.LimitExceededException;
import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParseException;
import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParser;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.StringConverter;
import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.Extract;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURLList;
import jp.gr.java_conf.p_chin.page_scanner.category.NoSuchSearchWordGroupException;
import jp.gr.java_conf.p_chin.page_scanner.category.PriorPageList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.FormDataManager;
import jp.gr.java_conf.p_chin.page_scanner.parser.DocParser;
import jp.gr.java_conf.p_chin.page_scanner.parser.HTMLParser;
import jp.gr.java_conf.p_chin.page_scanner.parser.Link;
import jp.gr.java_conf.p_chin.page_scanner.parser.PageOutputer;
import jp.gr.java_conf.p_chin.page_scanner.parser.TextParser;
import jp.gr.java_conf.p_chin.page_scanner.util.StrUtils;

/**
 * 開始URLからリンクをたどってページをスキャンし、
 * 検索ワードに一致する箇所を抽出するスレッド。
 */
public class PageScanner extends Thread {

  //getProperty("line.separator")のエイリアス
  private static String RC = System.getProperty("line.separator");

  //ドキュメントに対するエンコード
  static String ENCODE = ResourceSupplier.get("doc.encode");

  //-Ddebug=true
  private static boolean debug_ = Boolean.getBoolean("debug");

  //デバッグプロパティ読み込み
  static boolean debugPass_ = false; //処理経過
  static boolean debugCookie_ = false; //クッキー関連
  /**
   * scan parses the page whose URL string equals this value with PageOutputer instead of the
   * normal parser.
   */
  private static String debugPage_ = null; //特定のURL(完全一致)

  //プロパティ設定
  static {
    //-Dpass=true
    debugPass_ = Boolean.getBoolean("pass");
    //-Dcookie=true
    debugCookie_ = Boolean.getBoolean("cookie");
    //-Dpage=http://***
    debugPage_ = System.getProperty("page");
  }

  private Category category_;//所属分類
  private SearchInfo info_;
  /**
   * Cleared by cancel and at the end of run; scan and wordSearchSub throw InterruptedException
   * when they find it false.
   */
  private boolean running_;
  /**
   * Compared by identity in scan, isRootPageMoved and isAllow to tell the start page apart from
   * its descendants.
   */
  private PageInfo root_;
  private Logger logger_;
  /**
   * Cookies received from any page of this scan are kept here and sent again on later requests to
   * matching URLs.
   */
  CookieValueContainer cContainer_;
  /**
   * Holds URLs marked for recheck; isAllow admits a marked URL once, past the ignored-list rules,
   * and removes the mark.
   */
  private RetryPageChecker pageChecker_;

  public PageScanner(Category category,SearchInfo info) {
    category_ = category;
    info_ = info;
    running_ = true;
    logger_ = Logger.getLogger("page_scanner");
    cContainer_ = new CookieValueContainer();
    pageChecker_ = new RetryPageChecker();
  }

  /**
   * started and finished are always reported; InterruptedException ends the crawl as a cancel, and
   * other exceptions are only logged.
   */
  public void run() {
    SearchManager.getInstance().started(info_); //処理開始を通知
    //スキャンを開始
    try {
      root_ = new PageInfo(info_.getStartURL());
      info_.setRootInfo(root_);
      //IgnoredURLListの一時リストをクリア＆本ページを追加
      info_.getIgnoredList().clearTemporary();
      // The start URL goes into the temporary list that isAllow consults and extends as it admits
      // links.
      info_.getIgnoredList().addTemporary(root_.getOriginalURL());
      if(running_ == false) throw new InterruptedException();
      scan(root_); //本ページをスキャン
      ArrayList somePageInfo = new ArrayList();
      somePageInfo.add(root_);
      makeTree(somePageInfo); //ツリーを作成
    }
    catch(InterruptedException e) {
      //canceled時に通知
      SearchManager.getInstance().canceled(info_);
    }
    catch(NoSuchSearchWordGroupException e) {
      logger_.warning(ResourceSupplier.get("msg.err.invalid.no_such_group"));
    }
    catch(Exception e) {
      logger_.warning(ResourceSupplier.get("msg.err.unspecified",e));
    }
    running_ = false;
    SearchManager.getInstance().finished(info_); //処理終了を通知
  }

  //先頭からツリーを作成する
  private void makeTree(ArrayList list) throws Exception,InterruptedException {
    ArrayList nextLevel = new ArrayList();
    for(int i=0;i<list.size();i++) {
      Iterator iterator = ((PageInfo)list.get(i)).links();
      while(iterator.hasNext()) {
        PageInfo pageInfo = (PageInfo)iterator.next();
        // The scan must come before the page is queued, because scan is what attaches its child
        // PageInfos.
        scan(pageInfo); //各ページをスキャン
        // Pages that failed or had an unsupported type are still queued, but they have no children
        // because links are added only after a successful parse.
        nextLevel.add(pageInfo);
      }
    }
    if(nextLevel.size() != 0) { //リンク先のURLをスキャン
      makeTree(nextLevel); //次の階層をスキャン
    }
  }

  //スキャン中の作業用（補助スレッドと共有）
  BufferedReader rd = null;
  /**
   * Written by the connect thread; read by the type, read and finally steps.
   */
  URLConnection con = null;
  /**
   * Set by the read, parse and search helpers and checked after each join.
   */
  Exception exception = null;
  DocParser parser = null;
  Object[] contents = null;
  String type = null;
  /**
   * The URL the connection ended at, which may differ from the requested one after redirects.
   */
  private URL connectedUrl = null;
  /**
   * The form target from FormDataManager; the child link equal to it carries formValue as its
   * request body.
   */
  private String actionUrl = null;
  private String formValue = null;
  //ページに接続・解析し、リンク先と抽出結果を登録する
  private void scan(final PageInfo info) throws Exception,InterruptedException {
    // These fields are reused for every page, so values left from the previous page are cleared
    // before this one starts.
    rd = null;
    con = null;
    exception = null;
    parser = null;
    contents = null;
    type = null;
    actionUrl = null;
    formValue = null;
    try {
      if(running_ == false) throw new InterruptedException();

      //connect
      if(debugCookie_) {
        System.err.println("[connect] " + info.getURL());
      }
      // The connect thread reports its failure here, not in the shared field, so a thread left
      // over from a page that timed out cannot fail the page scanned after it.
      final Exception[] connectException = new Exception[1];
      Thread connectThread = new Thread() {
        public void run() {
          try {
            if(debugPass_) debug("connect start.");
            // The thread works on its own connection, so one left over from a timed-out page
            // never touches the connection of the page scanned after it.
            URLConnection con = info.getURL().openConnection();
            // Publishes the connection so that the steps after the join can use it.
            PageScanner.this.con = con;
            if(debugPass_) debug("connect end.");
            //AppSettings
            AppSettings settings = AppSettingsHelper.getSettings();
            //プロキシサーバーを経由する場合
            if(settings.isUseProxy() && settings.isNotUseCache()) {
              //キャッシュを使用しない
              con.setRequestProperty("Pragma","no-cache");
              con.setRequestProperty("Cache-Control","no-cache");
            }
            if(con instanceof HttpURLConnection) {
              //クッキーの送信
              if(settings.isUseCookie()) {
                String cookie = cContainer_.getCookie(info.getURL());
                if(cookie != null && !"".equals(cookie)) {
                  if(debugCookie_) {
                    System.err.println("[cookie]>> " + cookie);
                  }
                  con.setRequestProperty("Cookie",cookie);
                }
              }
              //フォームデータの送信
              if(info.hasSendingFormValue()) {
                // Enabling output and writing a body makes HttpURLConnection send a POST.
                con.setDoOutput(true);
                PrintStream out = new PrintStream(con.getOutputStream());
                out.print(info.getSendingFormValue());
                out.close();
                if(debugCookie_) {
                  System.err.println("[value]>> " + info.getSendingFormValue());
                }
              }
              //クッキーの受け取り
              if(settings.isUseCookie()) {
                // Header index 0 is the status line, so the scan starts at 1 and stops at the
                // first null value; a key matching "set-cookie" in any case is stored as a cookie
                // for the URL actually reached.
                for(int i=1;true;i++) {
                  String value = con.getHeaderField(i);
                  if(value == null) break;
                  if(con.getHeaderFieldKey(i).toLowerCase().startsWith("set-cookie")) {
                    if(debugCookie_) {
                      System.err.println("[cookie]<< " + value);
                    }
                    CookieValue cValue = new CookieValue(con.getURL(),value);
                    cContainer_.add(cValue);
                  }
                }
              }

              // If the thread has not reached this line when the wait ends, the code stays 0, and
              // scan treats that as a timeout.
              info.setResponseCode(((HttpURLConnection)con).getResponseCode());
              info.setResponseMessage(((HttpURLConnection)con).getResponseMessage());

            }
          }
          catch(Exception e) {
            connectException[0] = e;
          }
        }
      };
      connectThread.start();

      //接続タイムアウトをチェック
      // Only the connect step waits a bounded 30 seconds; the helper thread is not stopped when
      // the wait expires, so it may still write con later.
      connectThread.join(30000);
      // Only failures that the connect thread has already recorded are seen here; one that is
      // still blocked shows up as the zero response code below.
      if(connectException[0] != null) throw connectException[0];
      //応答コード無しの場合はタイムアウトによるもの
      if(con instanceof HttpURLConnection) {
        // Example: a server that gives no response within 30 seconds leaves the code at 0, so the
        // page fails with SocketTimeoutException; non-HTTP connections skip this check.
        if(info.getResponseCode() == 0) {
          throw new SocketTimeoutException("connect timed out");
        }
      }

      //Content-Typeの取得
      Thread typeThread = new Thread() {
        public void run() {
          if(debugPass_) debug("type start.");
          type = con.getContentType();
          if(debugPass_) debug("type end.");
        }
      };
      typeThread.start();
      typeThread.join();

      // Read after the content type is fetched, so it reflects the URL the connection actually
      // reached.
      connectedUrl = con.getURL();
      //本ページ移転チェック（ある場合は警告する）
      if(isRootPageMoved(info,connectedUrl)) {
        String msg = getSpecifiedPage(info) + RC
        + ResourceSupplier.get("msg.info.page_moved") + " > " + connectedUrl;
        logger_.warning(msg);
      }
      //URLのタイプチェック
      if(debugPage_!=null && debugPage_.equals(info.getURL().toString())) {
        //デバッグ指定ページは内容を出力する
        parser = new PageOutputer();
      }
      else if(type!=null && type.startsWith("text/html")) {
        //フォームデータが登録されている場合
        FormAttributes fattr = FormDataManager.getInstance().
          getAttributes(connectedUrl);
        if(fattr != null) {
          //未マークの場合のみ
          if(!pageChecker_.isMarked(connectedUrl)) {
            //移転していなければ接続先をマーク
            if(!isPageMoved(info,connectedUrl)) {
              pageChecker_.marked(connectedUrl);
            }
            if("GET".equals(fattr.getMethod())) {
              // GET puts the form values in the query string and sends no body; other methods keep
              // the values in formValue for the child link that matches actionUrl.
              actionUrl = fattr.getAction() + "?" + fattr.getValue();
            }
            else { //"POST"等
              actionUrl = fattr.getAction();
              formValue = fattr.getValue();
            }
          }
        }
        //302(移動)の場合はLocationをリンクとして扱う
        int responseCode = info.getResponseCode();
        // For a 302 response the Location header becomes the page's only link.
        if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
          String moveUrl = ((HttpURLConnection)con).getHeaderField("Location");
          if(debugCookie_) {
            System.err.println("[location] " + moveUrl);
          }
          parser = new HTMLParser(new Link[]{ new Link(moveUrl) });
        }
        else if(actionUrl != null) {
          //action存在時
          if(isPageMoved(info,connectedUrl)) {
            //移転している場合は元のURLもリンクに加える
            parser = new HTMLParser(new Link[]{
              new Link(actionUrl), new Link(info.getURL().toExternalForm())
            });
            //元のURLを再チェック対象としてマーク
            pageChecker_.marked(info.getURL());
          }
          else {
            parser = new HTMLParser(new Link[]{ new Link(actionUrl) });
          }
        }
        else {
          parser = new HTMLParser();
        }
      }
      else if(type!=null && type.startsWith("text/plain")) {
        parser = new TextParser();
      }
      else {
        // Other content types end the scan of this page with no title or links; finally then
        // disconnects, because rd is still null.
        return;
      }
      // This must come after every isPageMoved call above, since those compare the requested URL
      // in info against the connected one.
      info.setURL(connectedUrl); //PageInfoに接続先URLを設定
      if(debugCookie_) {
        System.err.println("[connected] " + connectedUrl);
        System.err.println();
      }

      //rd / read
      if(running_ == false) throw new InterruptedException();
      Thread readThread = new Thread() {
        public void run() {
          try {
            if(debugPass_) debug("read start.");
            // The body is decoded with the fixed ENCODE resource, whatever charset the page itself
            // declares.
            rd = new BufferedReader(new InputStreamReader(con.getInputStream(), ENCODE));
            if(debugPass_) debug("read end.");
          }
          catch(IOException e) {
            exception = e;
          }
        }
      };
      readThread.start();
      readThread.join();
      if(exception != null) throw exception;

      //parse
      Thread parseThread = new Thread() {
        public void run() {
          try {
            if(debugPass_) debug("parse start.");
            parser.parse(rd);
            if(debugPass_) debug("parse end.");
          }
          catch(Exception e) {
            exception = e;
          }
        }
      };
      parseThread.start();
      parseThread.join();
      if(exception != null) throw exception;

      if(running_ == false) throw new InterruptedException();
      info.setTitle(parser.getTitle()); //タイトルの追加
      //リンク先URLのPageInfo生成とtree追加
      Object[] links = parser.getLinks();
      for(int i=0;i<links.length;i++) {
        PageInfo pageInfo = null;
        try {
          Link link = ((Link)links[i]);
          // The child's level is worked out from the parent and link.increment; a malformed or
          // pZipped link that cannot be parsed throws, and the catches below skip just that link.
          pageInfo = new PageInfo(link.link,info,link.increment);
          String sLink = pageInfo.getURL().toExternalForm();
          // The form submission link skips isAllow, so it is always followed and carries the form
          // body.
          if(sLink.equals(actionUrl)) {
            pageInfo.setSendingFormValue(formValue);
          }
          else {
            // The link text is replaced by the normalized URL before isAllow checks it against the
            // prior list.
            link.link = sLink;
            if(!isAllow(info,pageInfo,link)) continue;
          }
          info.addPageInfo(pageInfo);
        }
        catch(pZippedURLParseException e) {
          //無視
        }
        catch(LimitExceededException e) {
          //メッセージを出力するのみ
          logger_.info(getSpecifiedPage(info) + RC + e.getMessage());
        }
        catch(MalformedURLException e) {
          //誤ったURLは無視
        }
      }
      //extractの追加
      contents = parser.getContents();
      Thread searchThread = new Thread() {
        public void run() {
          try {
            if(debugPass_) debug("search start.");
            // Each content item is searched as one Extract against every search word.
            for(int i=0;i<contents.length;i++) {
              wordSearch(info,(Extract)contents[i]);
            }
            if(debugPass_) debug("search end.");
          }
          catch(Exception e) {
            exception = e;
          }
        }
      };
      searchThread.start();
      searchThread.join();
      if(exception != null) throw exception;
    }
    catch(InterruptedException e) {
      // Cancellation and a missing search word group end the whole crawl; any other exception only
      // ends this page, and crawling goes on.
      throw e;
    }
    catch(NoSuchSearchWordGroupException e) {
      throw e;
    }
    catch(Exception e) {
      String page = getSpecifiedPage(info);
      // Failures on the start page are warnings, 404s (FileNotFoundException) are not logged, and
      // other failures are logged at info level.
      if(info == root_) {
        //開始URLでの例外
        logger_.warning(page + RC + ResourceSupplier.get("msg.err.start_url",e));
      }
      else if(e instanceof FileNotFoundException) {
        //404はFileNotFoundException扱いとなる（ログに残さない）
      }
      else {
        logger_.info(page + RC + e);
      }
      // Stack traces are printed only when -Ddebug=true is set.
      if(debug_) {
        System.err.println(page);
        e.printStackTrace();
      }
    }
    finally {
      // The reader is closed even on error or cancel; close failures are ignored. A connection
      // whose body was never opened is disconnected instead.
      if(rd != null) try { rd.close(); } catch(IOException e2) {}
      else if(con instanceof HttpURLConnection) ((HttpURLConnection)con).disconnect();
    }
  }

  /**
   * The interrupt makes any join that is waiting in scan throw InterruptedException, and the
   * cleared flag stops the loops at their next check.
   */
  void cancel() {
    running_ = false;
    interrupt();
  }

  //指定ページ(スペシフィック)名文字列
  private String getSpecifiedPage(PageInfo info) {
    // Produces "category > page name > original URL", which prefixes log messages for a page.
    return category_.getCategoryName() + " > "
    + info_.getPageName() + " > " + info.getOriginalURL();
  }

  //本ページが移転かどうかのチェック
  private boolean isRootPageMoved(PageInfo info,URL url) {
    //本ページでない場合は無条件にfalseを返す
    if(info != root_) return false;
    return isPageMoved(info,url); //各ページにおける移転チェック
  }

  //各ページで移転かどうか
  private boolean isPageMoved(PageInfo info,URL url) {
    String sInfoURL = info.getURL().toString();
    String sURL = url.toString();
    //接続前接続後共
    //http://***
    //http://***/
    //http://***/index.html
    //これらは同等として扱う。
    if(sInfoURL.endsWith("/")) {
      sInfoURL = sInfoURL.substring(0,sInfoURL.length()-1);
    }
    else if(sInfoURL.endsWith("/index.html")) {
      sInfoURL = sInfoURL.substring(0,sInfoURL.length()-"/index.html".length());
    }
    if(sURL.endsWith("/")) {
      sURL = sURL.substring(0,sURL.length()-1);
    }
    else if(sURL.endsWith("/index.html")) {
      sURL = sURL.substring(0,sURL.length()-"/index.html".length());
    }

    return !sInfoURL.equals(sURL);
  }

  /**
   * 検索範囲設定をチェックし、巡回を拒絶すべきURLを判定する。
   */
  private boolean isAllow(PageInfo info,PageInfo childInfo,Link link) {
    //レベル指定時は、レベルMAXを超える場合スキップ
    if(info_.getLevel()!=0 && childInfo.getLevel()>info_.getLevel()) {
      // A level of 0 means no limit; with a limit of 2, a child at level 3 is rejected.
      return false;
    }
    //ホスト内チェック
    if(info_.getInsideHost() && !root_.getOriginalURL().getHost().equals(childInfo.getOriginalURL().getHost()))
      return false;
    //下位のフォルダチェック
    if(info_.getUnderDir() &&   !isLessOrEqual(root_.getOriginalURL(),childInfo.getOriginalURL()))
      return false;

    //再チェック指示のあるものは拒絶不可（マークを外して許可）
    if(pageChecker_.isMarked(childInfo.getOriginalURL())) {
      // The level, host and directory checks still apply first; only the ignored-list rules are
      // skipped for a marked URL.
      pageChecker_.unmarked(childInfo.getOriginalURL());
      return true;
    }

    //優先順位反映等用、IgnoredURLListにURL拒絶判定を委ねる
    IgnoredURLList ignoredList = info_.getIgnoredList();
    int level = childInfo.getLevel();
    URL url = childInfo.getOriginalURL();
    PriorPageList priorList = info_.getPriorList();
    if(priorList.size() != 0) {
      //優先指定がある場合
      if(!ignoredList.isTmpIgnored(url) && priorList.hasPriority(level,link)) {
        // A prior link not yet seen in this crawl is admitted and recorded, so a second occurrence
        // does not match this branch again.
        ignoredList.addTemporary(url);
        return true;
      }
      //優先指定のある場合にlevel加算されるタイプ
      else if(link.increment && !ignoredList.isIgnored(url)) {
        //pZippedURLの場合や優先指定をスキップしたレベルの場合は許可
        if(info.is_pZippedURL() || priorList.isSkippedLevel(level)) {
          ignoredList.addTemporary(url);
          return true;
        }
        // Level-incrementing links that are not prior are rejected unless the parent is a pZipped
        // URL or the level is one where the prior list was skipped; links that do not increment
        // fall through to the general check.
        return false;
      }
    }
    //pZippedURLの場合は既に表れたURLも許可
    if(info.is_pZippedURL() || !ignoredList.isIgnored(url)) {
      // Every admitted URL is added to the temporary list, so later duplicates are rejected unless
      // the parent is a pZipped URL.
      ignoredList.addTemporary(url);
      return true;
    }
    return false; //既に表れたURL
  }

  //rootUrlのディレクトリ以下にtargetUrlがあるか
  private boolean isLessOrEqual(URL rootUrl,URL targetUrl) {
    //targetUrlがpZippedURLの場合は下位と判定
    if(pZippedURLParser.is_pZippedURL(targetUrl.toString())) return true;
    //rootUrlがpZippedURLの場合、各URLたちとの比較
    String sRootUrl = rootUrl.toString();
    // When the root's directory is in pZipped form, it is expanded into its URLs, and the target
    // passes if it lies under any of them.
    if(pZippedURLParser.is_pZippedURL(
      sRootUrl.substring(0,sRootUrl.lastIndexOf("/")+1))) {
      boolean res = false;
      try {
        //AppSettings
        AppSettings settings = AppSettingsHelper.getSettings();
        pZippedURLParser parser = new pZippedURLParser(sRootUrl,settings.getPZippedLimit());
        parser.parse();
        for(Iterator iterator=parser.iterator();iterator.hasNext();) {
          res = isLessOrEqual(new URL((String)iterator.next()),targetUrl);
          if(res) return res;
        }
      }
      catch(Exception e) {
        //何もしない
      }
      // A parse failure, or no expanded URL matching, gives false.
      return res;
    }
    String sRootUrlStr = sRootUrl.substring(0,sRootUrl.lastIndexOf("/") + 1);
    return targetUrl.toString().startsWith(sRootUrlStr);
  }

  /**
   * 分類のSearchWordすべてに対し、wordSearchSubを呼び出す。
   * 特殊文字を除いた結果が空文字列の場合は何もしない。
   */
  final void wordSearch(PageInfo info,Extract extracts) throws InterruptedException {
    // Special characters are removed once here, and the result is shared by every search word.
    String tStr = StrUtils.cutSpecialChar(extracts.toString());
    if(tStr.length() == 0) return; //無視

    int size = category_.searchWordSize();
    for(int i=0;i<size;i++) {
      wordSearchSub(info,extracts,tStr,category_.getSearchWord(i));
    }
  }

  /**
   * Walks the search word tree depth-first: leaf words are matched against the text, and children
   * are visited whatever the outcome.
   */
  private void wordSearchSub(PageInfo info,Extract extracts,String tmpStr,AbstractSearchWord searchWord) throws InterruptedException {
    if(running_ == false) throw new InterruptedException();
    if(searchWord.isLeaf()) {
      //正規表現または文字列の検索＆抽出
      boolean res = false;
      if(((SearchWord)searchWord).getUseRegExp()) {
        // find matches anywhere in the text, not just the whole text.
        res = ((SearchWord)searchWord).getPattern().matcher(tmpStr).find();
      }
      else {
        // The stored compare word is used as it is; only the page text is converted below before
        // indexOf.
        String word = ((SearchWord)searchWord).getCompWord();
        String text = tmpStr;
        //大文字小文字の区別をしない場合
        if(!((SearchWord)searchWord).getDistinctCase()) {
          text = StringConverter.toUpperCase(text);
        }
        //「全角無視」の場合
        if(!((SearchWord)searchWord).getDistinctByte()) {
          text = StringConverter.toDoubleByte(text);
        }
        res = text.indexOf(word) != -1;
      }
      if(res) {
        //ExtractInfoのセット
        Extract clonedExtract = (Extract)extracts.clone();
        clonedExtract.cutting();
        //抽出物の生成
        ExtractInfo table = new ExtractInfo();

        //抽出物へのグループ名追加（ルートを除く親グループを連結）
        // グループ２ / グループ２-１ /
        String groupName = "";
        AbstractSearchWord tmpWord = searchWord;
        while((tmpWord = tmpWord.getParent()) != null
          && !tmpWord.equals(SearchWordGroupManager.getInstance().getRoot())) {
          groupName = tmpWord.toString() + " / " + groupName;
        }
        // Words directly under the root get a null group name instead of an empty one.
        if("".equals(groupName)) groupName = null;

        table.setWord(((SearchWord)searchWord).getWord());
        table.setGroupName(groupName);
        table.setTitle(info.getTitle());
        table.setLevel(info.getLevel());
        table.setPageName(info_.getPageName());
        table.setURL(info.getOriginalURL().toString());

        table.setExtract(clonedExtract); //抽出箇所
        table.setComment(((SearchWord)searchWord).getComment()); //コメント

        // Several matching words on the same extract each add a separate entry to the category.
        category_.extracts().add(table);
      }
    }
    //子の検索ワードに対して再帰的に処理
    Iterator words = searchWord.searchWords();
    while(words.hasNext()) {
      wordSearchSub(info,extracts,tmpStr,(AbstractSearchWord)words.next());
    }
  }

  /**
   * ページ名付きのデバッグ出力。
   */
  final void debug(String message) {
    System.err.println(info_.getPageName() + " " + message);
  }

  public String toString() {
    return info_.getPageName();
  }

  //再帰的にツリーの文字列表示を作成
  private void printString(PageInfo item,StringBuffer sb) {
    for(Iterator it=item.links();it.hasNext();) {
      PageInfo pageInfo = (PageInfo)it.next();
      String tab = new String("");
      for(int i=0;i<pageInfo.getRealLevel();i++) {
        tab += "\t";
      }
      sb.append(tab + pageInfo.getLevel() + " ");
      sb.append(pageInfo.getURL());
      sb.append("\n");
      printString(pageInfo,sb);
    }
  }
}
