package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * inputタグtype属性 checkbox.<br>
 */
public class InputCheckbox extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = 7373431193715297600L;

    protected Object clone() {
        return memberSet(new InputCheckbox());
    }

    /**
     * 選択可能な(ネストされた区分)いずれかのタイプかを返す.<br>
     * @return true - 選択対応タイプ, false - 選択非対応タイプ
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * 複数選択可能かを返す.<br>
     * @return true - 複数選択可、false - 単一選択のみ.
     */
    public boolean isMultiple() {
        // Not grouped by name, so each checked box is sent as its own pair.
        return true;
    }

    /**
     * value属性からデータを抽出して返す.<br>
     * URLエンコードされていない.
     * value属性が省略された場合、選択されていればonが設定される
     * @return URLエンコード未済value属性データ
     */
    public String getValue() {
        // A checked box with no value sends on, e.g. agree=on.
        String value = super.getValue();
        if (value == null || "".equals(value.trim())) {
            if (isSelected()) {
                value = "on";
            }
        }
        return value;
    }
}
