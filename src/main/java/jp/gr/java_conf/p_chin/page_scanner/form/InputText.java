/*
 * A text input with InputType's plain value handling, whose clone copies every field through
 * memberSet.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * inputタグtype属性 text.<br>
 */
public class InputText extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = -8687478983556824815L;

    protected Object clone() {
        return memberSet(new InputText());
    }
}
