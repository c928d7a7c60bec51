package jp.gr.java_conf.p_chin.com.util;

/**
 * 文字列を HTML に埋め込むための変換ユーティリティです.
 */
public class StringConverterForHTML
{
	/**
	 * 文字列中の文字を文字参照に変換します.
	 * 
	 * @param str 変換対象文字列
	 * @return 変換後文字列
	 */
	public static String convert(String str)
	{
		// All conversion is done by CharReferenceTable. This class adds no rule of its own.
		return CharReferenceTable.convCharRef(str);
	}
}
