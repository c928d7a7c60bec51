/*
 * Common base for single search words and word groups arranged in one tree: each node says whether
 * it is a leaf and which group, if any, holds it, and can list the words it stands for.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.util.Iterator;

/**
 * 検索単語と検索単語グループをまとめるためのクラス。
 */
public abstract class AbstractSearchWord implements Cloneable {

    /**
     * Set to true by the constructor; Category uses isLeaf() to decide which entries are written
     * to and accepted from word files.
     */
    protected boolean leaf_;
    /**
     * Null for a node at the top level.
     */
    protected SearchWordGroup parent_;

    public AbstractSearchWord() {
        leaf_ = true;
    }

    /**
     * 葉に当たるのならばtrue。つまり、このオブジェクトはSearchWordだということ。
     *
     * @return このノードが葉なのかそうでないか
     */
    public boolean isLeaf() {
        return leaf_;
    }

    /**
     * 本クラスがSearchWordGroupの場合、またはSearchInfo(推移的にCategory)にセットされている可能性がある場合は独自に実装したIterator<SearchWord>を返すこと。
     *
     * @return Iterator<SearchWord>
     */
    public abstract Iterator searchWords();

    /**
     * 親のSearchWordGroupを取得する。親がnullの場合はトップレベルにあるということ。
     *
     * @return SearchWordGroup
     * @see #setParent(SearchWordGroup parent)
     */
    public SearchWordGroup getParent() {
        return parent_;
    }

    /**
     * 親のSearchWordGroupを設定する。set するさい、元の親からは削除されている必要がある。
     *
     * @param parent SearchWordGroup
     * @see #getParent()
     */
    public void setParent(SearchWordGroup parent) {
        this.parent_ = parent;
    }

    /**
     * 本オブジェクトのクローンを生成する。生成されたオブジェクトの親SearchWordGroupはクローン化されていない事に注意。<br />
     * ただし、オブジェクトにサブクラスごとの参照を保持する場合にはオーバーライドし、サブクラスごとのクローンをきちんと作成すること
     *
     * @return 新オブジェクト
     */
    public Object clone() {
        try {
            // Shallow copy in which leaf_ and the parent_ reference are copied as they are;
            // because the class implements Cloneable, Object.clone does not throw here.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

}
