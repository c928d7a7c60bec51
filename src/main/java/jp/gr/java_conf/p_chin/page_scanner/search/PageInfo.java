package jp.gr.java_conf.p_chin.page_scanner.search;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.gr.java_conf.p_chin.com.net.p_zipped.LimitExceededException;
import jp.gr.java_conf.p_chin.com.net.p_zipped.pZippedURLParser;
import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.Startup;

/**
 * ページ解析情報を格納する為のクラス
 *
 * A class for storing a page analysis information
 *
 */
public class PageInfo implements Cloneable{

    public PageInfo(String url) throws MalformedURLException, IOException, ParseException, LimitExceededException{
        this(url, null, false);
    }

    public PageInfo(String url, PageInfo parent) throws MalformedURLException, IOException, ParseException, LimitExceededException{
        this(url, parent, true);
    }

    /**
     * ページ解析時に使用されるクラスのコンストラクタ
     * 
     * A constructor of a class used at the time of a page accounting
     * 
     * @param url ページ解析する対象の URL (URL of the target which carries out page analysis)
     * @param parent 直列的に並んでいるページ間の場合の親ページ
     *               親を持たない場合は null を渡す (Parent page in space between the pages in which it is serially located Transmits null when it doesn't have a parent.)
     * @param is_followed_link 親を持つ場合に渡し，follow link の場合は true を， follow link ではない場合は false を渡す (when it has a parent, it transmits it and it passes true in the case of follow link and passes false as the case where it is not follow link.)
     */
    public PageInfo(String url, PageInfo parent, boolean is_followed_link)
        throws MalformedURLException, IOException, ParseException, LimitExceededException
    {
        // mailto links are rejected early with the same exception type as any other unusable URL,
        // so callers handle them as malformed.
        if (url.toLowerCase().startsWith("mailto:")) {
            throw new MalformedURLException("unknown protocol: mailto");
        }
        pZipped_ = false;
        links_ = new ArrayList();
        // A root page has no base to resolve against, so the string must be an absolute URL.
        if(parent == null){
            orgUrl_ = new URL(url);
            // The original URL is kept in orgUrl_ before the replacement, so toString() and
            // getOriginalURL() still show what was requested.
            if(pZippedURLParser.is_pZippedURL(url)){
                /* pZipped URL はリンク一覧を書き出した一時ファイルの URL に置き換える */
                /* A pZipped URL is replaced by the URL of a temporary file listing its links */
                url = use_pZippedURL(url);
                pZipped_ = true;
            }
            /* pZipped URL の場合は 0 階層とし，収集階層には含めない */
            /* A pZipped URL is level 0 and is not counted as a collecting level */
            level_ = pZipped_ ? 0 : 1;
            // realLevel_ counts every page from 1, while level_ skips pZipped pages, so the two
            // can differ for the same page.
            realLevel_ = 1;

            // After a pZipped replacement, url_ points at the local temporary file rather than the
            // requested URL.
            url_ = new URL(url);
            /* url と orgUrl のリファレンスを取り除く */
            /* The references of url and orgUrl are removed */
            if(orgUrl_.getRef() != null){
                orgUrl_ = cutReference(orgUrl_);
            }
            if(url_.getRef() != null){
                url_ = cutReference(url_);
            }
        }else{
            /* 相対リンクは親ページの URL を基準に解決する */
            /* Relative links are resolved against the parent page URL */
            orgUrl_ = new URL(parent.url_, url);
            // The pZipped check runs on the raw link text, before resolution against the parent.
            if(pZippedURLParser.is_pZippedURL(url)){
                url = use_pZippedURL(parent.url_, url);
                pZipped_ = true;
            }
            /* pZipped URL ではなく，且つ is_followed_link の場合は階層を +1 する */
            /* When it isn't a pZipped URL and it is is_followed_link, raise a hierarchy by +1 */
            if(is_followed_link && !pZipped_){
                // Example: a followed link from a level-2 parent gets level 3; a pZipped or
                // non-followed link stays at 2 while its realLevel_ still rises.
                level_ = parent.level_ + 1;
            }else{
                level_ = parent.level_;
            }
            /* 表示上の階層は常に一つ増やす */
            /* The displayed hierarchy is always increased by one */
            realLevel_ = parent.realLevel_ + 1;
            // Resolved against the parent's url_, which may be a temporary file URL when the
            // parent was pZipped.
            url_ = new URL(parent.url_, url);
            if(orgUrl_.getRef() != null){
                orgUrl_ = cutReference(orgUrl_);
            }
            if(url_.getRef() != null){
                url_ = cutReference(url_);
            }
        }
    }

    private String use_pZippedURL(String urlStr)
        throws MalformedURLException, IOException, ParseException, LimitExceededException
    {
        return use_pZippedURL(null, urlStr);
    }

    private String use_pZippedURL(URL parentUrl, String urlStr)
        throws IOException, MalformedURLException, ParseException, LimitExceededException
    {
        // Relative pZipped links are made absolute before parsing.
        if(parentUrl != null){
            urlStr = new URL(parentUrl, urlStr).toExternalForm();
        }
        AppSettings settings = AppSettingsHelper.getSettings();
        // The parser is bounded by the limit from the application settings; exceeding it raises
        // LimitExceededException.
        pZippedURLParser parser = new pZippedURLParser(urlStr, settings.getPZippedLimit());
        parser.parse();

        Iterator urls = parser.iterator();

        File tmpDir = new File(Startup.makeAppUserHomeDir(), "tmp");
        // Fails only if the directory is still missing after mkdirs.
        if(!tmpDir.exists() && !tmpDir.mkdirs()){
            throw new IOException(tmpDir + " (Can't make the directory.)");
        }

        File tmp = File.createTempFile("pZipped", ".html", tmpDir);
        // The temporary file lives until the JVM exits.
        tmp.deleteOnExit();
        PrintWriter writer = null;
        try{
            writer = new PrintWriter(new BufferedWriter(new FileWriter(tmp)));
            writer.println("<HTML><HEAD><TITLE>pZipped URL</TITLE></HEAD><BODY>");
            while(urls.hasNext()){
                // The anchors have no text; only the HREF matters, so the file can be scanned as
                // an ordinary page of links.
                writer.println("<A HREF=\"" + urls.next() + "\"></A>");
            }
            writer.println("</BODY></HTML>");
        }finally{
            // Failures on close are swallowed so they cannot replace an exception thrown while
            // writing.
            try{
                if(writer != null){
                    writer.close();
                }
            }catch(Exception closeException){
            }
        }

        return tmp.toURL().toString();
    }

    private URL cutReference(URL original) throws MalformedURLException{
        String tmpUrl = original.toExternalForm();
        // Cuts at the last '#', dropping the fragment. Callers only reach this when getRef() is
        // non-null, so a '#' is present.
        return new URL(tmpUrl.substring(0, tmpUrl.lastIndexOf('#')));
    }

    void setURL(URL url){
        url_ = url;
    }

    public URL getURL(){
        return url_;
    }

    /**
     * このオブジェクトが保持している元の URL を返す
     *
     * The original URL which this object holds is returned.
     *
     * @return 解析した対象の URL (URL of the analyzed target)
     */
    public URL getOriginalURL() {
        return orgUrl_;
    }

    public boolean is_pZippedURL(){
        return pZipped_;
    }

    public void setTitle(String title){
        title_ = title;
    }

    /**
     * このオブジェクトが保持している URL に属するページのタイトルを返す
     *
     * The title of the page which belongs to the URL which this object holds is returned.
     *
     * @return 解析したページのタイトル (The title of the analyzed page)
     */
    public String getTitle(){
        return title_;
    }

    /**
     * このオブジェクトが保持している URL の階層を返す
     *
     * The hierarchy of the URL which this object holds is returned.
     *
     * @return 解析したページの階層 (The hierarchy of the analyzed page)
     */
    public int getLevel() {
        return level_;
    }

    /**
     * このオブジェクトが保持している URL の画面上に表示される階層を返す
     *
     * The URL hierarchy displayed on the screen which this object holds is returned.
     *
     * @return 解析したページの階層 (The hierarchy of the analyzed page)
     */
    public int getRealLevel() {
        return realLevel_;
    }

    public void setResponseCode(int responseCode) {
        responseCode_ = responseCode;
    }

    /**
     * このオブジェクトが保持している URL のレスポンスコードを返す
     *
     * The response code of the URL which this object holds is returned.
     *
     * @return 解析したページのレスポンスコード (The response code of the analyzed page)
     */
    public int getResponseCode() {
        return responseCode_;
    }

    public void setResponseMessage(String responseMessage) {
        responseMessage_ = responseMessage;
    }

    /**
     * このオブジェクトが保持している URL のレスポンスメッセージを返す
     *
     * The response messages of the URL which this object holds are returned.
     *
     * @return 解析したページのレスポンスメッセージ (The response messages of the analyzed page)
     */
    public String getResponseMessage() {
        return responseMessage_;
    }

    boolean hasSendingFormValue(){
        return sendingFormValue_ != null;
    }

    /**
     * 送信するフォーム値の文字列を設定する
     *
     * The character string of the form value to transmit is set up.
     *
     * @param value フォームデータ (Form data)
     */
    void setSendingFormValue(String value){
        sendingFormValue_ = value;
    }

    /**
     * 送信するフォーム値の文字列を返す
     *
     * The character string of the form value to transmit is returned.
     *
     * @return フォームデータ (Form data)
     */
    String getSendingFormValue() {
        return sendingFormValue_;
    }

    /**
     * このページのリンク先の情報を追加する
     *
     * The information of a page linked from this page is added.
     *
     * @param pageInfo 追加する URL 情報 (URL information to be added)
     */
    public void addPageInfo(PageInfo pageInfo){
        links_.add(pageInfo);
    }

    /**
     * このオブジェクトが保持している URL が指す次の階層の情報を返す
     *
     * The information on the following hierarchy which the URL which this object holds indicates is returned.
     *
     * @return 次の階層の URL 情報 (URL information of a following hierarchy)
     */
    public Iterator links(){
        return links_.iterator();
    }

    /**
     * The copy is rebuilt from url_ as a fresh root page, so its orgUrl_ and pZipped flag come
     * from url_ instead of being copied; level values are then overwritten from this object.
     */
    public Object clone(){
        PageInfo tmp = null;
        try{
            // If construction fails, tmp stays null and the field copies below throw
            // NullPointerException.
            tmp = new PageInfo(url_.toExternalForm());
        }catch(Exception e){}

        if(title_ != null){
            tmp.title_ = new String(title_);
        }
        tmp.level_ = level_;
        tmp.realLevel_ = realLevel_;
        tmp.responseCode_ = responseCode_;
        if(responseMessage_ != null){
            tmp.responseMessage_ = new String(responseMessage_);
        }
        if(sendingFormValue_ != null){
            tmp.sendingFormValue_ = new String(sendingFormValue_);
        }
        for(int i=0;i<links_.size();i++){
            // Child links are cloned recursively, so the whole link tree is copied.
            tmp.links_.add(((PageInfo)links_.get(i)).clone());
        }

        return tmp;
    }

    /**
     * Shows the requested URL, not the pZipped temporary file.
     */
    public String toString() {
        return orgUrl_.toExternalForm();
    }

    private URL url_;
    private URL orgUrl_;
    private boolean pZipped_;
    private String title_, responseMessage_, sendingFormValue_;
    private int level_, realLevel_, responseCode_;
    private List links_;
}
