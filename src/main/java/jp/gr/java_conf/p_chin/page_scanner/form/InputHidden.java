/*
 * A hidden input with InputType's plain value handling, whose clone copies every field through
 * memberSet.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * inputタグtype属性 hidden.<br>
 */
public class InputHidden extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = 1136486646962584690L;

    protected Object clone() {
        return memberSet(new InputHidden());
    }
}
