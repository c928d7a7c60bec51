/*
 * One option of a select; it is always selectable, so getValue sends it only when it is selected.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * optionタグ.<br>
 */
public class InputOption extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = -6082799077958239840L;

    protected Object clone() {
        return memberSet(new InputOption());
    }

    /**
     * 選択可能かを返す.<br>
     * @return true - 選択対応タイプ, false - 選択非対応タイプ
     */
    public boolean isSelectable() {
        return true;
    }
}
