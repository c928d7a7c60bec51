/*
 * Keeps the saved form data for all pages in one shared instance. It holds a list of
 * FormAttributesList and a map from page URL to list that is built from it. load reads the list
 * from form.ser in the application's user home directory, store writes it back, and setFormData
 * replaces it. Each of these replacements is followed by listToMap, so getAttributes looks up the
 * current pages. copy returns deep clones of the lists.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.gr.java_conf.p_chin.page_scanner.Startup;

/**
 * フォーム入力値管理.
 */
public class FormDataManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FormDataManager manager_;

    /** 入力値のlist */
    private List list_;

    /** 入力値のmap */
    private HashMap map_;

    /**
     * コンストラクタ
     */
    private FormDataManager() {
        list_ = new ArrayList();
        map_ = new HashMap();
    }

    /**
     * インスタンスを取得する.<br>
     * @return フォームデータ管理オブジェクト
     */
    public static FormDataManager getInstance() {
        if (manager_ == null) {
            manager_ = new FormDataManager();
        }
        return manager_;
    }

    /**
     * コピーを取得する.
     */
    public List copy() {
        List list = new ArrayList();
        int sz = list_.size();
        for (int i = 0; i < sz; ++i) {
            list.add(
                ((FormAttributesList) list_.get(i)).clone());
        }
        return list;
    }

    /**
     * listをmapに変換する.
     */
    private void listToMap() {
        // Rebuilds the map from scratch, keyed by each list's toString.
        map_.clear();
        int sz = list_.size();
        FormAttributesList cur;
        for (int i = 0; i < sz; ++i) {
            cur = (FormAttributesList) list_.get(i);
            map_.put(cur.toString(), cur);
        }
    }

    /**
     * 対象URLから情報を検索する.<br>
     * @param url 検索対象URL
     * @return URLに対応するフォーム属性オブジェクト、無ければnullを返す
     */
    public FormAttributes getAttributes(URL url) {
        FormAttributesList list
            = (FormAttributesList) map_.get(url.toExternalForm());
        if (list == null) {
            return null;
        }
        // A disabled page yields no form, the same as a page that was never saved.
        if (list.isDisabled()) {
            return null;
        }

        FormAttributes ret = null;
        FormAttributes cur;
        int len = list.size();
        for (int i = 0; i < len; ++i) {
            cur = list.get(i);
            // Of several forms on the page, the first one flagged for sending is returned; if none
            // is flagged, the result is null.
            if (cur.isSending()) {
                ret = cur;
                break;
            }
        }

        return ret;
    }

    /**
     * フォーム入力値.
     */
    public void setFormData(List list) {
        // The given list is kept by reference, not copied; pages added to it later reach the map
        // only when listToMap runs again.
        list_ = list;
        listToMap();
    }

    /**
     * ロード.
     */
    public void load() throws ClassNotFoundException, IOException {
        ObjectInputStream in = null;
        // Kept apart so it is closed even when the stream header cannot be read.
        FileInputStream file = null;
        try {
            // A missing file is not an error: the current list is left as it is and only the map
            // is rebuilt.
            file = new FileInputStream(getFormDataFile());
            in = new ObjectInputStream(file);
            // Replaces the list with the saved one; a ClassNotFoundException or any other
            // IOException propagates and skips the map rebuild.
            list_ = (List) in.readObject();
        } catch (FileNotFoundException ex) {
        } finally {
            try {
                // Closing the object stream also closes the file stream; the file stream is closed
                // directly only when the object stream could not be created.
                if (in != null) {
                    in.close();
                } else if (file != null) {
                    file.close();
                }
            } catch (IOException ex) {
            }
        }
        listToMap();
    }

    /**
     * 保存.<br>
     * 同期をかける.<br>
     */
    public synchronized void store() throws IOException {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(
                new FileOutputStream(getFormDataFile()));
            // Writes the whole list, so every object reachable from it must be serializable.
            out.writeObject(list_);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * ファイル取得.
     */
    private File getFormDataFile() throws IOException {
        // The file sits in the directory that Startup.makeAppUserHomeDir returns.
        return new File(Startup.makeAppUserHomeDir(), "form.ser");
    }
}
