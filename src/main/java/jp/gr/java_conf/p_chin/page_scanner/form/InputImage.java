/*
 * Models an image submit button that also sends the point the user pressed, held as x and y. Its
 * value falls back to an empty string so the point is sent even without a value attribute.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

/**
 * inputタグtype属性 image.<br>
 * 押された座標(x, y)を送信するサブミット.
 */
public class InputImage extends InputSubmit {
    /** serialVersionUID */
    static final long serialVersionUID = 2207562392118317370L;

    /** 送信するx座標 */
    private int x_;
    /** 送信するy座標 */
    private int y_;

    protected Object clone() {
        // The inherited members are set by memberSet, and the coordinates are copied here so the
        // clone keeps the pressed point.
        InputImage obj = (InputImage) memberSet(new InputImage());
        obj.x_ = x_;
        obj.y_ = y_;
        return obj;
    }

    public int getX() {
        return x_;
    }

    public void setX(int x) {
        x_ = x;
    }

    public int getY() {
        return y_;
    }

    public void setY(int y) {
        y_ = y;
    }

    /**
     * value属性からデータを抽出して返す.<br>
     * value属性が省略された場合も座標を送信するため空文字を返す.
     * @return URLエンコード未済value属性データ
     */
    public String getValue() {
        String value = super.getValue();
        // A missing value becomes the empty string instead of null.
        return (value == null) ? "" : value;
    }
}
