/*
 * Holds one search keyword with its case, width and regex options, and derives two match forms
 * from it, each built on first request and cached: a compiled Pattern from getPattern and a
 * normalized plain string from getCompWord. Each setter that affects a cached form clears that
 * cache so the next getter rebuilds it. setDistinctByte clears only compWord_, since the Pattern
 * does not use the width option, and setComment clears nothing. As a leaf it reports no children,
 * and equality goes by the keyword text alone.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import jp.gr.java_conf.p_chin.com.util.StringConverter;
import jp.gr.java_conf.p_chin.page_scanner.util.StrUtils;

/**
 * 検索キーワードを表すクラス。
 */
public class SearchWord extends AbstractSearchWord implements Cloneable
{
	/**
	 * 検索キーワード
	 */
	private String word_;
	
	/**
	 * 大文字と小文字を区別する場合true
	 */
	private boolean distinctCase_;
	
	/**
	 * 全角と半角を区別する場合true
	 */
	private boolean distinctByte_;
	
	/**
	 * 正規表現の使用の有無
	 */
	private boolean useRegExp_;
	
	/**
	 * キーワードの補足説明
	 */
	private String comment_;
	
	/**
	 * パターンオブジェクトを保持していれば使う
	 */
	private Pattern pattern_;
	
	/**
	 * 大文字にして、全角にしたwordを保持する。
	 */
	private String compWord_;
	
	/**
	 * キーワードを設定する
	 * 
	 * @param word キーワード
	 */
	public void setWord(String word)
	{
		word_ = word;
		pattern_ = null; // 次回取得時に再計算させる
		compWord_ = null;
	}
	
	/**
	 * キーワードを取得する
	 * 
	 * @return キーワード
	 */
	public String getWord()
	{
		return word_;
	}
	
	/**
	 * 大文字小文字の区別をする・しないを設定する
	 * 
	 * @param distinctCase 区別する場合true
	 */
	public void setDistinctCase(boolean distinctCase)
	{
		distinctCase_ = distinctCase;
		pattern_ = null; // 次回取得時に再計算させる
		compWord_ = null;
	}
	
	/**
	 * 大文字小文字の区別の有無を取得する
	 * 
	 * @return 区別する場合true
	 */
	public boolean getDistinctCase()
	{
		return distinctCase_;
	}
	
	/**
	 * 半角全角の区別をする・しないを設定する
	 * 
	 * @param distinctByte 区別する場合true
	 */
	public void setDistinctByte(boolean distinctByte)
	{
		distinctByte_ = distinctByte;
		compWord_ = null; // 次回取得時に再計算させる
	}
	
	/**
	 * 補足説明を設定する
	 * 
	 * @param comment 補足説明
	 */
	public void setComment(String comment)
	{
		comment_ = comment;
	}
	
	/**
	 * 半角全角の区別の有無を取得する
	 * 
	 * @return 区別する場合true
	 */
	public boolean getDistinctByte()
	{
		return distinctByte_;
	}
	
	/**
	 * 正規表現を使用するか否かを設定する
	 * 
	 * @param useRegExp 正規表現を使用する場合true
	 */
	public void setUseRegExp(boolean useRegExp)
	{
		useRegExp_ = useRegExp;
		pattern_ = null;
	}
	
	/**
	 * 正規表現を使用するか否かを取得する
	 * 
	 * @return 正規表現を使用する場合true
	 */
	public boolean getUseRegExp()
	{
		return useRegExp_;
	}
	
	/**
	 * 補足説明を取得する
	 * 
	 * @return 補足説明
	 */
	public String getComment()
	{
		return comment_;
	}
	
	/**
	 * パターンを返す
	 * 
	 * @return パターン
	 */
	public Pattern getPattern()
	{
		// The Pattern is compiled once and reused until a setter nulls it. word_ is compiled as a
		// regex whatever useRegExp_ says, so an invalid expression throws PatternSyntaxException
		// here. Without case distinction, UNICODE_CASE is added so that letters outside ASCII also
		// match regardless of case.
		if (pattern_ == null) {
			// 大文字小文字を区別しない場合
			if (!distinctCase_) {
				pattern_ = Pattern.compile(word_,
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			} else {
				pattern_ = Pattern.compile(word_);
			}
		}
		return pattern_;
	}
	
	/**
	 * 正規表現を利用しない検索に使う文字列を取得する。
	 * 半角・全角や大文字・小文字を考慮し、また特殊文字の削除を行う。
	 * 
	 * @return 検索用の文字列
	 */
	public String getCompWord()
	{
		// The steps run in a fixed order: special characters are cut first, then the text is
		// changed to upper case, then half-width characters are changed to full-width. With both
		// flags false the keyword passes through all three steps, and the result is reused until
		// setWord, setDistinctCase or setDistinctByte clears it.
		if (compWord_ == null) {
			// 特殊文字キャンセル
			compWord_ = StrUtils.cutSpecialChar(word_);
			
			// 大文字・小文字を区別しない場合
			if (!distinctCase_) {
				compWord_ = StringConverter.toUpperCase(compWord_);
			}
			
			// 半角・全角を区別しない場合、半角文字を全角に変換
			if (!distinctByte_) {
				compWord_ = StringConverter.toDoubleByte(compWord_);
			}
		}
		return compWord_;
	}
	
	/**
	 * 常にempty iteratorを返す。
	 */
	public Iterator searchWords()
	{
		// A single keyword has no children, so each call returns a new empty iterator.
		return new ArrayList().iterator();
	}
	
	/**
	 * クローンを生成する。
	 * 値と、参照値が関係する設定を引き継ぐ。
	 * 
	 * @return クローン
	 */
	public Object clone()
	{
		// Only the settings are copied. pattern_ and compWord_ stay null in the copy and are
		// rebuilt on first use.
		SearchWord copy = new SearchWord();
		
		copy.word_ = new String(word_);
		copy.distinctCase_ = distinctCase_;
		copy.distinctByte_ = distinctByte_;
		copy.useRegExp_ = useRegExp_;
		if (comment_ != null) {
			copy.comment_ = new String(comment_);
		}
		
		return copy;
	}
	
	/**
	 * キーワードを取得する
	 * 
	 * @return キーワード
	 */
	public String toString()
	{
		return word_;
	}
	
	/**
	 * キーワードが同じ場合trueを返す
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof SearchWord) {
			// Only the keyword text is compared, so two words that differ only in case or regex
			// flags are equal. List.contains and List.remove in SearchWordGroup use this
			// comparison.
			return word_.equals(((SearchWord)obj).word_);
		}
		return false;
	}
}
