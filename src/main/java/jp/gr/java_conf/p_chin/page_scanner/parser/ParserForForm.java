/*
 * Looks up the form data stored for url_ in the FormDataManager singleton and, for any method
 * other than GET, posts the stored query to the form's action. Each Set-Cookie header of the
 * response goes into the given cookie container. The response body is read to the end and thrown
 * away, or echoed to standard error when the system property "cookie" is true. When no action is
 * stored but a form name is, the page is parsed to find the action of the form with that name, and
 * its hidden inputs are put in front of the query. Whatever was posted, the getters give no title,
 * no contents and one link back to orgUrl_.
 */
package jp.gr.java_conf.p_chin.page_scanner.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributes;
import jp.gr.java_conf.p_chin.page_scanner.form.FormDataManager;
import jp.gr.java_conf.p_chin.page_scanner.search.CookieValue;
import jp.gr.java_conf.p_chin.page_scanner.search.CookieValueContainer;

/**
 * Posts the form data registered for the url and collects the cookies.
 */
public class ParserForForm extends DocParser
{
    private URL                   url_;
    private URL                   orgUrl_;
    private CookieValueContainer  cContainer_;
    
    private String                name_;
    private String                action_;
    private StringBuffer          hidden_;
    
    
    public ParserForForm(URL url, URL orgUrl, CookieValueContainer cContainer)
    {
        url_       = url;
        orgUrl_    = orgUrl;
        System.out.println("url: " + url);
        System.out.println("org: " + orgUrl);
        cContainer_= cContainer;
        hidden_    = new StringBuffer();
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#parse(java.io.BufferedReader)
     */
    public void parse(BufferedReader reader) throws IOException
    {
        FormDataManager manager = FormDataManager.getInstance();
        FormAttributes attrs = manager.getAttributes(url_);
        
        // With no stored attributes, or a GET form, nothing is posted and no cookies are
        // collected.
        if (attrs == null || "GET".equals(attrs.getMethod())) {
            return;
        }
        
        action_     = attrs.getAction();
        String query= attrs.getValue();
        
        if (action_ == null || "".equals(action_.trim())) {    // not found
            // The page is read only when the action is blank; a stored action is used without
            // looking at the page.
            name_   = attrs.getName();
            if (name_ != null && ! "".equals(name_.trim())) {
                // set action_ from html
                new ParserDelegator().
                    parse(reader, new Callback(this), true);
                // Each hidden pair ends in "&", so "a=1&" followed by "q=x" gives "a=1&q=x".
                query = hidden_.toString() + query;
            }
        }
        
        // A relative action is resolved against the page url. Throws MalformedURLException when no
        // action was found, including when no name was stored.
        URL url = new URL(url_, action_);
        URLConnection connection = url.openConnection();
        // Writing a request body on an HTTP connection makes the request a POST.
        connection.setDoOutput(true);
        PrintStream ps = new PrintStream(connection.getOutputStream());
        // println adds a line separator after the query body.
        ps.println(query);
        ps.close();
        System.out.println("action: " + action_);
        
        String value = null;
        // Index 0 is skipped because on HTTP it holds the status line, which has no key. The loop
        // stops at the first missing header, and reading headers sends the request and waits for
        // the response.
        for (int i = 1; (value = connection.getHeaderField(i)) != null; i++)
        {
            String key = connection.getHeaderFieldKey(i);
            if (key.toLowerCase().startsWith("set-cookie")) {
                System.out.println("\t" + key);
                // Cookieに追加
                CookieValue cookie =
                    new CookieValue(connection.getURL(), value);
                cContainer_.add(cookie);
            }
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "JISAutoDetect"));
            String line = null;
            while (true) {
                line = in.readLine();
                if (line == null) {
                    break;
                }
                if (Boolean.getBoolean("cookie")) {
                    System.err.println(line);
                }
            }
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {}
        }
    }
    
    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getTitle()
     */
    public String getTitle()
    {
        return null;
    }
    
    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getLinks()
     */
    public Object[] getLinks()
    {
        // This does not depend on parse; a null orgUrl_ throws NullPointerException here.
        Link[] l = new Link[1];
        l[0] = new Link(orgUrl_.toExternalForm());
        
        return l;
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getContents()
     */
    public Object[] getContents()
    {
        return new ArrayList().toArray();
    }
    
    
    /**
     * Fills in action_ and hidden_ of the outer instance while the page is parsed.
     */
    private static class Callback extends HTMLEditorKit.ParserCallback
    {
        private final ParserForForm   form; // outer instance
        
        private Callback(ParserForForm form)
        {
            this.form = form;
        }
        
        public void handleStartTag(
            HTML.Tag            tag,
            MutableAttributeSet attributes,
            int                 pos)
        {
            if (tag == HTML.Tag.FORM) {
                // name_ is non-null here, since this callback is used only when the name is not
                // blank. Each matching FORM overwrites action_, so the last form with that name
                // wins.
                if (form.name_.equals(
                    attributes.getAttribute(HTML.Attribute.NAME)))
                {
                    form.action_ =
                        (String) attributes.getAttribute(HTML.Attribute.ACTION);
                }
            }
        }
        
        public void handleSimpleTag(
            final HTML.Tag      tag,
            MutableAttributeSet attributes,
            int                 pos)
        {
            // Hidden inputs are collected from anywhere on the page, not only from inside the
            // named form; for example name "a b" with value "x&y" appends "a+b=x%26y&".
            if (tag == HTML.Tag.INPUT) {
                final String type =
                    (String) attributes.getAttribute(HTML.Attribute.TYPE);
                if ("hidden".equals(type)) {
                    final String name = (String) attributes.getAttribute(HTML.Attribute.NAME);
                    final String value= (String) attributes.getAttribute(HTML.Attribute.VALUE);
                    if (name != null && ! "".equals(name.trim()) && value != null)
                    {
                        try {
                            // Only hidden inputs with a non-blank name are sent; names and values
                            // are UTF-8 encoded, and each pair ends with "&".
                            form.hidden_.append(URLEncoder.encode(name, "UTF-8")).append("=").
                                         append(URLEncoder.encode(value, "UTF-8")).
                                         append("&");
                        } catch (UnsupportedEncodingException ignored) {}
                    }
                }
            }
        }
    }
    
}
