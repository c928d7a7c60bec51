package jp.gr.java_conf.p_chin.page_scanner.category;

/**
 * 無視するURL情報一つ一つを表すクラス。
 */
public class IgnoredURL implements Cloneable {
	
	/**
	 * A URL string, compared by sameFile unless regex_ is set.
	 */
	private String input_;
	private boolean regex_;

	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		IgnoredURL iu = new IgnoredURL();
		// input_ must be set before cloning.
		iu.input_ = new String(input_);
		iu.regex_ = regex_;
		return iu;
	}

	/**
	 * inputを設定する。
	 * 
	 * @param	inputを
	 */
	public void setInput(String input) {
		this.input_ = input;
	}
	
	/**
	 * inputを返す。
	 * 
	 * @return input
	 */
	public String getInput() {
		return input_;
	}
	
	/**
	 * regexを設定する。
	 * 
	 * @param	regexを
	 */
	public void setRegex(boolean regex) {
		this.regex_ = regex;
	}
	
	/**
	 * regexを返す。
	 * 
	 * @return regex
	 */
	public boolean isRegex() {
		return regex_;
	}

	/**
	 * 入力値を返します。
	 */
	public String toString() {
		return input_;
	}
}
