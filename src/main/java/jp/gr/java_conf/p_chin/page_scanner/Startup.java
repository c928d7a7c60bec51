/*
 * Boots the application by publishing application info as system properties, loading message
 * resources and parsing the command-line options, then loading settings, word groups, categories
 * and form data in a fixed order. Each load step runs only while no error message has been
 * recorded yet, so the first failure is the one reported and later steps are skipped. Info, help
 * and home modes print to standard output and exit before anything is loaded. Otherwise the
 * recorded error, or its absence, decides whether text mode searches or exits, and whether the GUI
 * opens its main window or an error window after showing a splash screen.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Logger;

import jp.gr.java_conf.p_chin.com.gui.SplashScreen;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.LogSummary;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupManager;
import jp.gr.java_conf.p_chin.page_scanner.form.FormDataManager;

/**
 * 起動クラス。スプラッシュスクリーンの表示、システムプロパティへアプリケーション情報をセット、引数チェック、設定情報のロード、今回のアプリケーションモードでの処理を開始、など。
 * 
 */
public class Startup
{
	/**
	 * 起動クラスのコンストラクタ。チェックに引っかかった場合、エラー画面を出す。
	 * 
	 * @param args
	 *            起動時引数
	 */
	public Startup(final String[] args)
	{
		// Obtained through LogSummary so the shared "page_scanner" logger exists before any step
		// logs; TextMode later reaches the same logger by name, and GUI mode cuts off its parent
		// handlers at the end.
		final Logger logger_ = LogSummary.getLogger("page_scanner");

		// These properties are read back by the info-mode output and by makeAppUserHomeDir, so
		// they must be set before either runs.
		System.setProperty("app.name", "Page Scanner");
		System.setProperty("app.released", "2005001");
		System.setProperty("app.copyright",
				"Copyright \u00a9 2003-2005  Hanako Sample");
		// The per-user data folder sits directly under the user's home, e.g. a home of /home/u
		// gives /home/u/.page_scanner on a Unix-like system.
		System.setProperty("app.user.home", System.getProperty("user.home")
				+ File.separator + ".page_scanner");

		// Must be set before the splash icon is fetched from the jar below.
		JarResourceSupplier.setJarName("page_scanner.jar");

		/* ResourceFile のチェック */
		String initPrevErrMes = null;
		try
		{
			// Resources load first because every later error message is looked up through
			// ResourceSupplier; if this step fails, the only message available is the hard-coded
			// English text.
			ResourceSupplier.load();
		} catch (MissingResourceException e)
		{
			initPrevErrMes = "Resource File is not Found...";
		}

		/* Main 第一引数のチェック */
		BootOptionAnalyzer boa_ = BootOptionAnalyzer.getInstance();

		// Options are analyzed even after a resource failure so that the mode is known, but
		// argsCheck is skipped in that case because its error text could not be looked up.
		boa_.analyze(args);
		if (initPrevErrMes == null)
		{
			try
			{
				boa_.argsCheck();
			} catch (IllegalArgumentException e)
			{
				initPrevErrMes = ResourceSupplier.get("msg.err.boot_option", e);
			}
		}

		/* 情報・ヘルプ・ホームディレクトリ出力 */
		if (boa_.mode() == BootOptionAnalyzer.INFO_MODE)
		{
			System.out.println(System.getProperty("app.name") + " - "
					+ "Released Number : "
					+ System.getProperty("app.released"));
			System.out.println("\t" + System.getProperty("app.copyright"));

			// Info, help and home modes exit with status 0 whatever error has been recorded so
			// far.
			System.exit(0);
		} else if (boa_.mode() == BootOptionAnalyzer.HELP_MODE)
		{
			System.out.println(help());

			System.exit(0);
		} else if (boa_.mode() == BootOptionAnalyzer.HOME_MODE)
		{
			// Prints the JVM's user.home, not the app.user.home subfolder set above.
			System.out.println(System.getProperty("user.home"));

			System.exit(0);
		}

		// Stays null in text mode; GUIMode receives it either way.
		SplashScreen splash_ = null;
		// テキストモード以外
		if (boa_.mode() != BootOptionAnalyzer.TEXT_MODE)
		{
			// スプラッシュ・スクリーン生成
			splash_ = new SplashScreen(JarResourceSupplier
					.getIcon("img/logo.png"));
			splash_.show();
		}

		if (initPrevErrMes == null)
		{
			try
			{
				// Settings load before the proxy setup and the text-mode thread override, since
				// both read AppSettingsHelper.getSettings().
				AppSettingsHelper.load();
			} catch (Exception e)
			{
				initPrevErrMes = ResourceSupplier.get(
						"msg.err.format.setting_file", e);
			}
		}
		// Word groups load before categories, in the order they are stored, because a category's
		// group proxy can look its group up while category.xml is decoded.
		if (initPrevErrMes == null)
		{
			try
			{
				SearchWordGroupManager.getInstance().load();
			} catch (Exception e)
			{
				initPrevErrMes = ResourceSupplier.get(
						"msg.err.format.group_file", e);
			}
		}
		if (initPrevErrMes == null)
		{
			try
			{
				// An UnsupportedOperationException marks a category file in an older format: it is
				// converted once and loaded again, and a failure on that second load becomes an
				// ordinary category-file error.
				CategoryList.getInstance().load();
			} catch (UnsupportedOperationException e)
			{
				// 旧形式のファイルなら一度変換する
				CategoryList.getInstance().convert();

				try
				{
					// 変換後のファイルをロードする
					CategoryList.getInstance().load();
				} catch (Exception reloadException)
				{
					// 2度目は普通に例外
					initPrevErrMes = ResourceSupplier.get(
							"msg.err.format.catego_file", reloadException);
				}
			} catch (Exception e)
			{
				initPrevErrMes = ResourceSupplier.get(
						"msg.err.format.catego_file", e);
			}
		}

		// 検索対象へのネットワークパラメータセット
		if (initPrevErrMes == null)
		{
			AppSettings setting_ = AppSettingsHelper.getSettings();
			if (setting_.isUseProxy())
			{
				// Setting http.proxyHost and http.proxyPort in the system properties sends the
				// JVM's later HTTP connections through the configured proxy.
				Properties p_ = System.getProperties();
				p_.put("http.proxyHost", setting_.getProxyHost());
				p_.put("http.proxyPort", setting_.getProxyPort());
			}
		}

		// プロキシに対する認証コンポーネントの作成
		if (initPrevErrMes == null)
		{
			// The returned instance is not kept; the call only makes sure the singleton exists
			// before any search runs.
			AuthenticationManager.getInstance();
		}

		if (initPrevErrMes == null)
		{
			try
			{
				FormDataManager.getInstance().load();
			} catch (Exception e)
			{
				initPrevErrMes = ResourceSupplier.get(
						"msg.err.format.form_file", e);
			}
		}

		if (boa_.mode() == BootOptionAnalyzer.TEXT_MODE)
		{
			/* テキストでの起動の場合 */
			// 最大スレッド数設定
			if (initPrevErrMes == null)
			{
				// A thread count given on the command line replaces the value in the loaded
				// settings object, but only when every load step succeeded.
				if (boa_.isSizeSpecified())
				{
					AppSettingsHelper.getSettings().setMaxThreadSize(
							boa_.getMaxThreadSize());
				}
			}

			// TextMode is built even when an error is already recorded, because its exit() is what
			// logs that message and ends the process with status 1.
			final TextMode textMode_ = new TextMode();
			try
			{
				textMode_.previousCheck();
			} catch (IllegalArgumentException e)
			{
				// A previousCheck failure is kept only when no earlier error exists, so the first
				// error is the one reported.
				if (initPrevErrMes == null)
				{
					initPrevErrMes = ResourceSupplier
							.get("msg.err.boot_option", e);
				}
			}
			if (initPrevErrMes == null)
			{
				// アプリケーションの起動および開始
				textMode_.start();
			} else
			{
				textMode_.exit(initPrevErrMes);
			}
		} else
		{
			/* GUI での起動 */
			final GUIMode guiMode_ = new GUIMode();
			if (initPrevErrMes == null)
			{
				guiMode_.openMainWindow(splash_);
			} else
			{
				guiMode_.openErrorWindow(initPrevErrMes, splash_);
			}
			// 以後の Logger の出力を禁止
			logger_.setUseParentHandlers(false);
		}

	}

	/**
	 * アプリケーション用ユーザーホームディレクトリを作成
	 * 
	 * @return 作成済みまたは存在しているアプリケーション用ユーザーホームディレクトリ
	 * @throws IOException
	 *             ディレクトリ作成に失敗した場合
	 */
	public static File makeAppUserHomeDir() throws IOException
	{
		// Requires app.user.home, which the Startup constructor sets; returns the folder when it
		// already exists or when mkdirs creates it together with any missing parents, and throws
		// IOException otherwise.
		File dir_ = new File(System.getProperty("app.user.home"));
		if ((dir_.exists()) || (dir_.mkdirs()))
		{
			return dir_;
		}
		throw new IOException(dir_ + " (Can't make the directory.)");
	}

	private String help()
	{
		// 360 is only an initial capacity; the StringBuffer grows if the text runs longer.
		StringBuffer sb_ = new StringBuffer(360);
		sb_.append("Usage: java -jar page_scanner.jar [-options]\n");
		sb_.append("\n");
		sb_.append("where options include:\n");

		sb_.append("    -i(nfo)     print application info and exit\n");
		sb_.append("    -? -help    print this help message and exit\n");
		sb_.append("    -home       print your home directory and exit\n");
		sb_.append("    -msg        print message(available only text mode)\n");
		sb_.append("    -t(ext) [<category name>...]\n");
		sb_.append("                text mode(is not dialogic)\n");
		sb_.append("    -s(imple) [<url>]\n");
		sb_.append("                simple search\n");
		sb_.append("    -m [<max size>]\n");
		sb_
				.append("                max thread size of search(available only text mode)\n");

		return sb_.toString();

	}

	/**
	 * 起動クラスの静的メソッド
	 * 
	 * @param args
	 *            起動時引数
	 */
	public static void main(final String[] args)
	{
		// All work happens in the constructor; the created instance is discarded.
		new Startup(args);
	}

}
