package jp.gr.java_conf.p_chin.page_scanner.output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.AppSettings;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.output.creator.DefaultCategoryCreator;

/**
 * カテゴリーをファイルへ吐き出すためのクラスです。
 * <br>
 * 出力ベースディレクトリは、
 * ユーザー設定を参照して決定されます。
 * また、生成時刻からの名前のついたディレクトリも生成されます。
 */
public class FileCreator
{
	/** 出力ディレクトリ */
	//
	private File dir_;

	/** カテゴリークリエイター */
	//
	private CategoryCreator categoCreator_;


	/**
	 * 出力先ディレクトリを設定します。
	 */
	public FileCreator() throws IOException, SecurityException
	{
		// Uses the timestamped output directory and HTML output.
		this(new DefaultCategoryCreator());
	}

	/**
	 * 出力先ディレクトリを設定します。
	 *
	 * @param dir 出力先ディレクトリ
	 * @param cc カテゴリークリエイター
	 */
	public FileCreator(final File dir, final CategoryCreator cc)
	{
		dir_ = dir;
		categoCreator_ = cc;

		// A null creator falls back to HTML output, so categoCreator_ is never null afterwards.
		if (categoCreator_ == null) {
			categoCreator_ = new DefaultCategoryCreator();
		}
	}

	/**
	 * 出力先ディレクトリを設定します。
	 *
	 * ベースディレクトリの名前は現在時刻の名前となります。
	 *
	 * @param cc カテゴリークリエイター
	 */
	public FileCreator(final CategoryCreator cc)
			throws IOException, SecurityException
	{
		categoCreator_ = cc;

		if (categoCreator_ == null) {
			categoCreator_ = new DefaultCategoryCreator();
		}

		// ディレクトリ名の決定
		final StringBuffer outdirName = new SimpleDateFormat("yyyyMMdd'_'HHmmss")
		    .format(new Date(), //現在時刻
		        new StringBuffer(), new FieldPosition(0));
		final AppSettings setting = AppSettingsHelper.getSettings();

		dir_ = new File(setting.getOutputDir(), outdirName.toString());

		// ディレクトリの作成
		if (! dir_.mkdirs()) {
			throw new IOException(ResourceSupplier.get("msg.err.save.file") +
					dir_);
		}
	}

	/**
	 * カテゴリーをファイルへ吐き出します。
	 *
	 * 出力先ディレクトリの直下に出力します。
	 * カテゴリー名がファイル名、ファイルフィルタの拡張子で生成されます。
	 *
	 * @param category 出力カテゴリー
	 * @param wordsUrl 同じ見出し語と URL をひとまとめにする場合は true
	 * @param wordPage 同じ見出し語とページ、抽出値をひとまとめにする場合は true
	 * @exception IOException
	 */
	public void create (
			final Category category,
			final boolean wordsUrl,
			final boolean wordPage)
		    throws IOException
	{
		create(category, null, wordsUrl, wordPage);
	}

	/**
	 * カテゴリーをファイルへ吐き出します。
	 * @param category 出力カテゴリー
	 * @param file 出力ファイル
	 * @param wordsUrl 同じ見出し語と URL をひとまとめにする場合は true
	 * @param wordPage 同じ見出し語とページ、抽出値をひとまとめにする場合は true
	 * @exception IOException
	 */
	public void create (
			final Category category,
			final File file,
			final boolean wordsUrl,
			final boolean wordPage)
		    throws IOException
	{
		// Must come before the name and contents are built, because it sets the list that
		// getContents reads.
		categoCreator_.setCategory(category, wordsUrl, wordPage);

		File target = file;
		if (target == null) {
			// The category name is used as the file name as is, so path characters in it change
			// the target location.
			target = new File(dir_, category.getCategoryName() + "." +
					categoCreator_.createFileFilter().getDefaultExtension());
		}

		// ファイルへ書き出し
		PrintWriter pw = null;

		// The writer uses the platform default encoding. Closing in finally flushes the buffer,
		// and IOExceptions from the FileWriter are propagated.
		try {
			pw = new PrintWriter(new BufferedWriter(
					new FileWriter(target)));

			pw.println(categoCreator_.getContents());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}


	/**
	 * 設定された出力ベースディレクトリの
	 * パスを返します。
	 * @return String
	 */
	public String getOutputDir()
	{
		return dir_.getPath();
	}

	/**
	 * 設定されたカテゴリークリエイターを返します。
	 * @return CategoryCreator
	 */
	public CategoryCreator getCategoryCreator()
	{
		return categoCreator_;
	}
}
