/*
 * Fetches one page, runs it through the HTML parser and turns its form, input, button, select and
 * option tags into a FormAttributesList. The parser's callbacks pass through the inner
 * FormTagParser into buildFormAttributes and endFormAttributes. These share state across calls:
 * the form being filled, the current select's name and multiple flag, and a map that groups
 * single-choice controls by name. Controls found outside any form are dropped. Call analyze first,
 * then forms to read the result.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import jp.gr.java_conf.p_chin.com.parser.html.HTMLAttribute;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLDocParser;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLParserDelegator;
import jp.gr.java_conf.p_chin.com.parser.html.HTMLTag;
import jp.gr.java_conf.p_chin.com.parser.html.ParseException;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

/**
 * HTMLタグの構文解析.<br>
 * formタグを構文解析する<br>
 */
public class HTMLFormAnalyzer {

    /** 解析対象URL */
    private URL analyzedUrl_;

    /** formタグ属性 */
    private FormAttributes formAttrs_;

    /** formタグ属性リスト */
    private FormAttributesList fAttrsList_;

    /** selectタグ名　一時記憶変数 */
    private String selectName_;

    /** selectタグ複数選択属性の有無 */
    private boolean multiple_;

    /** selectタグのgroup化を支援するためのハッシュテーブル */
    private HashMap selectMap_;

    /**
     * constructor.<br>
     * 解析対象となる URL を設定する.<br>
     * 
     * @param url 解析対象URL
     */
    public HTMLFormAnalyzer(URL url) {
        analyzedUrl_ = url;
        // The grouping map is cleared at each form start tag, so groups never span forms.
        selectMap_ = new HashMap();
        // The list is keyed by the page URL's external form, which FormDataManager matches later.
        fAttrsList_ = new FormAttributesList(
            url.toExternalForm());
    }

    /**
     * 解析　開始.
     */
    public void analyze()
        throws IOException, ParseException {
        // The reader below decodes the body with the charset named by resource key doc.encode, not
        // one from the response headers.
        URLConnection connection = analyzedUrl_.openConnection();
        BufferedReader reader = null;
        try {
            // parse calls back into FormTagParser for each tag, filling fAttrsList_ before the
            // reader is closed in finally.
            reader = new BufferedReader(
                new InputStreamReader(
                    connection.getInputStream(),
                    ResourceSupplier.get("doc.encode")));
            (new HTMLDocParser(reader, new FormTagParser(), true)).parse();
        } finally {
            // Close failures are ignored so they do not replace an exception thrown by parsing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * formタグ属性生成.
     */
    private void buildFormAttributes(HTMLTag tag) {
        String tagName = tag.getName();

        if ("form".equals(tagName)) {
            String name = null;
            String action = null;
            String method = null;
            String enctype = null;

            // If an attribute appears twice, the later value wins, since each match simply
            // reassigns.
            int len = tag.attrSize();
            HTMLAttribute attr;
            for (int i = 0; i < len; ++i) {
                attr = tag.getAttribute(i);

                if ("name".equals(attr.getName())) {
                    name = attr.getValue();
                } else if ("action".equals(attr.getName())) {
                    action = attr.getValue();
                } else if ("method".equals(attr.getName())) {
                    method = attr.getValue();
                } else if ("enctype".equals(attr.getName())) {
                    enctype = attr.getValue();
                }
            }

            //対応してないencode属性値はunsupportnedとして例外を投げるが
            //ここでは無視処理としている
            try {
                // If the constructor throws, formAttrs_ is left as it was and no form is added.
                formAttrs_ = new FormAttributes(analyzedUrl_, name, action, method, enctype);
            } catch (UnsupportedEncodingException ex) {
                return;
            }
            // The form is added before its controls, which are appended to this same object as
            // later tags arrive.
            fAttrsList_.add(formAttrs_);
            // Radio groups and single selects are gathered by name within one form only.
            selectMap_.clear();
        } else if ("input".equals(tagName) || "button".equals(tagName)) {
            //InputTypeを実装したクラスを生成し、formタグ属性オブジェクトに登録する
            //なお、formタグの中のタグでなければ無視とする
            //すなわち、formタグ属性が保持されていない場合は無視する
            if (formAttrs_ == null) {
                // formAttrs_ is null before the first form and after each closing form tag.
                return;
            }

            // iType stays null when there is no type attribute; unknownType marks a type outside
            // the seven handled below.
            InputType iType = null;
            boolean unknownType = false;

            String name = null;
            String value = null;
            boolean checked = false;

            int len = tag.attrSize();
            HTMLAttribute attr;
            for (int i = 0; i < len; ++i) {
                attr = tag.getAttribute(i);

                if ("type".equals(attr.getName())) {
                    String type = attr.getValue();
                    //typeタグなしは無視しとく
                    if (type == null || "".equals(type)) {
                        // An empty type value drops the tag at once, unlike a missing type, which
                        // becomes text.
                        return;
                    }
                    // Types match without regard to case, so TYPE=Checkbox gives an InputCheckbox
                    // whose type is checkbox.
                    type = type.toLowerCase();
                    if ("text".equals(type)) {
                        iType = new InputText();
                    } else if ("password".equals(type)) {
                        iType = new InputPassword();
                    } else if ("submit".equals(type)) {
                        iType = new InputSubmit();
                    } else if ("checkbox".equals(type)) {
                        iType = new InputCheckbox();
                    } else if ("radio".equals(type)) {
                        iType = new InputRadio();
                    } else if ("hidden".equals(type)) {
                        iType = new InputHidden();
                    } else if ("image".equals(type)) {
                        iType = new InputImage();
                    } else {
                        unknownType = true;
                    }
                    if (iType != null) {
                        iType.setType(type);
                    }
                } else if ("name".equals(attr.getName())) {
                    name = attr.getValue();
                } else if ("value".equals(attr.getName())) {
                    value = attr.getValue();
                } else if ("checked".equals(attr.getName())) {
                    // checked is a boolean attribute, so its presence alone counts, whatever its
                    // value.
                    checked = true;
                }
            }

            if (iType == null) {
                // A button tag is kept only with a supported type such as submit, while types like
                // reset or file are dropped for both tags.
                if ("button".equals(tagName)) {
                    //type指定のないbuttonタグは無視
                    return;
                } else if (unknownType) {
                    //サポート外のインプットタイプは無視
                    return;
                } else {
                    //type属性がない場合は、TEXTとして扱う
                    iType = new InputText();
                    iType.setType("text");
                }
            }
            iType.setName(name);
            iType.setValue(value);
            // Only selectable types, checkbox and radio here, take the checked state.
            if (iType.isSelectable()) {
                iType.setSelected(checked);
            }
            // Radios go through the grouping in addInputType; other controls are appended
            // directly.
            addInputType(iType);
        } else if ("select".equals(tagName)) {
            //selectタグ処理.
            //なお、formタグの中のタグでなければ無視とする
            //すなわち、formタグ属性が保持されていない場合は無視する
            if (formAttrs_ == null) {
                return;
            }
            // multiple_ is reset for each select, but selectName_ is overwritten only when the new
            // select has a name attribute.
            multiple_ = false;
            int len = tag.attrSize();
            HTMLAttribute attr;
            for (int i = 0; i < len; ++i) {
                attr = tag.getAttribute(i);

                if ("name".equals(attr.getName())) {
                    selectName_ = attr.getValue();
                } else if ("multiple".equals(attr.getName())) {
                    multiple_ = true;
                }
            }
        } else if ("option".equals(tagName)) {
            //なお、formタグの中のタグでなければ無視とする
            //すなわち、formタグ属性が保持されていない場合は無視する
            if (formAttrs_ == null) {
                return;
            }
            // Options take the values from the last select start tag, since no select end tag is
            // handled.
            InputOption iType = new InputOption();
            iType.setName(selectName_);
            iType.setMultiple(multiple_);
            // Single-choice options are grouped by select name in addInputType; multiple-choice
            // options are appended one by one as separate controls.
            iType.setType(multiple_ ? "select-multiple" : "select-one");

            int len = tag.attrSize();
            HTMLAttribute attr;
            for (int i = 0; i < len; ++i) {
                attr = tag.getAttribute(i);
                if ("value".equals(attr.getName())) {
                    iType.setValue(attr.getValue());
                } else if ("selected".equals(attr.getName())) {
                    // InputOption.isSelectable returns true, so a selected attribute always marks
                    // the option.
                    if (iType.isSelectable()) {
                        iType.setSelected(true);
                    }
                }
            }
            addInputType(iType);
        }
    }

    /**
     * formタグ終了.
     */
    private void endFormAttributes(HTMLTag tag) {
        String tagName = tag.getName();
        if ("form".equals(tagName)) {
            // Ends the current form; controls after this point are ignored until the next form
            // tag.
            formAttrs_ = null;
        }
    }

    /**
     * control追加.<br>
     * 単一選択の選択可能タイプ(radio, select-one等)は、
     * 同じnameごとにInputSelectableの子としてまとめる.<br>
     */
    private void addInputType(InputType type) {
        // Checkboxes and multiple-select options report isMultiple true and bypass grouping.
        if (type.isSelectable() && !type.isMultiple()) {
            InputSelectable sele = null;

            // The name may be null; HashMap accepts a null key, so unnamed radios in one form
            // share one group.
            String name = type.getName();
            //マップにすでに追加されているnameかを調べる
            if (selectMap_.containsKey(name)) {
                // Later members join the existing group and are not added to the form a second
                // time.
                sele = (InputSelectable) selectMap_.get(name);
                sele.addChild(type);
                return;
            } else {
                // The first member creates the group, typed after it (radio or select-one), and
                // the group goes into the form's list in place of the control.
                sele = new InputSelectable(name, type.getType());
                selectMap_.put(name, sele);
                sele.addChild(type);
                type = sele;
            }
        }
        // Writes to the form's list directly through the package-visible field.
        formAttrs_.inputs_.add(type);
    }

    /**
     * 解析結果を返す.
     */
    public FormAttributesList forms() {
        // Filled by analyze; before that, it holds an empty list for the URL.
        return fAttrsList_;
    }

    /*
     * HTMLParserDelegatorを実装したクラス. 構文解析時のコールバック
     */
    private class FormTagParser
        extends HTMLParserDelegator {
        /**
         * Start tags arrive in document order, which the shared form and select state depends on.
         */
        public void handleStartTag(HTMLTag tag) {
            buildFormAttributes(tag);
        }

        public void handleEndTag(HTMLTag tag) {
            endFormAttributes(tag);
        }

        public void handleText(String text) {
            //挿入系は無視
        }

        public void handleComment(String text) {
            //挿入系は無視
        }

        public void handleDeclare(String text) {
            //挿入系は無視
        }

        public void handleBlockContents(String text) {
        }

        public void handleError(String errorTag) {
            // 構文解析中のエラーは無視
        }
    }
}
