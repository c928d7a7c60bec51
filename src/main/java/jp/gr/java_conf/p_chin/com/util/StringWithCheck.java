/*
 * Stores a string with a checked flag and can test other values against that string as a regular
 * expression. The compiled Pattern is cached until setString replaces the string.
 */
package jp.gr.java_conf.p_chin.com.util;

import java.util.regex.Pattern;

/**
 * チェック状態付きの文字列を保持します。
 */
public class StringWithCheck implements Cloneable
{
	private String string_;
	private boolean checked_;
	private Pattern pattern_;

	public StringWithCheck()
	{
		super();
	}

	public StringWithCheck(String str, boolean checked)
	{
		setString(str);
		setChecked(checked);
	}

	public Object clone()
	{
		StringWithCheck result = new StringWithCheck();
		result.setString(new String(string_));
		result.setChecked(checked_);

		return result;
	}

	public void setChecked(boolean flag)
	{
		checked_ = flag;
	}

	public boolean isChecked()
	{
		return checked_;
	}

	public void setString(String str)
	{
		string_ = str;
		pattern_ = null;
	}

	public String getString()
	{
		return string_;
	}

	public boolean equals(Object obj)
	{
		// obj must be a StringWithCheck and string_ must be non-null, or this throws.
		StringWithCheck from = (StringWithCheck)obj;

		return (checked_ == from.isChecked())
			&& (string_.equals(from.getString()));
	}

	public boolean equalsWithRegex(Object obj)
	{
		// An unchecked entry never matches any value.
		if (checked_ == false)
		{
			return false;
		}

		if (pattern_ == null)
		{
			pattern_ = Pattern.compile(string_);
		}

		// Substring search via find(); a null obj is tested as the text "null".
		return pattern_.matcher(String.valueOf(obj)).find();
	}

	/**
	 * 保持している文字列を返します。
	 */
	public String toString()
	{
		return string_;
	}
}
