package jp.gr.java_conf.p_chin.com.util;

public class WildCard
{
	private String wildCard_;

	public WildCard(String wildCard)
	{
		wildCard_ = wildCard;
	}

	public boolean equals(Object obj)
	{
		String text = obj.toString();

		boolean isBackSlash = false;
		int wLength = wildCard_.length();
		int tLength = text.length();

		// i walks the pattern and j walks the text; branches that step back with j-- keep the text
		// in place while the pattern advances.
		for (int i = 0, j = 0; i < wLength || j < tLength; i++, j++)
		{
			if (i >= wLength)
			{
				// The pattern ran out while text remains, for example "ab" against "abc".
				return false;
			}
			else if (j >= tLength)
			{
				// 対象文字列が終わった
				if (wildCard_.charAt(i) == '*')
				{
					// A '*' that is left over matches the empty rest when the rest of the pattern
					// does too, for example "ab*" and "ab**" against "ab" but not "ab*c".
					return new WildCard(wildCard_.substring(i + 1)).equals("");
				}

				if (wildCard_.charAt(i) == '?')
				{
					return false;
				}

				return false;
			}

			char wPos = wildCard_.charAt(i);
			char tPos = text.charAt(j);

			// バックスラッシュのチェック.
			if (wPos == '\\')
			{
				if (i + 1 < wLength)
				{
					char wNext = wildCard_.charAt(i + 1);
					if (wNext == '*' || wNext == '?')
					{
						isBackSlash = true;
						// Escape is recorded, and the following '*' or '?' is compared as a plain
						// character without using up any text.
						j--;
						continue;
					}
				}
				// Any other backslash is a plain character.
				if (tPos != wPos)
				{
					return false;
				}
			}
			// 1文字一致.
			else if (wPos == '?' && !isBackSlash)
			{
			}
			else if (wPos == '*' && !isBackSlash)
			{
				if (i + 1 >= wLength)
				{
					// 最後の * なら一致と判定.
					return true;
				}

				// The rest of the pattern is tried against every rest of the text, so "*b" matches
				// "abab" at its last 'b'.
				WildCard rest = new WildCard(wildCard_.substring(i + 1));
				for (; j <= tLength; j++)
				{
					if (rest.equals(text.substring(j)))
					{
						return true;
					}
				}
				return false;
			}
			// 同じ文字.
			else if (wPos == tPos)
			{
				isBackSlash = false;
			}
			// 一致しない.
			else
			{
				return false;
			}
		}

		return true;
	}

	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			return;
		}

		WildCard wildCard = new WildCard(args[0]);
		System.out.println(wildCard.equals(args[1]));
	}
}
