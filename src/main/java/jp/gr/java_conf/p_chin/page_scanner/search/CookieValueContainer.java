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
    public synchronized void add(CookieValue value){
        int index = cookies_.indexOf(value);
        // A cookie resent under the same name, path and domain replaces the stored one in place.
        if(index != -1){
            cookies_.set(index, value);
        }else{
            String domain = value.getDomain();
            // With the dots removed, a bare country code like ".jp" becomes "jp" (2 characters), a
            // bare top-level domain like ".com" becomes "com" (3 characters), a two-part country
            // domain like "co.jp" becomes "cojp" (4 characters) and one like "com.au" becomes
            // "comau" (5 characters).
            domain = domain.replaceAll("\\.", "");
            /* 各国地域が管理しているトップレベルのドメイン (TLD) への cookie は無視する */
            /* Cookie to the domain (TLD) of the top level which various regions manage is ignored */
            if(domain.length() == 2){
                return;
            }else if(domain.length() == 3){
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
            }else if(domain.length() == 5){
                // A generic domain under a country code, such as "com.au".
                for(int i=0;i<DOM_US.length;i++){
                    if(domain.matches(DOM_US[i] + "..")){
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

    private synchronized CookieValue[] getCookieValues(URL origin){
        List ret = new ArrayList();
        // An empty path, as in "http://host", is the root path.
        String path = origin.getPath().length() == 0 ? "/" : origin.getPath();
        for(int i=0,size=cookies_.size();i<size;i++){
            CookieValue value = (CookieValue)cookies_.get(i);
            // The path must start with the cookie's path, so path "/x" matches "/x/b" but not
            // "/a/x/b".
            if(domainMatches(origin.getHost(), value.getDomain())
               &&path.startsWith(value.getPath())){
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
