/*
 * Groups the forms found on one analyzed page under that page's URL, which toString returns and
 * FormDataManager uses as its lookup key. A disabled flag switches off all saved forms of the page
 * at once. clone copies the flag and clones every form.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * formタグ属性 リスト
 */
public class FormAttributesList implements Cloneable, Serializable {
    /** serialVersionUID */
    static final long serialVersionUID = 3069564407915069644L;

    /**
     * 解析URL
     */
    private String targetUrl_;
    /**
     * formタグ属性リスト
     */
    private List list_;
    /**
     * 編集可能状態(trueは無効)
     */
    private boolean disabled_;

    /**
     * コンストラクタ
     */
    FormAttributesList(String targetUrl) {
        this();
        targetUrl_ = targetUrl;
    }

    /**
     * コンストラクタ
     */
    private FormAttributesList() {
        list_ = new ArrayList();
    }

    /**
     * クローン.<br>
     */
    protected Object clone() {
        // new String(targetUrl_) needs a non-null URL; the analyzer passes url.toExternalForm().
        FormAttributesList obj = new FormAttributesList(
            new String(targetUrl_));
        obj.disabled_ = disabled_;
        int sz = list_.size();
        for (int i = 0; i < sz; ++i) {
            obj.list_.add(
                ((FormAttributes) list_.get(i)).clone());
        }
        return obj;
    }

    /**
     * 追加
     */
    void add(FormAttributes attrs) {
        list_.add(attrs);
    }

    /**
     * get.
     */
    public FormAttributes get(int index) {
        return (FormAttributes) list_.get(index);
    }

    /**
     * size.
     */
    public int size() {
        return list_.size();
    }

    /**
     * 編集可、不可状態の設定.
     */
    public void setDisabled(boolean disabled) {
        disabled_ = disabled;
    }

    /**
     * 編集可、不可状態を調べる.
     */
    public boolean isDisabled() {
        return disabled_;
    }

    /**
     * 文字列変換.<br>
     * 解析URLを返す.<br>
     */
    public String toString() {
        // Returning the page URL makes this the key in FormDataManager's map, so when two lists
        // share a URL the later one wins there.
        return targetUrl_;
    }
}
