/*
 * Splits plain text into paragraph Extracts. Control characters in each line are turned into
 * spaces; a line made only of half-width or full-width spaces, or an empty line, ends the current
 * paragraph; any other line is joined onto it with no separator. getContents adds the last
 * paragraph; there is never a title or any link.
 */
package jp.gr.java_conf.p_chin.page_scanner.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.p_chin.page_scanner.category.Extract;

public class TextParser extends DocParser
{
    private static final char[] ignores_ = new char[]{
        ' ',    // half space
        '\u3000',   // full space
    };
    
    private static final char[] controls_ = new char[]{
        '\r',   // CR
        '\n',   // LF
        '\t',   // tab
        '\f'    // form feed
    };
    
    
    private List            contents_   = new ArrayList();
    private StringBuffer    buffer_     = new StringBuffer(100);
    
    
    /**
     * Constructor.
     */
    public TextParser()
    {
        // Nothing
    }

    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#parse(java.io.BufferedReader)
     */
    public void parse(BufferedReader reader) throws IOException
    {
        String line;
        while (true) {
            line = reader.readLine();
            if (line == null) {
                break;          // end of file
            }
            
            // For example, the lines "ab", "cd", "" and "ef" give "abcd" at the empty line, and
            // "ef" is left for getContents.
            line = control2space(line);
            if (hasOnlyIgnoredChar(line)) {
                // Several blank lines in a row add no empty Extracts, because an empty buffer is
                // not flushed.
                if (buffer_.length() != 0) {
                    Extract extract =
                        new Extract(buffer_.toString());
                    contents_.add(extract);
                    buffer_.delete(0, buffer_.length());
                }
                continue;   // empty line
            }
            
            buffer_.append(line);
        }
        
        parsed_ = true;
    }
    
    /**
     * Replaces each CR, LF, tab or form feed with one space, so the line keeps its length.
     */
    private String control2space(String line)
    {
        int len = line.length();
        StringBuffer buffer = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            boolean isControl = false;
            char c = line.charAt(i);
            for (int j = 0; j < controls_.length; j++) {
                if (c == controls_[j]) {
                    isControl = true;
                }
            }
            if (isControl) {
                buffer.append(' ');
            }
            else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
    
    /**
     * An empty line also counts as blank, since the loop never runs.
     */
    private boolean hasOnlyIgnoredChar(String line)
    {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            boolean isIgnored = false;
            for (int j = 0; j < ignores_.length; j++) {
                if (c == ignores_[j]) {
                    isIgnored = true;
                }
            }
            if (! isIgnored) {
                return false;
            }
        }
        return true;
    }
    
    
    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getTitle()
     */
    public String getTitle()
    {
        // not supported
        return null;
    }

    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getLinks()
     */
    public Object[] getLinks()
    {
        // not supported
        return new ArrayList().toArray();
    }

    /* (non-Javadoc)
     * @see jp.gr.java_conf.p_chin.page_scanner.parser.DocParser#getContents()
     */
    public Object[] getContents()
    {
        // バッファに残ったコンテンツを追加
        if (buffer_.length() != 0) {
            // Flushing here empties the buffer, so calling this again returns the same Extracts
            // and adds no duplicate.
            Extract extract =
                new Extract(buffer_.toString());
            contents_.add(extract);
            buffer_.delete(0, buffer_.length());
        }
        
        return contents_.toArray();
    }
    
    
}
