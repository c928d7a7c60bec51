package jp.gr.java_conf.p_chin.page_scanner.form;

import java.io.Serializable;
import java.util.List;

/**
 * inputタグtype属性.<br>
 */
public class InputType implements Cloneable, Serializable {
    /** serialVersionUID */
    static final long serialVersionUID = 5950394603469085154L;

    /** 入力情報　name属性 */
    protected String name_;
    /** 入力タイプ type属性 */
    protected String type_;
    /** 入力情報　value属性 */
    protected String value_;

    /** デフォルトですでに選択されたかを表す
     * true - すでに選択されている
     * checkbox, radioでチェック状態を表す*/
    protected boolean selected_;

    /** 複数選択可能かを表す true - 複数選択可 false - 単一選択
     * select-oneとselect-multipleの区別 */
    protected boolean multiple_;

    /** 送信データ */
    protected boolean sending_;

    /**
     * Base of all controls; its defaults describe a plain field that is neither selectable,
     * grouped nor a submit.
     */
    protected Object clone() {
        return memberSet(new InputType());
    }

    /**
     * メンバの変数を設定.<br>
     */
    protected InputType memberSet(InputType t) {
        // Copies every field into a fresh instance of the caller's own class, so clone keeps the
        // subclass.
        if (name_ != null)
            t.name_ = new String(name_);
        if (type_ != null)
            t.type_ = new String(type_);
        if (value_ != null)
            t.value_ = new String(value_);
        t.selected_ = selected_;
        t.multiple_ = multiple_;
        // sending_ is copied too, so the chosen submit stays chosen in the copy.
        t.sending_ = sending_;
        return t;
    }

    /**
     * タイプ ネーム設定.
     */
    void setName(String name) {
        name_ = name;
    }

    /**
     * インタータイプ ネーム取得.
     */
    public String getName() {
        return name_;
    }

    /**
     * インタータイプ設定.
     */
    void setType(String type) {
        type_ = type;
    }

    /**
     * インタータイプ取得.
     */
    public String getType() {
        return type_;
    }

    /**
     * バリュ設定.
     */
    public void setValue(String value) {
        value_ = value;
    }

    /**
     * バリュ取得.
     */
    public String getValue() {
        return value_;
    }

    /**
     * 送信データフラグ取得.
     */
    public boolean isSending() {
        return sending_;
    }

    /**
     * 送信データフラグ設定.
     */
    public void setSending(boolean b) {
        sending_ = b;
    }

    /**
     * submitタイプを返す(default).<br>
     * @return true - submitタイプ, false - submitタイプ以外
     */
    public boolean isSubmit() {
        // Subclasses that return true are sent only when isSending is true.
        return false;
    }

    /**
     * 選択可能な(ネストされた区分)いずれかのタイプかを返す(default).<br>
     * 相互に選択性質を持つ(radio,select-one,checkbox,select-multi...)などを
     * 返す.<br>
     * @return true - 選択対応タイプ, false - 選択非対応タイプ
     */
    public boolean isSelectable() {
        // Selectable types are sent only when isSelected is true.
        return false;
    }

    /**
     * 子供を持つ型かを返す(default).
     * @return 子供を持つ型ならtrue、持たない型はfalse
     */
    public boolean hasChild() {
        return false;
    }

    /**
     * 子供のリストを返す(default).<br>
     * 子供がない場合はnullが返る。必ず子供を確認すること。<br>
     * @return 子供リスト(InputTypeオブジェクトが格納されている)
     */
    public List child() {
        return null;
    }

    /**
     * 選択状態設定.<br>
     * @param b true - 選択される, false - 選択されない
     */
    public void setSelected(boolean b) {
        selected_ = b;
    }


    /**
     * 選択状態取得.<br>
     * @return true - 選択されている, false - 選択されていない
     */
    public boolean isSelected() {
        return selected_;
    }


    /**
     * 複数選択設定.
     * @param b true - 複数選択可能, fase - 複数選択不能
     */
    void setMultiple(boolean b) {
        multiple_ = b;
    }


    /**
     * 複数選択可能かを返す.<br>
     * @return true - 複数選択可、false - 単一選択のみ.
     */
    public boolean isMultiple() {
        // For a selectable type, false here makes the analyzer group the control with others of
        // the same name.
        return multiple_;
    }

    public String toString() {
        // May be null when the tag had no value attribute.
        return value_;
    }
}
