package jp.gr.java_conf.p_chin.page_scanner.category;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.p_chin.page_scanner.parser.Link;

/**
 * 抜き出されるページをレベルに識別させるための抽象クラス。
 */
public abstract class PriorPage implements Cloneable {
	
	protected int level_;
	protected String input_;
	protected boolean regex_;

	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		PriorPage pp = createPriorPage();
		pp.level_ = level_;
		pp.input_ = new String(input_);
		pp.regex_ = regex_;
		return pp;
	}
	
	/**
	 * PriorPage型の新しいクラスインスタンスを返します。
	 * @return PriorPage
	 */
	abstract protected PriorPage createPriorPage();

	/**
	 * levelを設定する。
	 * 
	 * @param	levelを
	 */
	public void setLevel(int level) {
		this.level_ = level;
	}
	
	/**
	 * levelを返す。
	 * 
	 * @return level
	 */
	public int getLevel() {
		return level_;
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
	 * 正規表現チェックのオンオフの切り替えを行います。
	 * 
	 * @param bool 正規表現使用の場合、true。
	 */
	public void setRegex(boolean bool) {
		regex_ = bool;
	}
	
	/**
	 * 正規表現が設定されているか返します。
	 * 
	 * @return 正規表現使用の場合、true。
	 */
	public boolean isRegex() {
		return regex_;
	}

	/**
	 * Link型がこのclassにマッチするかどうかを調べます。
	 * 
	 * @param level	レベル。
	 * @param link	リンク。
	 * @return マッチする場合、true。
	 */
	public boolean isAcceptable(int level, Link link) {
		// Level 0 matches at any depth; otherwise the link must be exactly one level below, for
		// example level_ 2 only accepts level 3.
		if(level_ != 0) {
			if(level_ + 1 != level) {
				// レベルが違う場合。
				return false;
			}
		}
		
		String toCompare = getComparedLinkAttribute(link);
		// A missing or empty attribute never matches, even against a regex that would accept an
		// empty string.
		if(toCompare == null || (new String("")).equals(toCompare)) {
			// 属性との比較対象が無い場合。
			return false;
		}
		if(!regex_) {
			// 正規表現を使用しない場合の比較。
			if(!input_.equals(toCompare)) {
				return false;
			}
		} else {
			// 正規表現を使用する場合の比較。
			Pattern p = Pattern.compile(input_);
			Matcher m = p.matcher(toCompare);
			if(!m.matches()) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Linkクラスから比較対象属性を取得します。
	 * 
	 * @param link	リンク。
	 * @return 比較対象属性。
	 */
	abstract protected String getComparedLinkAttribute(Link link);
	
	/**
	 * データの正当性を確認します。
	 */
	public void checkValue() throws Exception {
		// Input made only of whitespace is rejected.
		if(input_ == null || "".equals(input_.trim())) {
			throw new IllegalArgumentException();
		}
		if(regex_) {
			// 正規表現チェック。
			Pattern.compile(input_);
		}
	}
	
	/** 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return input_;
	}
}
