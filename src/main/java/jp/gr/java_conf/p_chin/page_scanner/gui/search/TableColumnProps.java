/*
 * Holds one column's stored layout: its model index, its view position (-1 when hidden), its width
 * and its header text. Each category keeps an array of these, which is serialized to a file and
 * sorted by view position.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.io.Serializable;

/**
 * テーブルカラムの設定です。
 * カテゴリ毎に一つ記憶する。
 */
public class TableColumnProps implements Serializable, Comparable {

    /**
     * A fixed serialVersionUID keeps saved .ser files readable while the fields stay compatible.
     */
    static final long serialVersionUID = 5793375839732112517L;

    TableColumnProps(int modelIndex, int viewIndex, int width, String headerValue) {
        modelIndex_ = modelIndex;
        viewIndex_ = viewIndex;
        width_ = width;
        headerValue_ = headerValue;
    }

    void setModelIndex(int modelIndex) {
        modelIndex_ = modelIndex;
    }
    int getModelIndex() {
        return modelIndex_;
    }

    void setViewIndex(int v) {
        viewIndex_ = v;
    }
    int getViewIndex() {
        return viewIndex_;
    }

    void setWidth(int width) {
        width_ = width;
    }
    int getWidth() {
        return width_;
    }

    void setHeaderValue(String header) {
        headerValue_ = header;
    }

    /**
     * カラムヘッダーの表示文字列です。
     * CHECKBOX表示される時に必要なヘッダー文字です。
     */
    public String getHeaderValue() {
        return headerValue_;
    }

    /**
     * 列位置を基準に比較します。
     */
    public int compareTo(Object o) {
        // The comparison subtracts view positions. A hidden column (-1) sorts before one at
        // position 2, since -1 - 2 = -3.
        return viewIndex_ - ((TableColumnProps)o).viewIndex_;
    }

    // フィールド
    private int    modelIndex_;
    private int    viewIndex_;
    private int    width_;
    private String headerValue_;

}
