/*
 * Holds one search category: its name, match and recursion flags, a list of SearchInfo entries, a
 * list of search words and a list of extraction results. Both lists are stored to and loaded from
 * XML files through the embedded-id encoder and decoder, and loading appends to whatever is
 * already in memory. A decoder error while reading the info list is turned into
 * UnsupportedOperationException, which the startup sequence handles as a file in an older format;
 * convertInfoList rewrites such a file in place through the conversion agents. The sort methods
 * order each list by toString(), with group proxies placed ahead of plain words.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.beans.ExceptionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLDecoder;
import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLEncoder;
import jp.gr.java_conf.p_chin.page_scanner.convert.AgentCategory2005001;
import jp.gr.java_conf.p_chin.page_scanner.convert.ConvertAgent;
import jp.gr.java_conf.p_chin.page_scanner.convert.XMLConverter;

import org.xml.sax.SAXParseException;

/**
 * 検索対象ページのカテゴリ。保持している情報
 * は、カテゴリ名、最終(または完全)一致指定、再帰検索の有無、検索情報リスト、
 * そして検索単語リストである。
 *
 */
public class Category implements Cloneable {
    protected String categoryName_;
    protected boolean lastIncluded_;
    protected boolean welded_;
    protected boolean wpeWelded_;
    /**
     * Holds SearchInfo elements; loadInfoList checks every loaded element is a SearchInfo before
     * adding any of them.
     */
    protected List searchInfoList_;
    /**
     * Holds AbstractSearchWord elements; addSearchWord refuses SearchWordGroup instances.
     */
    protected List searchWordList_;
    /**
     * Per-category extraction results; TextMode writes an output file for the category only when
     * this is non-empty.
     */
    protected ExtractInfoList extracts_;

    /**
     * このフラグは、SearchInfo ファイル(カテゴリ*.xml)読み込み後に内容に例外が発生したかどうかを判断するためのフラグ
     *
     * @see #loadInfoList(File infoFile)
     */
    private boolean exceptionThrown_ = false;

    /**
     * カテゴリのコンストラクタ。
     *
     */
    public Category() {
        // The lists start empty rather than null, so the size, load and sort methods can use them
        // at once.
        searchInfoList_ = new LinkedList();
        searchWordList_ = new LinkedList();
        extracts_ = new ExtractInfoList();
    }

    /**
     * 本オブジェクトのクローンを作成し、返す。
     *
     * @return Objectクラス
     */
    public Object clone() {
        // Deep copy: each SearchInfo and each search word is copied through its own clone(), and
        // the extraction list through ExtractInfoList.clone(); the name is copied only when set,
        // so a null name stays null.
        Category o_ = new Category();
        if (this.categoryName_ != null)
        o_.categoryName_ = new String(this.categoryName_);
        o_.lastIncluded_ = this.lastIncluded_;
        o_.welded_ = this.welded_;
        o_.wpeWelded_ = this.wpeWelded_;

        final int size_ = this.searchInfoList_.size();
        for (int i=0; i < size_; i++)
        o_.searchInfoList_.add(((SearchInfo)this.searchInfoList_.get(i)).clone());
        final int size2_ = this.searchWordList_.size();
        for (int i=0; i < size2_; i++)
        o_.searchWordList_.add(((AbstractSearchWord)this.searchWordList_.get(i)).clone());

        o_.extracts_ = (ExtractInfoList)this.extracts_.clone();
        return o_;
    }

    /**
     * カテゴリ名をセットします。
     *
     * @param categoryName カテゴリ名
     * @see #getCategoryName()
     */
    public void setCategoryName(String categoryName) {
        this.categoryName_ = categoryName;
    }

    /**
     * カテゴリ名を取得します。
     *
     * @return カテゴリ名
     * @see #setCategoryName(String categoryName)
     */
    public String getCategoryName() {
        return this.categoryName_;
    }

    /**
     * 最終指定をセットします。
     *
     * @param last 最終指定
     * @see #isLastIncluded()
     */
    public void setLastIncluded(boolean last) {
        this.lastIncluded_ = last;
    }

    /**
     * 最終指定されているか否かを取得します。
     *
     * @return 最終指定されていれば true
     * @see #setLastIncluded(boolean last)
     */
    public boolean isLastIncluded() {
        return this.lastIncluded_;
    }

    /**
     * 再帰指定をセットします。
     *
     * @param welded 再帰指定
     * @see #isWelded()
     */
    public void setWelded(boolean welded) {
        this.welded_ = welded;
    }

    /**
     * 再帰指定されているか否かを取得します。
     *
     * @return 再帰指定されていれば true
     * @see #setWelded(boolean welded)
     */
    public boolean isWelded() {
        return this.welded_;
    }

    /**
     * 再帰指定をセットします(WPE ver.)。
     *
     * @param welded 再帰指定
     * @see #isWpeWelded()
     */
    public void setWpeWelded(boolean welded) {
        this.wpeWelded_ = welded;
    }

    /**
     * 再帰指定されているか否かを取得します(WPE ver.)。
     *
     * @return 再帰指定されていれば true
     * @see #setWpeWelded(boolean welded)
     */
    public boolean isWpeWelded() {
        return this.wpeWelded_;
    }

    /**
     * 検索情報リストのサイズを返す
     *
     * @return 検索情報リストのサイズ
     */
    public int searchInfoSize() {
        return this.searchInfoList_.size();
    }

    /**
     * 検索単語リストのサイズを返す
     *
     * @return 検索単語リストのサイズ
     */
    public int searchWordSize() {
        return this.searchWordList_.size();
    }

    /**
     * 検索情報を取得する
     *
     * @param idx 指定index番目
     *
     * @return 検索情報のSearchInfoクラス
     */
    public SearchInfo getSearchInfo(int idx) {
        return (SearchInfo)this.searchInfoList_.get(idx);
    }

    /**
     * 検索単語を取得する
     *
     * @param idx 指定index番目
     *
     * @return 検索単語のAbstractSearchWordクラス
     */
    public AbstractSearchWord getSearchWord(int idx) {
        return (AbstractSearchWord)this.searchWordList_.get(idx);
    }

    /**
     * 検索情報を削除する。
     *
     * @param searchInfo SearchInfoクラス
     * @return 削除した情報が格納されていたインデックス
     */
    public int removeSearchInfo(SearchInfo searchInfo) {
        // indexOf runs before removal, so the result is the position the entry had, or -1 if it
        // was not in the list; remove drops only the first equal entry.
        int index_ = this.searchInfoList_.indexOf(searchInfo);
        this.searchInfoList_.remove(searchInfo);
        return index_;
    }

    /**
     * 検索単語を削除する。
     *
     * @param searchWord AbstractSearchWordクラス
     * @return 削除した単語が格納されていたインデックス
     */
    public int removeSearchWord(AbstractSearchWord searchWord) {
        int index_ = this.searchWordList_.indexOf(searchWord);
        this.searchWordList_.remove(searchWord);
        return index_;
    }

    /**
     * 検索情報を追加する
     *
     * @param searchInfo SearchInfoクラス
     */
    public void addSearchInfo(SearchInfo searchInfo) {
        this.searchInfoList_.add(searchInfo);
    }

    /**
     * 検索単語を追加する
     *
     * @param searchWord AbstractSearchWordクラス
     */
    public void addSearchWord(AbstractSearchWord searchWord) {
        // A SearchWordGroup may not be stored here directly; adding one throws
        // IllegalArgumentException.
        if (searchWord instanceof SearchWordGroup) {
        throw new IllegalArgumentException();
        } else {
        this.searchWordList_.add(searchWord);
        }
    }

    /**
     * 抽出情報リストを取得する
     *
     * @return 抽出情報リスト
     */
    public ExtractInfoList extracts() {
        return this.extracts_;
    }

    /**
     * 検索情報リストをソートする。
     * <br><br>
     * ソートはtoString()が返す文字列を基にしている。
     *
     */
    public void sortSearchInfo() {
        // Orders entries by their toString() text using String.compareTo, which is case-sensitive
        // and compares character codes.
        Comparator cp_ = new Comparator() {
                public int compare(Object o1, Object o2) {
                    SearchInfo left_ = (SearchInfo)o1;
                    SearchInfo right_ = (SearchInfo)o2;

                    return left_.toString().compareTo(right_.toString());
                }
            };

        Collections.sort(this.searchInfoList_, cp_);
    }

    /**
     * 検索単語リストをソートする。
     * <br><br>
     * SearchWordGroupProxyは前に、SearchWordは後ろにそれぞれ配置される。<br>
     * ソートは toString() が返す文字列を基にしている。
     *
     */
    public void sortSearchWord() {
        // Group proxies sort ahead of plain SearchWords; within each kind, and for any other pair,
        // the order follows toString(). E.g. [word b, proxy x, word a] becomes [proxy x, word a,
        // word b].
        Comparator cp_ = new Comparator() {
                public int compare(Object o1, Object o2) {
                    AbstractSearchWord left_ = (AbstractSearchWord)o1;
                    AbstractSearchWord right_ = (AbstractSearchWord)o2;

                    // どっちも SearchWordGroupProxy側なら、
                    if (left_ instanceof SearchWordGroupProxy &&
                        right_ instanceof SearchWordGroupProxy) {
                        return left_.toString().compareTo(right_.toString());
                    }
                    // left_がSearchWordGroupProxy側でright_が SearchWord なら
                    else if (left_ instanceof SearchWordGroupProxy
                            && right_ instanceof SearchWord) {
                        return -1;
                    }
                    // asb_がSearchWord側でdev_が SearchWordGroupProxy なら
                    else if (left_ instanceof SearchWord
                            && right_ instanceof SearchWordGroupProxy) {
                        return 1;
                    }
                    // それ以外は文字列で比較
                    else {
                        return left_.toString().compareTo(right_.toString());
                    }
                }
            };

        // Collections.sort is stable, so entries with equal text keep their relative order.
        Collections.sort(this.searchWordList_, cp_);
    }

    /**
     * 検索情報リストを指定ファイルへイメージとして保存する。<br>
     *
     * @param infoFile ファイル
     * @throws FileNotFoundException ファイルが見つからない場合
     */
    public synchronized void storeInfoList(File infoFile) throws FileNotFoundException {
        // データ書き込みのイニシャライズ
        EmbeddedIdXMLEncoder xe_ = null;
        try {
            xe_ = new EmbeddedIdXMLEncoder(infoFile);
            xe_.writeObjectWithId(this.searchInfoList_);
        } finally {
            if (xe_ != null) {
                xe_.close();
            }
        }
    }

    /**
     * 検索情報リストを指定ファイルよりロードする。<br>
     * 読み込み失敗したとしても呼び出し元へ投げるのは例外のみなのでファイルを閉じ忘れないようにすること。<br>
     * 例外が発生すると一切データの読み込みは行われない。つまりファイル単位で例外処理を行うこと。
     *
     * @param infoFile ファイル
     * @throws SAXParseException 読み込み失敗時
     * @throws ClassCastException リスト内に SearchInfo が想定されるがそうでない場合
     */
    public void loadInfoList(File infoFile) throws SAXParseException,
        ClassCastException {
        // Reset before each load because the listener below only ever sets the flag; without the
        // reset, one failed file would mark every later file as old-format.
        exceptionThrown_ = false;

        // データ読み込みのイニシャライズ
        List list_ = null;
        EmbeddedIdXMLDecoder xd_ = null;
        try {
            xd_ = new EmbeddedIdXMLDecoder(infoFile,
                new ExceptionListener() {
                    public void exceptionThrown(Exception e) {
                        exceptionThrown_ = true;
                    }
                });

            list_ = (List)xd_.readObject();

            // デコーダで例外が通知されていれば旧形式として扱う
            if (exceptionThrown_) {
                // The decoded list is dropped, so nothing from a flagged file reaches
                // searchInfoList_.
                throw new UnsupportedOperationException();
            }

            if( list_ != null ) {
                // 全要素が SearchInfo であることを確認する
                for( int i = 0; i < list_.size(); i++ ) {
                    // The cast itself is the check: a non-SearchInfo element throws
                    // ClassCastException before addAll runs, leaving the in-memory list unchanged.
                    SearchInfo si_ = (SearchInfo)list_.get(i);
                }
                // Appends to the existing entries instead of replacing them.
                this.searchInfoList_.addAll(list_);
            }
        } catch (FileNotFoundException fnf) {
            // 初めての登録時にはここを通る
            // パースエラーはここよりも外の ( RuntimeException ) なので、問題なし
        } finally {
            if (xd_ != null) {
                xd_.close();
            }
        }
    }

    /**
     * 検索単語リストを指定ファイルへイメージとして保存する。<br>
     * リスト内に親となる SearchWordGroup は含まないこととする。
     *
     * @param wordFile ファイル
     * @throws FileNotFoundException ファイルが見つからない場合
     */
    public synchronized void storeWordList(File wordFile) throws FileNotFoundException {
        // Non-leaf entries are left out of the saved file; e.g. if entry 0 is not a leaf and entry
        // 1 is, only entry 1 is written.
        List l_ = new ArrayList();
        for( int i = 0; i < searchWordList_.size(); i++ ) {
            AbstractSearchWord tmp_ = (AbstractSearchWord)searchWordList_.get(i);
            if( tmp_.isLeaf() ) {
                l_.add(tmp_);
            }
        }

        // データ書き込みのイニシャライズ
        EmbeddedIdXMLEncoder xe_ = null;
        try {
            xe_ = new EmbeddedIdXMLEncoder(wordFile);
            xe_.writeObjectWithId(l_);
        } finally {
            if (xe_ != null) {
                xe_.close();
            }
        }
    }

    /**
     * 検索単語リストを指定ファイルよりロードし、既存のリストへ追加する。
     *
     * @param wordFile ファイル
     * @throws SAXParseException 読み込み失敗時
     * @throws ClassCastException リスト内に葉でない要素が存在する場合
     */
    public void loadWordList(File wordFile) throws SAXParseException, ClassCastException {
        // データ読み込みのイニシャライズ
        List list_ = null;
        EmbeddedIdXMLDecoder xd_ = null;
        try {
            xd_ = new EmbeddedIdXMLDecoder(wordFile);
            list_ = (List)xd_.readObject();

            if( list_ != null ) {
                for( int i = 0; i < list_.size(); i++ ) {
                    // The cast and the leaf test both run before addAll, so a file with any
                    // non-leaf or non-word element throws ClassCastException and adds nothing.
                    AbstractSearchWord tmp_ = (AbstractSearchWord)list_.get(i);
                    if( !tmp_.isLeaf() ) {
                        throw new ClassCastException();
                    }
                }
                this.searchWordList_.addAll(list_);
            }
        } catch (FileNotFoundException fnf) {
            // 初めての登録時にはここを通る
            // パースエラーはここよりも外の ( RuntimeException ) なので、問題なし
        } finally {
            if (xd_ != null) {
                xd_.close();
            }
        }
    }

    public boolean isSimple() {
        return false;
    }

    public void setSearchInfoList(List list) {}

    /**
     * Returns the live list, so changes made through it change this category directly.
     */
    public List getSearchInfoList() {
        return this.searchInfoList_;
    }

    public void setSearchWordList(List list) {}

    /**
     * Returns the live list, so changes made through it change this category directly.
     */
    public List getSearchWordList() {
        return this.searchWordList_;
    }

    /**
     * The category name serves as display and sort text; it is null when no name is set.
     */
    public String toString() {
        return this.categoryName_;
    }

    /**
     * 以前のバージョンのファイル内容を、本バージョンで読み込めるファイルへと変換する
     * @param target 変換元ファイル
     * @throws Exception 例外発生すれば呼び出し元でキャッチすること。
     */
    public void convertInfoList(File target) throws Exception {

        // The converted copy is written beside the original, e.g. /d/cat.xml gets /d/new_cat.xml,
        // which later takes over the original name.
        String path_ = target.getParent();
        String name_ = target.getName();
        File converted_ = new File(path_, "new_" + name_);

        XMLConverter converter_ = null;
        try {
            // Construction failures are printed and rethrown unchanged.
            converter_ = new XMLConverter(target, converted_);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        int releasedNum_ = converter_.getReleasedNumber();
        // A released number of -1 is treated as an unreadable format and reported with the
        // category-file message.
        if (releasedNum_ == -1) {
            throw new Exception(ResourceSupplier.get("msg.err.format.catego_file"));
        }

        ConvertAgent[] agents_ = new ConvertAgent[]{
            new AgentCategory2005001()
        };

        boolean written_ = false;
        // Agents run in array order; each one that accepts the released number converts the
        // content and writes the output file.
        for (int i = 0; i < agents_.length; i++) {
            if (agents_[i].isApply(releasedNum_)) {
                converter_.convert(agents_[i]);
                converter_.output();
                written_ = true;
            }
        }

        // The original is kept when no converted file was written to replace it.
        if (!written_) {
            return;
        }
        // Deleting first frees the original name so the converted file can be renamed to it.
        target.delete();
        converted_.renameTo(new File(path_, name_));
    }
}
