/*
 * Parses an HTML page with the Swing ParserDelegator, whose events go to the nested Callback,
 * which writes into this parser's fields. Text collects in buffer_ and is turned into an Extract
 * whenever a tag from separateTags_ starts, ends or appears alone; getContents adds whatever text
 * is still left. An anchor's link is held back until its first text or its end tag, so that its
 * text or image name can go with it. AREA, FRAME, META and iframe links are added as soon as their
 * tag is seen, and anchor and area links are resolved against the latest BASE href. Call parse
 * before the getters.
 */
package jp.gr.java_conf.p_chin.page_scanner.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import jp.gr.java_conf.p_chin.page_scanner.category.Extract;
import jp.gr.java_conf.p_chin.page_scanner.util.StrUtils;

public class HTMLParser extends DocParser
{
    /**
     * Tags that end the current text block, at their start tag, their end tag or as a simple tag;
     * for example "<p>a</p>b<td>" yields the Extract "a" at "</p>" and the Extract "b" at "<td>".
     */
    private static final HTML.Tag[] separateTags_ = 
        new HTML.Tag[]{
            HTML.Tag.TITLE,
            HTML.Tag.P      , HTML.Tag.BLOCKQUOTE, HTML.Tag.TEXTAREA, HTML.Tag.NOFRAMES,
            HTML.Tag.TH     , HTML.Tag.TD,
            HTML.Tag.OPTION , HTML.Tag.HR        , HTML.Tag.CAPTION,
            HTML.Tag.DT     , HTML.Tag.DD        , HTML.Tag.LI,
            HTML.Tag.ADDRESS, HTML.Tag.PRE
        };
    
    
    /**
     * Holds the first text chunk after a TITLE start tag; it stays null if parse is never called
     * or the title has no text.
     */
    private String          title_;
    /**
     * Name and image name for the next anchor link; addLinks clears both after each anchor or area
     * link it adds, so they never carry over to a later link.
     */
    private String          linkName_;
    private String          imageName_;
    /**
     * Starts with the links passed to the constructor, so getLinks returns those first and then
     * the links in the order they were found.
     */
    private List/*<Link>*/  links_     = new ArrayList();
    private List            contents_  = new ArrayList();
    /**
     * Text not yet turned into an Extract; addContents and getContents empty it after each
     * Extract.
     */
    private StringBuffer    buffer_    = new StringBuffer(100);
    /**
     * Null until a BASE tag with a usable href has been seen.
     */
    private URL             base_;
    
    
    public HTMLParser()
    {
        // Nothing
    }

    /**
     * Construct with the associated links.
     * @param associateLinks the associated links
     */
    public HTMLParser(Link[] associateLinks)
    {
        this();
        // A null array throws NullPointerException here.
        for (int i = 0; i < associateLinks.length; i++) {
            links_.add(associateLinks[i]);
        }
    }

    
    public void parse(BufferedReader reader) throws IOException
    {
        // The third argument tells the delegator to ignore charset declarations in the page.
        // Calling parse again adds to the links and contents already collected.
        new ParserDelegator().parse(reader, new Callback(this), true);
        parsed_ = true;
    }
    
    public String getTitle()
    {
        return title_;
    }
    
    public Object[] getLinks()
    {
        return links_.toArray();
    }
    
    /**
     * The leftover text is added once; the buffer is cleared so a later call does not add it again.
     */
    public Object[] getContents()
    {
        // バッファに残ったコンテンツを追加
        if (buffer_.length() != 0) {
            // Before parse this buffer is empty and the result is an empty array, or only the
            // associated links in the case of getLinks.
            Extract extract =
                new Extract(buffer_.toString());
            contents_.add(extract);
            buffer_.delete(0, buffer_.length());
        }
        
        return contents_.toArray();
    }
    
    
    private void addLinks(HTML.Tag tag, MutableAttributeSet attrs)
    {
        // <area ...>
        // <a ..>
        if (tag == HTML.Tag.AREA || tag == HTML.Tag.A) {
            
            // Tags without an href, such as name-only anchors, add no link.
            String link =
                (String) attrs.getAttribute(HTML.Attribute.HREF);
            if (link == null) {
                return;
            }
            
            // リンクを絶対化
            if (base_ != null) {
                // When the href cannot be resolved it is kept as written. FRAME, META and iframe
                // links below are never resolved and get increment false.
                try {
                    link = new URL(base_, link).toString();
                } catch (MalformedURLException ignored) {}
            }
            Link linkObj;
            // With neither a name nor an image name the link is built without them; for example
            // "<a href=x>Top</a>" gets the name "Top".
            if ((linkName_ == null || "".equals(linkName_)) &&
                (imageName_ == null || "".equals(imageName_))) {
                linkObj = new Link(link, true);
            } else {
                linkObj = new Link(link, true, linkName_, imageName_);
            }
            links_.add(linkObj);
            linkName_  = null;
            imageName_ = null;
        }
        // <frame src="URL">
        else if (tag == HTML.Tag.FRAME) {
            
            String link =
                (String) attrs.getAttribute(HTML.Attribute.SRC);
            if (link == null) {
                return;
            }
            links_.add(new Link(link));
        }
        // <meta name="xxx" content="URL=http://...">
        else if (tag == HTML.Tag.META) {
            String content =
                (String) attrs.getAttribute(HTML.Attribute.CONTENT);
            if (content == null) {
                return;
            }
            // 特殊文字を除去
            content = StrUtils.cutSpecialChar(content);
            
            final String target = "URL=";
            // The "URL=" match ignores case, but the link is cut from the unchanged content; for
            // example "0; url=/next" gives "/next".
            int idx = content.toUpperCase().indexOf(target);
            if (idx == -1) {
                return;
            }
            content =
                content.substring(idx+target.length(), content.length());
            links_.add(new Link(content));
        }
        else if ("iframe".equals(tag.toString())) {
            String link =
                (String) attrs.getAttribute(HTML.Attribute.SRC);
            if (link == null) {
                return;
            }
            links_.add(new Link(link));
        }
    }
    
    private void addContents(HTML.Tag tag)
    {
        // Non-separating tags such as B or SPAN leave the text buffer growing across them.
        if (! isSeparateTags(tag)) {
            return;
        }
        // コンテントを吐き出す
        if (buffer_.length() == 0) {
            return;
        }
        Extract extract =
            new Extract(buffer_.toString());
        contents_.add(extract);
        buffer_.delete(0, buffer_.length());
    }
    
    private boolean isSeparateTags(HTML.Tag tag)
    {
        for (int i = 0; i < separateTags_.length; i++) {
            if (tag == separateTags_[i]) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Per-parse state: titleFlag is set while the next text is the title, href is an anchor whose
     * link is still pending, and image is the file name of an IMG inside that anchor.
     */
    private static class Callback extends HTMLEditorKit.ParserCallback
    {
        private final HTMLParser parser;    //outer instance
        
        private boolean titleFlag;
        private String  href;
        private String  image;
        
        
        private Callback(HTMLParser parser)
        {
            this.parser = parser;
            titleFlag = false;
            href  = null;
            image = null;
        }
        
        
        public void handleText(char[] data, int pos)
        {
            if (titleFlag) {
                // Only the first text chunk becomes the title. The return keeps the title text out
                // of the content buffer, and the TITLE start tag has already flushed the text
                // before it.
                parser.title_ = new String(data);
                titleFlag = false;
                return;
            }
            
            // The anchor's first text chunk becomes its name, and the link is added now. Clearing
            // href stops handleEndTag from adding it again, so an IMG that comes after this text
            // gives no image name.
            if (href != null) {
                parser.linkName_ = new String(data);
                
                // add the pending link with its text as name
                MutableAttributeSet dummy = new SimpleAttributeSet();
                dummy.addAttribute(HTML.Attribute.HREF, href);
                parser.addLinks(HTML.Tag.A, dummy);
                
                href  = null;
            }
            
            // Anchor text is also kept as ordinary content.
            parser.buffer_.append(data);
        }
        
        public void handleStartTag(
            HTML.Tag            tag,
            MutableAttributeSet attributes,
            int                 pos)
        {
            // A start tag flushes the text before it, because addContents runs after the link
            // handling.
            if (tag == HTML.Tag.TITLE) {
                titleFlag = true;
            }
            if (tag == HTML.Tag.A) {
                // set href
                href =
                    (String) attributes.getAttribute(HTML.Attribute.HREF);
            }
            else {
                // A以外のリンクはこっちに
                parser.addLinks(tag, attributes);
            }
            parser.addContents(tag);
        }
        
        public void handleSimpleTag(
            HTML.Tag            tag,
            MutableAttributeSet attributes,
            int                 pos)
        {
            if (tag == HTML.Tag.BASE) {
                String target =
                    (String) attributes.getAttribute(HTML.Attribute.HREF);
                try {
                    if (target != null) {
                        // Each BASE is resolved against the previous one. While base_ is still
                        // null only an absolute href parses; a relative one throws
                        // MalformedURLException and leaves base_ unchanged.
                        parser.base_ = new URL(parser.base_, target);
                    }
                } catch (MalformedURLException ignored) {}
            }
            
            if (tag == HTML.Tag.IMG || tag == HTML.Tag.AREA) {
                // alt name add
                String altName =
                    (String) attributes.getAttribute(HTML.Attribute.ALT);
                // A blank alt is skipped. The alt Extract goes straight into contents_ without a
                // flush, so it lands before any text that is still waiting in the buffer.
                if (altName != null && ! "".equals(altName.trim())) {
                    // Alt text of IMG and AREA becomes its own Extract.
                    Extract e = new Extract(Extract.KIND_HTML_ALT, altName);
                    parser.contents_.add(e);
                }
            }
            else if (tag == HTML.Tag.META) {
                String name =
                    (String) attributes.getAttribute(HTML.Attribute.NAME);
                // Only META tags with a name attribute give content; a META with http-equiv and
                // "URL=" still gives a link through addLinks below.
                if (name != null) {
                    // add meta content
                    String content =
                        (String) attributes.getAttribute(HTML.Attribute.CONTENT);
                    if (content != null && ! "".equals(content.trim())) {
                        // Content of a named META tag becomes its own Extract.
                        Extract e = new Extract(Extract.KIND_HTML_CONTENT, content);
                        parser.contents_.add(e);
                    }
                }
            }
            
            
            // The image is recorded only while an anchor is pending with no text seen yet; for
            // example "img/btn.gif" becomes "btn.gif".
            if (href != null && tag == HTML.Tag.IMG) {
                image =
                    (String) attributes.getAttribute(HTML.Attribute.SRC);
                if (image != null) {
                    // 画像の親ディレクトリを切って名前のみにする。
                    int idx = image.lastIndexOf('/');
                    if (idx != -1) {
                        image = image.substring(idx + 1, image.length());
                    }
                }
            }
            // Simple tags also reach addLinks, so a standalone AREA, FRAME or META adds its link
            // here.
            parser.addLinks(tag, attributes);
            parser.addContents(tag);
        }
        
        public void handleEndTag(HTML.Tag tag, int pos)
        {
            if (tag == HTML.Tag.TITLE) {
                titleFlag = false;
            }
            if (tag == HTML.Tag.A) {
                // Reached only when no text came inside the anchor; for example '<a href="x"><img
                // src="i/b.gif"></a>' adds Link("x", true, null, "b.gif").
                if (href != null) {
                    if (image != null) {
                        // use only img name.
                        parser.imageName_ = image;
                    }
                    
                    MutableAttributeSet dummy = new SimpleAttributeSet();
                    dummy.addAttribute(HTML.Attribute.HREF, href);
                    parser.addLinks(HTML.Tag.A, dummy);
                }
                
                // Cleared on every anchor end, so a missing end tag leaves the pending href for
                // the next text chunk.
                href = null;
                image = null;
            }
            parser.addContents(tag);
        }
        
    }
    
}
