/*
 * Holds a piece of text taken from a page together with a kind code, one of the four KIND
 * constants. Instances can be cloned, compared by text and kind, and shortened for display with
 * cutting.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.io.Serializable;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;

/**
 * 抜き出しクラス。
 */
public class Extract implements Cloneable, Serializable {
	
	static final long serialVersionUID = -1425913503102347630L;
	private static String SNIP;
	static {
		// SNIP is read once, when the class is loaded, from the resource key "text.snip"; cutting
		// appends it to mark shortened text.
		SNIP = ResourceSupplier.get("text.snip");
	}
	
	/**
	 * 通常の文字列。
	 */
	public static final int KIND_NORMAL = 0;
	/**
	 * この文字列はHTMLのaltテキスト。
	 */
	public static final int KIND_HTML_ALT = 1;
	/**
	 * この文字列はHTMLのcontent属性。
	 */
	public static final int KIND_HTML_CONTENT = 2;
	/**
	 * 検索語とURLが連結された文字列。
	 */
	public static final int KIND_WORD_URL_WELDED = 3;
	
	private String extract_;
	private int kind_;
	
	/**
	 * コンストラクタ。
	 */
	public Extract(String extract) {
		kind_ = KIND_NORMAL;
		extract_ = extract;
	}

	/**
	 * コンストラクタ。
	 */
	public Extract(int kind, String extract) {
		kind_ = kind;
		extract_ = extract;
	}
	
	/**
	 * 文字列を返す。
	 * 
	 * @return 文字列。
	 */
	public String getExtract() {
		return extract_;
	}
	
	/**
	 * 抜き出しの種類を返します。
	 * 
	 * @return 種類。
	 */
	public int getKind() {
		return kind_;
	}
	
	/**
	 * 抜き出し文字列を切ります。
	 */
	public void cutting() {
		// Keeps the first 100 characters and appends SNIP, so a 150-character extract becomes its
		// first 100 characters followed by the marker. Text of 100 characters or fewer is left as
		// it is.
		if(extract_.length() > 100) {
			extract_ = extract_.substring(0, 100) + SNIP;
		}
	}
	
	/** 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The copy keeps the same kind and gets a new String, so the copy and the original can be
		// cut independently.
		return new Extract(kind_, new String(extract_));
	}
	
	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Any non-Extract argument returns false through the failed cast, and so does null.
		Extract other;
		try {
			other = (Extract)obj;
		} catch (ClassCastException e) {
			return false;
		}
		if(other == null) {
			return false;
		}
		if(!extract_.equals(other.extract_)) {
			return false;
		}
		if(kind_ != other.kind_) {
			return false;
		}
		return true;
	}
	
	public String toString() {
		return extract_;
	}
}
