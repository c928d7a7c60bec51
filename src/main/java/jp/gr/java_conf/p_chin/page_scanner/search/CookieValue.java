package jp.gr.java_conf.p_chin.page_scanner.search;

import java.net.URL;

/**
 * cookie の値を格納する為のクラス
 *
 * It is a class for storing the value of a cookie.
 *
 */
public class CookieValue{

    /**
     * cookie の値を格納する為のクラスのコンストラクタ
     * 
     * A constructor of a class for storing the value of Cookie 
     *
     * @param url cookie を発行した URL (URL which published the cookie)
     * @param value cookie の値 (the value of cookie)
     */
    public CookieValue(URL url, String value){
        // The first segment is always the name=value pair; later segments are attributes matched
        // by prefix, ignoring case. For "a=1; Path=/x; Domain=.example.com", value is "a=1", path
        // "/x", domain ".example.com".
        String[] values = value.split(";");
        for(int i=0;i<values.length;i++){
            String part = values[i].trim();
            if(i == 0){
                value_ = part;
            }else if(part.toLowerCase().startsWith("expires")){
                // An attribute with no '=' makes index 1 out of range and throws; an empty value
                // after '=' is kept as "".
                expires_ = part.split("=", 2)[1];
            }else if(part.toLowerCase().startsWith("path")){
                path_ = part.split("=", 2)[1];
            }else if(part.toLowerCase().startsWith("domain")){
                domain_ = part.split("=", 2)[1];
            }
        }
        // Without a path attribute the cookie applies to every path.
        if(path_ == null){
            path_ = "/";
        }
        // A domain attribute the issuing host does not fall under is dropped, and the host itself
        // is used instead.
        if(domain_ != null && !domainMatches(url.getHost(), domain_)){
            domain_ = null;
        }
        if(domain_ == null){
            domain_ = url.getHost();
        }
    }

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

    String getValue(){
        return value_;
    }

    String getPath(){
        return path_;
    }

    String getDomain(){
        return domain_;
    }

    String getExpires(){
        return expires_;
    }

    /**
     * Equality covers the cookie's name, path and domain but not its value or expiry, so a resent
     * cookie equals the stored one; a null field on this side never compares equal. The argument
     * is cast without a type check.
     */
    public boolean equals(Object value){
        CookieValue cookie = (CookieValue)value;
        if(value_ == null || !value_.split("=")[0].equals(cookie.value_.split("=")[0])){
            return false;
        }else if(path_ == null || !path_.equals(cookie.path_)){
            return false;
        }
        if(domain_ == null || !domain_.equals(cookie.domain_)){
            return false;
        }
        return true;
    }

    private String value_, path_, domain_, expires_;
}
