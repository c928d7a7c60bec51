/*
 * A password input that stores its value only as bytes run through CipherMachine with a phrase
 * built from system properties. setValue converts the bytes once. getValue converts a copy again
 * with the same phrase and returns the resulting text. toString masks the value.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import jp.gr.java_conf.p_chin.com.security.CipherMachine;

/**
 * inputタグtype属性 password.<br>
 */
public class InputPassword extends InputType {
    /** serialVersionUID */
    static final long serialVersionUID = -5344900612276443420L;

    /** パスワード */
    private byte[] passwd_;

    protected Object clone() {
        InputPassword obj
            = (InputPassword) memberSet(new InputPassword());
        // The clone shares the same byte array reference with the original.
        obj.passwd_ = passwd_;
        return obj;
    }

    /**
     * value属性に設定.
     */
    public void setValue(String value) {
        // A null value leaves any earlier password in place.
        if (value == null) {
            return;
        }
        // getBytes here and new String in getValue both use the default charset.
        byte[] bytes = value.getBytes();
        (new CipherMachine(getPassPhrase())).convert(bytes);

        passwd_ = bytes;
    }

    /**
     * value属性を取得.<br>
     * URLエンコードされていない.
     * @return URLエンコード未済value属性データ
     */
    public String getValue() {
        if (passwd_ == null) {
            return null;
        }

        // Converts a copy so the stored bytes are left as they were.
        byte[] bytes = new byte[passwd_.length];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = passwd_[i];
        }

        (new CipherMachine(getPassPhrase())).convert(bytes);
        return new String(bytes);
    }

    /**
     * パスフレーズ生成.
     */
    private String getPassPhrase() {
        // The phrase joins OS architecture, OS name, OS version and the user's home directory.
        StringBuffer buf = new StringBuffer();

        buf.append(System.getProperty("os.arch"));
        buf.append(System.getProperty("os.name"));
        buf.append(System.getProperty("os.version"));
        buf.append(System.getProperty("user.home"));

        return buf.toString();
    }

    public String toString() {
        // Shows one asterisk per character, so abc prints as ***; with no value it returns null.
        String src = getValue();
        if (src != null) {
            int len = src.length();
            src = new String("");
            for (int i = 0; i < len; ++i) {
                src = src + "*";
            }
        }
        return src;
    }
}
