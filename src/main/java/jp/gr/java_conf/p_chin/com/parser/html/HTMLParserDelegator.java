package jp.gr.java_conf.p_chin.com.parser.html;

/**
 * <i>Class HTMLParserDelegator</i><br>
 * <p>
 *	HTMLDocParser が解析した要素を受け取るコールバックの抽象クラスです。
 * </p>
 */
public abstract class HTMLParserDelegator {

	/**
	 * Subclasses implement every callback. The parser calls exactly one callback per token, in
	 * document order, from inside parse().
	 */
	public HTMLParserDelegator() {
	}

	/**
	 * 開始タグ（空要素タグを含む）を受け取ります。
	 * @param tag 属性を記述順に持つタグ
	 */
	public abstract void handleStartTag(HTMLTag tag);

	/**
	 * 終了タグを受け取ります。
	 * @param tag タグ
	 */
	public abstract void handleEndTag(HTMLTag tag);

	/**
	 * テキストを書かれたままで受け取ります。
	 * @param text テキスト
	 */
	public abstract void handleText(String text);

	/**
	 * コメントを &lt;!-- と --&gt; を除いて受け取ります。
	 * @param comment コメント
	 */
	public abstract void handleComment(String comment);

	/**
	 * 宣言を &lt;! と &gt; の間の文字列で受け取ります。
	 * @param declare 宣言
	 */
	public abstract void handleDeclare(String declare);

	/**
	 * script、style の内容を書かれたままで受け取ります。
	 * @param blockContents 内容
	 */
	public abstract void handleBlockContents(String blockContents);

	/**
	 * 解析できなかった記述を受け取ります。解析はその後も続きます。
	 * @param errorMsg 位置と解析できなかった記述
	 */
	public abstract void handleError(String errorMsg);
}
