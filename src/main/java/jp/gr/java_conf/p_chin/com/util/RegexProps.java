/*
 * Holds a pattern string with a checked flag from StringWithCheck, plus reverse and case flags,
 * and tests text against it. equalsWithRegex compiles the pattern lazily into pattern_ and reuses
 * it. setString and setIgnoreCase clear that cache so the next test recompiles.
 */
package jp.gr.java_conf.p_chin.com.util;

import java.util.regex.Pattern;

/**
 * 正規表現の条件を文字列ごとに保持しておくクラスです。
 */
public class RegexProps extends StringWithCheck implements Cloneable
{
	/**
	 * 条件に一致しないものをチェックします。
	 */
	private boolean reverse_;

	/**
	 * 大文字・小文字を同一視して条件をチェックします。
	 */
	private boolean ignoreCase_;

	/**
	 * Compiled form of getString(), kept apart from the parent's cache and null until first
	 * needed.
	 */
	private Pattern pattern_;

	public RegexProps()
	{
		super();
	}

	/**
	 * 文字列プロパティをコピーしてインスタンスを生成します。
	 * @param srcProps
	 */
	public RegexProps(StringWithCheck srcProps, boolean isReverse, boolean isIgnoreCase)
	{
		super(srcProps.getString(), srcProps.isChecked());
		setReverse(isReverse);
		setIgnoreCase(isIgnoreCase);
	}

	public Object clone()
	{
		RegexProps result = new RegexProps();
		result.setString(new String(getString()));
		result.setChecked(isChecked());
		result.setReverse(reverse_);
		result.setIgnoreCase(ignoreCase_);

		return result;
	}

	public void setString(String str)
	{
		super.setString(str);
		pattern_ = null;
	}

	public void setReverse(boolean flag)
	{
		reverse_ = flag;
	}

	public boolean isReverse()
	{
		return reverse_;
	}

	/**
	 * 大文字小文字を区別しない場合にtrueを渡します。
	 * @param flag
	 */
	public void setIgnoreCase(boolean flag)
	{
		ignoreCase_ = flag;
		pattern_ = null;
	}

	public boolean isIgnoreCase()
	{
		return ignoreCase_;
	}

	public boolean equals(Object obj)
	{
		if (super.equals(obj) == false)
		{
			return false;
		}

		// obj must be a RegexProps; super.equals has already cast it and compared the string and
		// checked flag.
		RegexProps from = (RegexProps)obj;

		return (reverse_ == from.isReverse())
			&& (ignoreCase_ == from.isIgnoreCase());
	}

	public boolean equalsWithRegex(Object obj)
	{
		if (isChecked() == false)
		{
			return false;
		}

		// 大文字小文字を区別しない場合はフラグ付きでコンパイルする。
		if (pattern_ == null)
		{
			if (ignoreCase_)
			{
				pattern_ = Pattern.compile(
					getString(),
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
				);
			}
			else
			{
				pattern_ = Pattern.compile(getString());
			}
		}
		// find() matches anywhere in the text, so pattern "ab" with ignoreCase accepts "xABy", and
		// with reverse set the result becomes false; an unchecked entry returns false before
		// reverse is applied.
		boolean result = pattern_.matcher(String.valueOf(obj)).find();

		if (isReverse())
		{
			result = !result;
		}

		return result;
	}

}
