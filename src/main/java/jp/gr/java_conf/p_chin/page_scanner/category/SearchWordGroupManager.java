/*
 * Keeps one shared keyword tree whose root group, named root, is created on the first getInstance
 * and can be replaced by load or setRoot. store and load move that tree to and from group.xml in
 * the directory given by Startup.makeAppUserHomeDir, using the id-aware XML encoder and decoder.
 * The overloads that take a File do the same for any group without touching the held root.
 * getAvoidDuplicatedGroupName picks a child group name not yet used in a given group.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLDecoder;
import jp.gr.java_conf.p_chin.com.xml.EmbeddedIdXMLEncoder;
import jp.gr.java_conf.p_chin.page_scanner.Startup;

import org.xml.sax.SAXParseException;

/**
 * 検索キーワードグループを管理するクラス。
 * 
 * ルートのグループ以下の全ノードを、id管理を利用して一つのファイルに保存する。
 */
public class SearchWordGroupManager {
    /**
     * シングルトン
     */
    private static SearchWordGroupManager manager_ = null;
    
    /**
     * 本クラスのエンティティ
     */
    private SearchWordGroup root_;
    
    /**
     * コンストラクタ
     */
    private SearchWordGroupManager()
    {
        root_ = new SearchWordGroup();
        root_.setGroupName("root");
    }

    /**
     * シングルトンのインスタンスを取得する
     * 
     * @return SearchWordGroupManagerオブジェクト
     */
    public static SearchWordGroupManager getInstance()
    {
        if (manager_ == null) {
            manager_ = new SearchWordGroupManager();
        }
        return manager_;
    }
    
    /**
     * 本クラスの内容を保存する。
     *
     * @throws IOException ファイル作成時のエラー
     */
    public synchronized void store() throws IOException {
        // The encoder is closed in finally, so the file is released even when writing throws.
        File dir = Startup.makeAppUserHomeDir();
        EmbeddedIdXMLEncoder encoder = null;
        try {
            encoder = new EmbeddedIdXMLEncoder
                (new File(dir, "group.xml"));
            encoder.writeObjectWithId(root_);
        } finally {
            if (encoder != null) {
                encoder.close();
            }
        }
    }
    
    /**
     * 指定のグループを指定のファイルに保存する。
     *
     * @param node 保存するグループ
     * @param file 保存先ファイル
     * @throws FileNotFoundException ファイル作成時のエラー
     */
    public synchronized void store(SearchWordGroup node, File file)
            throws FileNotFoundException
    {
        EmbeddedIdXMLEncoder encoder = null;
        try {
            encoder = new EmbeddedIdXMLEncoder(file);
            encoder.writeObjectWithId(node);
        } finally {
            if (encoder != null) {
                encoder.close();
            }
        }
    }

    /**
     * ファイルが存在しない場合は何も行わない
     *
     * @throws SAXParseException ファイルが破損している場合
     */
    public void load() throws SAXParseException
    {
        File dir = null;
        // A failure to get the directory is swallowed and dir stays null. new File(null, name)
        // then names group.xml relative to the working directory.
        try {
            dir = Startup.makeAppUserHomeDir();
        } catch (Exception e) {};
        XMLDecoder decoder = null;
        try {
            decoder = new EmbeddedIdXMLDecoder(new File(dir, "group.xml"));
            root_ = (SearchWordGroup)decoder.readObject();
        } catch (FileNotFoundException e) {
            return;
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }
        // A file that decodes to null would leave no root, so a fresh empty group named root is
        // put back.
        if (root_ == null) {
            root_ = new SearchWordGroup();
            root_.setGroupName("root");
        }
    }

    /**
     * 指定のgroup.xmlを読み込む。
     * 
     * @param file SearchWordGroupファイル
     * @return ルートのグループ
     * @throws FileNotFoundException ファイルが存在しない場合
     * @throws SAXParseException ファイルが不正な場合
     * @throws ClassCastException ファイルが不正な場合
     */
    public SearchWordGroup load(File file) throws FileNotFoundException,
        SAXParseException, ClassCastException
    {
        SearchWordGroup root = null;
        XMLDecoder decoder = null;
        try {
            decoder = new EmbeddedIdXMLDecoder(file);
            // The cast throws ClassCastException if the file's top object is not a group. Unlike
            // load(), a missing file is passed on to the caller, and root_ is never changed.
            root = (SearchWordGroup)decoder.readObject();
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }

        return root;
    }
    
    /**
     * 本クラスのエンティティを取得する
     *
     * @return SearchWordGroupオブジェクト
     */
    public SearchWordGroup getRoot()
    {
        return root_;
    }
    
    /**
     * ルートを設定する。
     * 
     * @param root ルートのグループ
     */
    public void setRoot(SearchWordGroup root)
    {
        root_ = root;
    }
    
    /**
     * 指定のグループ内に同じ名前のグループが存在しないような名称を返す。
     * 既に存在している場合は名前の後ろに連番をつける。
     * この連番は1から付加している。
     * 
     * @param targetGroup 対象とする上位グループ
     * @param baseName ベースとなる名称
     * @return 最終的な名称
     */
    public String getAvoidDuplicatedGroupName(SearchWordGroup targetGroup,
            String baseName)
    {
        // The candidates tried are baseName, then baseName 1, baseName 2 and so on, and each
        // candidate rescans all children from the start. Example: with child groups A and A 1 and
        // baseName A, the first pass hits A and tries A 1, the next pass hits A 1 and tries A 2,
        // and the last pass finds no clash and returns A 2.
        int count = 1;
        boolean done = false;
        String avoided = baseName;
        while (! done) {
            // 指定のグループ内にある名前で同じ名前のグループが存在しないかを調べる
            Iterator it = targetGroup.searchWords();
            // An empty group ends both loops at once, and baseName is returned unchanged.
            done = ! it.hasNext();
            while (! done) {
                AbstractSearchWord obj = (AbstractSearchWord)it.next();
                // Only children whose isLeaf() is false are compared, so a keyword with the same
                // text does not count as a clash.
                if (! obj.isLeaf() && avoided.equals(obj.toString())) {
                    avoided = baseName + " " + count;
                    count++;
                    // Breaking out while done is still false makes the outer loop start a new scan
                    // with the new candidate.
                    break; // whileを抜けて再ループ
                }
                done = ! it.hasNext();
            }
        }
        
        return avoided;
    }
}
