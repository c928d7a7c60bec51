package jp.gr.java_conf.p_chin.page_scanner.parser;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Base for parsers that read one document from a reader and then expose its title, links and
 * contents; callers check isParsed before trusting the getters.
 */
public abstract class DocParser
{
    /**
     * Set to true by subclasses only after parse completes without throwing.
     */
    protected boolean parsed_;
    
    public DocParser()
    {
        parsed_ = false;
    }

    
    public abstract void    parse       (BufferedReader reader) throws IOException;
    
    /**
     * タイトルを得る。
     * parseが呼ばれない場合、nullを返す。
     */
    public abstract String  getTitle    ();
    
    /**
     * リンクを得る。
     * parseが呼ばれない場合、空の配列を返す。
     */
    public abstract Object[]getLinks    ();
    
    /**
     * コンテントを得る。
     * parseが呼ばれない場合、空の配列を返す。
     */
    public abstract Object[]getContents ();
    
    
    /**
     * Returns whether parse is called or not.
     * @return parse is called.
     */
    public boolean isParsed() {
        return parsed_;
    }
    
}
