package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * inputタグtype属性 submit.<br>
 */
public class InputSubmit extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = -1042375945098924045L;

    protected Object clone() {
        return memberSet(new InputSubmit());
    }

    /**
     * サブミットタイプを返す.<br>
     * @return true - サブミットタイプ, false - サブミットタイプ以外
     */
    public boolean isSubmit() {
        // A submit is sent only when its sending flag is set, which picks one button among
        // several.
        return true;
    }
}
