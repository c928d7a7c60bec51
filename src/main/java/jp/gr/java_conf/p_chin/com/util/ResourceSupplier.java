/*
 * Keeps one ResourceBundle in a static field and turns message ids into text. load or load(domain)
 * must run first. Until then get returns a fixed fallback text, because the null bundle throws
 * NullPointerException.
 */
package jp.gr.java_conf.p_chin.com.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ResourceSupplier.java は、ResourceBundle のラッパです。
 * サンプル(resource_ja_JP.propertiesに記述)
 * # Log出力 Level.INFO 開始メッセージ
 * classTools.LogStart={0}を開始します。
 * # Log出力 Level.INFO 成功
 * classTools.LogSuccess={0}が成功しました。
 */
public class ResourceSupplier
{
	private static ResourceBundle resource_ = null;
	/**
	 * Read once when the class loads, from the system property "debug".
	 */
	private static boolean debug_
		= "true".equals(System.getProperty("debug"));

	private ResourceSupplier()
	{
	}

	/**
	 * 言語はOSに依存します。
	 */
	public static void load()
	throws MissingResourceException
	{
		resource_ = ResourceBundle.getBundle("resource");
	}

	/**
	 * 指定した名前のリソースバンドルをロードします。
	 * @param domain
	 */
	public static void load(String domain)
	throws MissingResourceException
	{
		resource_ = ResourceBundle.getBundle(domain);
	}

	/**
	 * IDからメッセージを返します。
	 * @param id
	 * @return メッセージ
	 */
	public static String get(String id)
	{
		return get(id, null);
	}

	/**
	 * IDからメッセージを返します。
	 * Exceptionが渡された場合、デバッグ時はコンソールにもprintStackTraceします。
	 * @param id
	 * @param e
	 * @return メッセージ(＋Exception)
	 */
	public static String get(String id, Exception e)
	{
		StringBuffer result = new StringBuffer(50);

		try
		{
			// If this lookup throws, nothing has been appended yet, so the result is only the
			// fallback text.
			result.append(resource_.getString(id));

			if (e != null)
			{
				result.append(System.getProperty("line.separator"));
				result.append(e.toString());

				if (debug_)
				{
					e.printStackTrace();
					System.err.println();
				}
			}
		}
		catch (NullPointerException npe) {result.append("Resource is not found...");}
		catch (MissingResourceException mre) {result.append("Resource is not found...");}
		catch (ClassCastException cce) {result.append("Resource File is wrong...");}

		return result.toString();
	}
}
