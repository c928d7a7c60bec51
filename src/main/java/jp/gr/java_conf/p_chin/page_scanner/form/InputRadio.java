/*
 * A radio button: always selectable and not multiple, so the analyzer groups radios sharing a name
 * under one InputSelectable. When it is checked with a missing or blank value, it reports on.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * inputタグtype属性 radio.<br>
 */
public class InputRadio extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = 4600686942964126436L;

    protected Object clone() {
        return memberSet(new InputRadio());
    }

    /**
     * 選択可能な(ネストされた区分)いずれかのタイプかを返す.<br>
     * @return true - 選択対応タイプ, false - 選択非対応タイプ
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * value属性からデータを抽出して返す.<br>
     * URLエンコードされていない.
     * value属性が省略された場合、選択されていればonが設定される
     * @return URLエンコード未済value属性データ
     */
    public String getValue() {
        String value = super.getValue();
        // A blank value counts as missing, so a checked radio with value set to a space gives on;
        // when unchecked, the original value is returned as is, possibly null.
        if (value == null || "".equals(value.trim())) {
            if (isSelected()) {
                value = "on";
            }
        }
        return value;
    }
}
