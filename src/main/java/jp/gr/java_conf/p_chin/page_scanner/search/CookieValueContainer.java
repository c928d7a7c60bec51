package jp.gr.java_conf.p_chin.page_scanner.search;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * cookie を格納するクラス
 *
 * A class which stores cookies.
 *
 */
public class CookieValueContainer{

    /**
     * cookie を格納する為のクラスのコンストラクタ
     *
     * A constructor of a class for storing Cookie.
     *
     */
    CookieValueContainer(){
        cookies_ = new ArrayList();
    }

    /**
     * cookie をクラスの内部領域にセットする為のメソッド
     *
     * It is the method for setting a cookie as the interior section of a class.
     *
     * @param value cookie の値 (the value of cookie)
     */
    public void add(CookieValue value){
        // A cookie equal to one already stored is skipped, so the first stored copy is kept.
        if(cookies_.indexOf(value) == -1){
            String domain = value.getDomain();
            // With the dots removed, a bare top-level domain like ".com" becomes "com" (3
            // characters) and a two-part country domain like "co.jp" becomes "cojp" (4
            // characters).
            domain = domain.replaceAll("\\.", "");
            /* 各国地域が管理しているトップレベルのドメイン (TLD) への cookie は無視する */
            /* Cookie to the domain (TLD) of the top level which various regions manage is ignored */
            if(domain.length() == 3){
                for(int i=0;i<DOM_US.length;i++){
                    if(domain.equals(DOM_US[i])){
                        return;
                    }

                }
            }else if(domain.length() == 4){
                // The 4-character patterns are regular expressions, where each '.' matches any
                // character, so "co.." matches "co" followed by any two-letter country code.
                for(int i=0;i<DOM_OTHER.length;i++){
                    if(domain.matches(DOM_OTHER[i])){
                        return;
                    }
                }
            }
            cookies_.add(value);
        }
    }

    /**
     * cookie の値を取り出す為のメソッド
     *
     * It is the method for taking out the value of a cookie.
     *
     * @param origin cookie を取得する対象の URL (URL for which a cookie is acquired)
     * @return 指定された URL に対する cookie の値 (The value of the cookie to the specified URL)
     */
    public String getCookie(URL origin){
        // Returns null rather than an empty string when no cookie applies.
        CookieValue[] cookies = getCookieValues(origin);
        if(cookies.length == 0){
            return null;
        }
        String cookie = "";
        for(int i=0;i<cookies.length;i++){
            // Each value is followed by "; ", so a non-null result always ends in a trailing
            // separator, e.g. "a=1; b=2; ".
            cookie += cookies[i].getValue() + "; ";
        }
        return cookie;
    }

    public void check(URL origin){
        CookieValue[] cookies = getCookieValues(origin);
        if(cookies.length == 0){
            return;
        }
        for(int i=0;i<cookies.length;i++){
            if(cookies[i].getExpires() == null){
            }
        }
    }

    private CookieValue[] getCookieValues(URL origin){
        List ret = new ArrayList();
        for(int i=0,size=cookies_.size();i<size;i++){
            CookieValue value = (CookieValue)cookies_.get(i);
            // The path test is a substring search, so path "/x" also matches "/a/x/b", not only
            // paths starting with it.
            if(domainMatches(origin.getHost(), value.getDomain())
               &&origin.getPath().indexOf(value.getPath()) != -1){
                ret.add(value);
            }
        }
        return (CookieValue[])ret.toArray(new CookieValue[0]);
    }

    /**
     * Same matching rule as in CookieValue: a leading dot is ignored and only whole labels match.
     */
    private static boolean domainMatches(String host, String domain){
        if(host == null || domain == null){
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if(d.startsWith(".")){
            d = d.substring(1);
        }
        if(d.length() == 0){
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    private List cookies_;

    private static String[] DOM_US = {"com", "edu", "net", "org", "gov", "mil", "int"};
    private static String[] DOM_OTHER = {"co..", "ed..", "ne..", "or..", "go..", "mi..", "in.."};
}
