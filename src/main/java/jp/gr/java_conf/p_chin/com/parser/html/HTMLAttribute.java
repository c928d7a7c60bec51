/*
 * Holds one HTML attribute, keeping its name in lower case and its value with one pair of
 * surrounding double quotes removed.
 */
package jp.gr.java_conf.p_chin.com.parser.html;

public class HTMLAttribute {

    private String name_, value_;

    public HTMLAttribute(String name) {
        this(name, null);
    }

    public HTMLAttribute(String name, String value) {
        this.setName(name);
        this.setValue(value);
    }

    public String getName() {
        return name_;
    }

    public void setName(String name) {
        // A null name is ignored, leaving the earlier name, which is null right after
        // construction.
        if (name != null) name_ = name.toLowerCase();
    }

    public String getValue() {
        return value_;
    }

    public void setValue(String value) {
        value_ = null;
        if (value != null) {
            int index1 = 0;
            int index2 = 0;
            if (value.length() >= 2) {
                index2 = value.length();
                if (value.charAt(0) == '"') index1++;
                if (value.charAt(index2 - 1) == '"') index2--;
                // 両端のダブルクォーテーション削除
                if (index1 == 1 && index2 == value.length() - 1) value_ = value.substring(index1, index2);
            }
        }
        if (value_ == null) value_ = value;
    }


}
