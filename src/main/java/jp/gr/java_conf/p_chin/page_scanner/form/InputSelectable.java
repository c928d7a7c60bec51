/*
 * Groups single-choice controls that share a name, either radios or select-one options, as
 * children in document order. FormAttributes.getValue sees hasChild and submits the first selected
 * child in place of the group.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import java.util.ArrayList;
import java.util.List;

/**
 * inputタグtype属性 select-one or select-multiple.<br>
 */
public class InputSelectable extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = 4557917049534659462L;

    /** 自分の子要素のリスト(InputTypeクラスが格納される) */
    private List child_;

    /**
     * コンストラクタ
     */
    InputSelectable(String name, String type) {
        this();
        setName(name);
        setType(type);
        // multiple false marks the group single-choice; its type comes from the first child.
        setMultiple(false);
    }

    /**
     * コンストラクタ
     */
    private InputSelectable() {
        // The private constructor only creates the child list; clone fills in the rest through
        // memberSet.
        child_ = new ArrayList();
    }

    protected Object clone() {
        InputSelectable obj
            = (InputSelectable) memberSet(new InputSelectable());
        int sz = child_.size();
        for (int i = 0; i < sz; ++i) {
            // Each child is cloned, so selections in a copied group change apart from the
            // original's.
            obj.child_.add(
                ((InputType) child_.get(i)).clone());
        }
        return obj;
    }

    /**
     * 子供を追加.
     */
    void addChild(InputType child) {
        child_.add(child);
    }

    /**
     * 子供を持つ型かを返す.
     * @return 子供を持つ型ならtrue、持たない型はfalse
     */
    public boolean hasChild() {
        // An empty group reports no children, so getValue treats it as an unselected control and
        // skips it.
        return (child_.size() > 0);
    }

    /**
     * 子供のリストを返す.<br>
     * @return 子供リスト(InputTypeオブジェクトが格納されている)
     */
    public List child() {
        return child_;
    }

    /**
     * 選択可能かを返す.<br>
     * @return true - 選択対応タイプ, false - 選択非対応タイプ
     */
    public boolean isSelectable() {
        return true;
    }
}
