package jp.gr.java_conf.p_chin.com.parser.html;

/**
 * <i>Class Token</i><br>
 * <p>
 *	HTMLDocParser が文書を区切った字句を表すクラスです。
 * </p>
 */
public class Token {

	/**
	 * 字句の種類（HTMLDocParser の定数）
	 */
	public int kind;

	/**
	 * 字句の開始行と開始桁（1から数える）
	 */
	public int beginLine, beginColumn;

	/**
	 * 字句の文字列（書かれたままのもの）
	 */
	public String image;

	/**
	 * 次の字句
	 */
	public Token next;

	public String toString() {
		// This returns the raw text, so a token prints exactly as it was written in the document.
		return image;
	}
}
