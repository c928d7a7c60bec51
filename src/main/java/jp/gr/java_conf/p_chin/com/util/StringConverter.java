/*
 * Converts strings character by character between half-width and full-width forms using the pair
 * table strTable_, and between small and large kana using strTable2_. Each conversion is a linear
 * search of a table: the first matching row wins, and a character missing from the table is copied
 * unchanged. toLowerCase and toUpperCase first apply Java's own case mapping and then the kana
 * table. All public methods return null for null input.
 */
package jp.gr.java_conf.p_chin.com.util;

/**
 * 全角・半角、大文字・小文字を変換するユーティリティです。
 */
public class StringConverter
{
	private static String[][] strTable_ =
	{
	    {"\u30a2","\u30a2"},{"\u30a1","\u30a1"},{"\u30a4","\u30a4"},{"\u30a3","\u30a3"},{"\u30a6","\u30a6"},
	    {"\u30a5","\u30a5"},{"\u30f4","\u30f4"},{"\u30a8","\u30a8"},{"\u30a7","\u30a7"},{"\u30aa","\u30aa"},
	    {"\u30a9","\u30a9"},{"\u30ab","\u30ab"},{"\u30ac","\u30ac"},{"\u30ad","\u30ad"},{"\u30ae","\u30ae"},
	    {"\u30af","\u30af"},{"\u30b0","\u30b0"},{"\u30b1","\u30b1"},{"\u30b2","\u30b2"},{"\u30b3","\u30b3"},
	    {"\u30b4","\u30b4"},{"\u30b5","\u30b5"},{"\u30b6","\u30b6"},{"\u30b7","\u30b7"},{"\u30b8","\u30b8"},
	    {"\u30b9","\u30b9"},{"\u30ba","\u30ba"},{"\u30bb","\u30bb"},{"\u30bc","\u30bc"},{"\u30bd","\u30bd"},
	    {"\u30be","\u30be"},{"\u30bf","\u30bf"},{"\u30c0","\u30c0"},{"\u30c1","\u30c1"},{"\u30c2","\u30c2"},
	    {"\u30c4","\u30c4"},{"\u30c3","\u30c3"},{"\u30c5","\u30c5"},{"\u30c6","\u30c6"},{"\u30c7","\u30c7"},
	    {"\u30c8","\u30c8"},{"\u30c9","\u30c9"},{"\u30ca","\u30ca"},{"\u30cb","\u30cb"},{"\u30cc","\u30cc"},
	    {"\u30cd","\u30cd"},{"\u30ce","\u30ce"},{"\u30cf","\u30cf"},{"\u30d0","\u30d0"},{"\u30d1","\u30d1"},
	    {"\u30d2","\u30d2"},{"\u30d3","\u30d3"},{"\u30d4","\u30d4"},{"\u30d5","\u30d5"},{"\u30d6","\u30d6"},
	    {"\u30d7","\u30d7"},{"\u30d8","\u30d8"},{"\u30d9","\u30d9"},{"\u30da","\u30da"},{"\u30db","\u30db"},
	    {"\u30dc","\u30dc"},{"\u30dd","\u30dd"},{"\u30de","\u30de"},{"\u30df","\u30df"},{"\u30e0","\u30e0"},
	    {"\u30e1","\u30e1"},{"\u30e2","\u30e2"},{"\u30e4","\u30e4"},{"\u30e3","\u30e3"},{"\u30e6","\u30e6"},
	    {"\u30e5","\u30e5"},{"\u30e8","\u30e8"},{"\u30e7","\u30e7"},{"\u30e9","\u30e9"},{"\u30ea","\u30ea"},
	    {"\u30eb","\u30eb"},{"\u30ec","\u30ec"},{"\u30ed","\u30ed"},{"\u30ef","\u30ef"},{"\u30f3","\u30f3"},
	    {"\u30fc","\u30fc"},{"\u30f2","\u30f2"},
	    // 半角数字
	    {"1","１"}, {"2","２"}, {"3","３"}, {"4","４"}, {"5","５"},
	    {"6","６"}, {"7","７"}, {"8","８"}, {"9","９"}, {"0","０"},
	    // 半角英字
	    {"a","ａ"}, {"b","ｂ"}, {"c","ｃ"}, {"d","ｄ"}, {"e","ｅ"},
	    {"f","ｆ"}, {"g","ｇ"}, {"h","ｈ"}, {"i","ｉ"}, {"j","ｊ"},
	    {"k","ｋ"}, {"l","ｌ"}, {"m","ｍ"}, {"n","ｎ"}, {"o","ｏ"},
	    {"p","ｐ"}, {"q","ｑ"}, {"r","ｒ"}, {"s","ｓ"}, {"t","ｔ"},
	    {"u","ｕ"}, {"v","ｖ"}, {"w","ｗ"}, {"x","ｘ"}, {"y","ｙ"},
	    {"z","ｚ"},
	    {"A","Ａ"}, {"B","Ｂ"}, {"C","Ｃ"}, {"D","Ｄ"}, {"E","Ｅ"},
	    {"F","Ｆ"}, {"G","Ｇ"}, {"H","Ｈ"}, {"I","Ｉ"}, {"J","Ｊ"},
	    {"K","Ｋ"}, {"L","Ｌ"}, {"M","Ｍ"}, {"N","Ｎ"}, {"O","Ｏ"},
	    {"P","Ｐ"}, {"Q","Ｑ"}, {"R","Ｒ"}, {"S","Ｓ"}, {"T","Ｔ"},
	    {"U","Ｕ"}, {"V","Ｖ"}, {"W","Ｗ"}, {"X","Ｘ"}, {"Y","Ｙ"},
	    {"Z","Ｚ"},
	    // 半角記号
	    {" ","\u3000"}, {"\"","\u201d"}, {"$","＄"}, {"%","％"}, {"&","＆"},
	    {"'","\u2019"}, {"(","（"}, {")","）"}, {"=","＝"}, {"|","｜"},
	    {"-","－"}, {"^","＾"}, {"\\","\uffe5"}, {"@","＠"},
	    {"[","［"}, {";","；"}, {":","："}, {"]","］"}, {",","，"},
	    {".","．"}, {"/","／"}, {"`","\uff40"}, {"{","｛"}, {"+","＋"},
	    {"*","＊"}, {"}","｝"}, {"<","＜"}, {">","＞"}, {"?","？"},
	    {"_","＿"}, {"\u3001","\u3001"}, {"\u30fb","\u30fb"}, {"!","！"}, {"#","＃"},
	    {"\u309b","\u309b"}, {"\u309c","\u309c"},
	};

	/**
	 * Each row is {small, large}. toLowerCase maps column 1 to column 0 and toUpperCase does the
	 * reverse, so a repeated row has no effect on the result.
	 */
	private static String[][] strTable2_ =
	{
		{"ァ","ア"}, {"ァ","ア"}, {"ィ","イ"}, {"ィ","イ"},
		{"ゥ","ウ"}, {"ゥ","ウ"}, {"ェ","エ"}, {"ェ","エ"},
		{"ォ","オ"}, {"ォ","オ"}, {"ッ","ツ"}, {"ッ","ツ"},
		{"ャ","ヤ"}, {"ャ","ヤ"}, {"ュ","ユ"}, {"ュ","ユ"},
		{"ョ","ヨ"}, {"ョ","ヨ"},
		{"ぁ","あ"}, {"ぃ","い"}, {"ぅ","う"}, {"ぇ","え"},
		{"ぉ","お"}, {"っ","つ"}, {"ゃ","や"}, {"ゅ","ゆ"},
		{"ょ","よ"},
	};

	/**
	 * 変換表にある半角の英数字・記号を全角にする。
	 * 濁点・半濁点が続く場合は、2文字まとめて変換を試みる。
	 * @param moji 変換したい文字列
	 * @return 半角を全角にした文字列
	 */
	public static String toDoubleByte(String moji)
	{
		if (moji == null)
		{
			return null;
		}

		int mojiLength = moji.length();
		StringBuffer result = new StringBuffer(mojiLength * 2);

		for (int i = 0; i < mojiLength; i++)
		{
			String mojiN = moji.substring(i, i + 1);
			// The last character has no follower, so this check keeps substring(i + 1, i + 2) in
			// range.
			if (i != (mojiLength - 1))
			{
				String mojiM = moji.substring(i + 1, i + 2);
				// When the next character is U+309B or U+309C, the two characters are first looked
				// up as a pair. strTable_ has no two-character key, so getAnotherByte throws and
				// the catch converts mojiN alone. i is not advanced, so the mark is converted on
				// the next pass.
				if (mojiM.equals("\u309b") //309B
				|| mojiM.equals("\u309c") //309C
				)
				{
					try
					{
						String replaceStr = getAnotherByte(
							new StringBuffer().append(mojiN).append(mojiM).toString(),
							true
						);
						result.append(replaceStr);
						// Skips the mark already consumed by a successful pair lookup.
						i++;
					}
					catch (IllegalArgumentException iae)
					{
						result.append(getAnotherByte(mojiN, true));
					}
				}
				else
				{
					result.append(getAnotherByte(mojiN, true));
				}
			}
			else
			{
				result.append(getAnotherByte(mojiN, true));
			}
		}

		return result.toString();
	}

	/**
	 * 文字列をすべて半角に変換します。
	 * @param moji 変換文字列
	 * @return 半角文字列
	 */
	public static String toSingleByte(String moji)
	{
		if (moji == null)
		{
			return null;
		}

		int mojiLength = moji.length();
		StringBuffer result = new StringBuffer(mojiLength);

		for (int i = 0; i < mojiLength; i++)
		{
			String mojiN = moji.substring(i, i + 1);
			// Example: "ａ１" gives "a1", since each character is found in column 1 of strTable_.
			result.append(getAnotherByte(mojiN, false));
		}

		return result.toString();
	}

	private static String getAnotherByte(String moji, boolean isDoubleByte)
	{
		if (isDoubleByte)
		{
			for (int i = 0; i < strTable_.length; i++)
			{
				if (moji.equals(strTable_[i][0]))
				{
					return strTable_[i][1];
				}
			}
			if (moji.length() == 2)
			{
				throw new IllegalArgumentException(
					new StringBuffer()
						.append("変換できません：")
						.append(moji)
						.toString()
				);
			}
		}
		else
		{
			for (int i = 0; i < strTable_.length; i++)
			{
				if (moji.equals(strTable_[i][1]))
				{
					return strTable_[i][0];
				}
			}
		}

		// A one-character input with no matching row comes back unchanged.
		return moji;
	}

	public static String toLowerCase(String moji)
	{
		if (moji == null)
		{
			return null;
		}

		// String.toLowerCase runs first, so "Ａア" becomes "ａア", and then the kana table turns ア
		// into ァ, giving "ａァ".
		String smallMoji = moji.toLowerCase();
		int mojiLength = smallMoji.length();
		StringBuffer result = new StringBuffer(mojiLength);

		for (int i = 0; i < mojiLength; i++)
		{
			String mojiN = smallMoji.substring(i, i + 1);
			result.append(getAnotherCase(mojiN, true));
		}

		return result.toString();
	}

	public static String toUpperCase(String moji)
	{
		if (moji == null)
		{
			return null;
		}

		// Likewise "ぁb" becomes "ぁB" by String.toUpperCase and then "あB" by the kana table.
		String largeMoji = moji.toUpperCase();
		int mojiLength = largeMoji.length();
		StringBuffer result = new StringBuffer(mojiLength);

		for (int i = 0; i < mojiLength; i++)
		{
			String mojiN = largeMoji.substring(i, i + 1);
			result.append(getAnotherCase(mojiN, false));
		}

		return result.toString();
	}

	private static String getAnotherCase(String moji, boolean isLowerCase)
	{
		if (isLowerCase)
		{
			for (int i = 0; i < strTable2_.length; i++)
			{
				if (moji.equals(strTable2_[i][1]))
				{
					return strTable2_[i][0];
				}
			}
		}
		else
		{
			for (int i = 0; i < strTable2_.length; i++)
			{
				if (moji.equals(strTable2_[i][0]))
				{
					return strTable2_[i][1];
				}
			}
		}

		return moji;
	}
}
