/*
 * Supplies each category's array of column settings, cached by category name in a static map. On
 * the first request for a name, the array is read from that category's serialized file, and any
 * failure falls back to defaults. A null category gets a fresh default array that is never cached.
 * Callers change the returned array in place and then call save, which writes the cached array
 * back to the same file.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;

/**
 * カテゴリ毎のテーブルカラム設定を保持し、ファイルへ保存・読込する
 * ヘルパーです。
 */
public class TableColumnPropsHelper {

    /**
     * テーブルカラムの設定を取得します。
     */
    public static TableColumnProps[] getProps(Category node) {
        TableColumnProps[] result;

        if (node != null) {
            result = (TableColumnProps[])hash_.get(
                    node.getCategoryName()
            );
            // On a cache miss, the settings are loaded from the category's file.
            if (result == null) {

                try {
                    // Any exception, including a missing file, yields the defaults.
                    result = load(node);
                } catch (Exception e) {
                    // 状態取れない場合は、デフォルトにしちゃう。
                    result = getDefault();
                }

                // Defaults are cached too, so later calls for this name return this same array and
                // do not read the file again.
                hash_.put(node.getCategoryName(), result);
            }
        } else {
            // Each call with null builds a new default array, so changes made to it are not kept.
            result = getDefault();
        }

        return result;
    }

    public static File makeFile(Category node) throws IOException {
        // The column directory under the application's user home is created on demand, and an
        // IOException is thrown if mkdirs fails.
        File dir = new File(Startup.makeAppUserHomeDir(), "column");
        if (dir.exists() == false) {
            if (dir.mkdirs() == false) {
                throw new IOException(
                        dir +
                        " (Can't make the directory.)");
            }
        }
        // The file is named by category name, so categories with the same name share both the file
        // and the cache entry.
        return new File(dir, node.getCategoryName() + ".ser");
    }

    private static TableColumnProps[] load(Category node)
            throws ClassNotFoundException, IOException {
        File f = makeFile(node);

        ObjectInputStream in = null;
        // Kept apart so it is closed even when the stream header cannot be read.
        FileInputStream file = null;
        try {
            file = new FileInputStream(f);
            in = new ObjectInputStream(file);
            // A file that holds some other type fails the cast, and getProps then falls back to
            // defaults.
            return (TableColumnProps[])in.readObject();
        } finally {
            try {
                // Closing the object stream also closes the file; the file is closed on its own
                // only when the stream was never built.
                if (in != null) in.close();
                else if (file != null) file.close();
            } catch (IOException e) {
            }
        }
    }

    static void save(Category node) throws IOException {
        File f = makeFile(node);

        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(f));
            // getProps returns the cached array holding the flushed settings; if the name is not
            // cached yet, it loads that array first.
            out.writeObject(getProps(node));
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * デフォルトのテーブルカラムの設定を作成します。
     */
    private static TableColumnProps[] getDefault() {
        TableColumnProps[] array;
        {
            // Slots are filled out of source order; each array index equals its model index and
            // view index, the ExtractInfo column of the value shown.
            array = new TableColumnProps[8];

            // Each array index equals its model index and its view index, and every ExtractInfo
            // constant used must be distinct and below 8 so that all slots are filled.
            int i = ExtractInfo.WORD;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.search_word")
            );
        }
        {
            int i = ExtractInfo.GROUP_NAME;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.group_name")
            );
        }
        {
            int i = ExtractInfo.PAGE_NAME;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.page_name")
            );
        }
        {
            int i = ExtractInfo.TITLE;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.title")
            );
        }
        {
            int i = ExtractInfo.LEVEL;
            // The level column starts narrower than the others, at 40 instead of 100.
            array[i] = new TableColumnProps(
                    i, i, 40,
                    ResourceSupplier.get("item.level")
            );
        }
        {
            int i = ExtractInfo.URL;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.url")
            );
        }
        {
            int i = ExtractInfo.EXTRACT;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.extract")
            );
        }
        {
            int i = ExtractInfo.COMMENT;
            array[i] = new TableColumnProps(
                    i, i, 100,
                    ResourceSupplier.get("item.comment")
            );
        }

        return array;
    }

    private static HashMap hash_ = new HashMap();

}
