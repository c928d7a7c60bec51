/*
 * Holds one parsed form's attributes and its controls, and builds the URL-encoded query string
 * sent for it. HTMLFormAnalyzer creates one instance per form tag and appends controls straight
 * into inputs_. getValue later walks those controls. It stands in a single-choice group's selected
 * child for the group, and skips controls that are unchecked or not flagged for sending. The
 * sending_ flag marks which of several forms on one page FormDataManager returns. clone copies
 * each control through that control's own clone, so changes to the copy's controls do not reach
 * the original.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * formタグ属性.
 */
public class FormAttributes implements Cloneable, Serializable {
    /** serialVersionUID */
    static final long serialVersionUID = -1240584482349717401L;

    /** formタグname属性 */
    String name_;
    /** formタグaction属性 */
    String action_;
    /** formタグenctype属性 */
    String enctype_;
    /** formタグmethod属性 */
    String method_;
    /** エンコードタイプ */
    String encode_;
    /** inputタグオブジェクトの配列 */
    ArrayList inputs_;
    /** フォーム送信状態 trueは送信データ */
    boolean sending_;

    /**
     * コンストラクタ
     */
    private FormAttributes() {
        // The list starts empty in every instance, including clones, which then add a copy of each
        // control.
        inputs_ = new ArrayList();
    }

    /**
     * コンストラクタ<br>
     * @param baseUrl 基準URL
     * @param name formエレメントname属性
     * @param action formエレメントaction属性.(相対URLは基準URLから変換される)
     * @param method formエレメントmethod属性
     * @param enctype formエレメントenctype属性
     * @exception java.io.UnsupportedEncodingException エンコード指定が異常の場合
     */
    FormAttributes(URL baseUrl, String name, String action, String method, String enctype)
        throws UnsupportedEncodingException {
        this();

        name_ = name;
        //action属性は相対URLで入っている場合があるため,処理する
        try {
            URL url = new URL(baseUrl, action);
            action_ = url.toExternalForm();
        } catch (MalformedURLException ex) {
            // When resolution fails, the raw attribute is kept unchanged, relative or not.
            action_ = action;
        }

        //method属性
        if (method == null || "".equals(method.trim())) {
            // A missing or blank method defaults to GET; otherwise it is upper-cased, so post
            // becomes POST.
            method_ = "GET";
        } else {
            method_ = method.toUpperCase();
        }

        //enctype属性
        if (enctype == null || "".equals(enctype.trim())) {
            enctype_ = "application/x-www-form-urlencoded";
            // With no enctype, the query is encoded in the JVM's file.encoding; this is the only
            // branch that sets encode_.
            encode_ = System.getProperty("file.encoding");
            return;
        }

        if (!enctype.equals("application/x-www-form-urlencoded")) {
            // Any other enctype, such as multipart/form-data, rejects the whole form, and the
            // comparison is case-sensitive.
            throw new UnsupportedEncodingException(enctype);
        }
        // encode_ stays null here, so getValue falls back to UTF-8 for a form that names the
        // enctype explicitly.
        enctype_ = enctype;
    }

    /**
     * クローン.<br>
     * @return クローンされたFormAttributesオブジェクト
     */
    protected Object clone() {
        // Builds the copy through the private constructor so its list starts empty, then copies
        // each field and clones each control in order.
        FormAttributes obj = new FormAttributes();
        if (name_ != null) obj.name_
                = new String(name_);
        obj.sending_ = sending_;
        if (action_ != null) obj.action_
                = new String(action_);
        if (method_ != null) obj.method_
                = new String(method_);
        if (enctype_ != null) obj.enctype_
                = new String(enctype_);
        if (encode_ != null) obj.encode_
                = new String(encode_);
        int len = inputs_.size();
        for (int i = 0; i < len; ++i) {
            obj.inputs_.add(
                ((InputType) inputs_.get(i)).clone());
        }
        return obj;
    }

    /**
     * フォームがデータ送信可能かを判定する.<br>
     * HTML上、同じnameのformタグが複数ある場合があり,<br>
     * それらのformタグのうち、実データ送信可となるフォームを判定するための型<br>
     * @return boolean true - データ送信可, false - データ送信不可
     */
    public boolean isSending() {
        return sending_;
    }

    /**
     * フォームがデータ送信可能かを設定する.<br>
     * @param sendFlg true - 送信, false - 送信不可
     */
    public void setSending(boolean sendFlg) {
        sending_ = sendFlg;
    }

    /**
     * formタグname属性を返す.<br>
     * @return formタグname属性
     */
    public String getName() {
        return name_;
    }

    /**
     * formタグmethod属性を返す.<br>
     * @return formタグmethod属性
     */
    public String getMethod() {
        return method_;
    }

    /**
     * formタグaction属性を返す.<br>
     * @return formタグaction属性
     */
    public String getAction() {
        return action_;
    }

    /**
     * 送信URL設定.<br>
     */
    public void setAction(String target) {
        action_ = target;
    }

    /**
     * inputタグオブジェクトの配列を返す.<br>
     * @return inputタグオブジェクトの配列
     */
    public List inputs() {
        // Returns the live list, not a copy, so adding or removing entries changes this form
        // directly.
        return inputs_;
    }

    /**
     * value属性からデータを抽出して返す.<br>
     * URLエンコードされている.<br>
     * @return URLエンコード済みvalue属性データ
     */
    public String getValue() {
        // Uses the form's recorded charset, or UTF-8 when none was recorded.
        String charset = (encode_ == null)
            ? "UTF-8" : encode_;
        StringBuffer buf = new StringBuffer();
        int len = inputs_.size();
        InputType selected;
        for (int i = 0; i < len; ++i) {
            selected = (InputType) inputs_.get(i);

            //select-one, select-multipleタグの場合は、カレントタグを返さなく、選択されたタグを返す
            if (selected.hasChild()) {
                // For a single-choice group, the first selected child stands in for the group. If
                // no child is selected, the group itself remains; being selectable and unselected,
                // it is skipped by the next check.
                List opts = selected.child();
                InputType opt;
                for (int j = 0; j < opts.size(); ++j) {
                    opt = (InputType) opts.get(j);
                    if (opt.isSelected()) {
                        selected = opt;
                        break;
                    }
                }
            }

            // Drops unchecked checkboxes, radios and options, and submit buttons other than the
            // one flagged for sending. For example, of two submit buttons only the one with
            // setSending(true) contributes.
            if (selected.isSelectable() && !selected.isSelected()) continue;
            if (selected.isSubmit() && !selected.isSending()) continue;

            try {
                // A null name is allowed only for image submits, which then send bare x= and y=
                // pairs; a blank name skips the control.
                String name = selected.getName();
                //nameがnullの場合はtypeが'image'の時のみ、
                //nameが空の場合は取り込まない
                if ((name == null && !"image".equals(selected.getType()))
                    || (name != null && "".equals(name.trim()))) continue;
                String value = selected.getValue();
                // Controls with no value are left out; checked checkboxes and radios without a
                // value report on instead of null.
                if (value == null) continue;

                //ターゲットがimageの場合はnameとxと、yの座標を送信する
                if (selected.isSubmit()
                    && "image".equals(selected.getType())) {
                    // An image submit named btn yields btn.x=12&btn.y=34 from InputImage's
                    // coordinates, and its value is not sent.
                    if (name != null) {
                        buf.append(URLEncoder.encode(name, charset)).append(".");
                    }
                    buf.append("x=");
                    buf.append(((InputImage) selected).getX()).append("&");
                    if (name != null) {
                        buf.append(URLEncoder.encode(name, charset)).append(".");
                    }
                    buf.append("y=");
                    buf.append(((InputImage) selected).getY());
                } else {
                    // Name and value are each URL-encoded in the charset, so name q with value a b
                    // gives q=a+b.
                    buf.append(URLEncoder.encode(name, charset)).append("=").append(
                        URLEncoder.encode(value, charset));
                }
                // Every pair ends in an ampersand, and the trailing one is removed after the loop.
                buf.append("&");
            } catch (UnsupportedEncodingException ex) {}
        }

        int len2 = buf.length();
        // Strips the final ampersand; with no pairs, the result is an empty string.
        if (len2 > 0) buf.delete(len2 - 1, len2);
        return buf.toString();
    }
}
