/*
 * Base for creators that turn one Category into file text. setCategory stores the category and
 * derives extracts_ from its extract list, optionally dropping repeated entries and then merging
 * entries that share headword and URL; subclasses read these fields when building their contents,
 * so setCategory must run before getContents. extractExpression is also called while merging, so
 * merged text is already in the subclass's output form.
 */
package jp.gr.java_conf.p_chin.page_scanner.output;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileFilter;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.Extract;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfoList;

/**
 * カテゴリーをファイルへ吐き出すためのクリエイターです。
 */
public abstract class CategoryCreator
{
	/** 出力カテゴリー */
	//
	protected Category category_;

	/** 抽出情報リスト */
	//
	protected ExtractInfoList extracts_;


	/**
	 * カテゴリーを設定します。
	 *
	 * @param cate 出力カテゴリー
	 * @param wordUrlOverload 同じ見出し語と URL をひとまとめにする場合は true
	 * @param wordPageExtractOverload
	 *     同じ見出し語とページ、抽出値をひとまとめにする場合は true
	 */
	protected void setCategory(
			final Category cate,
			final boolean wordUrlOverload,
			final boolean wordPageExtractOverload)
	{
		category_ = cate;
		extracts_ = category_.extracts();

		// Duplicates are removed before merging so that an identical entry is not concatenated
		// onto its match a second time.
		if (wordPageExtractOverload) {
			extracts_ = doWordPageExtractWelded(extracts_);
		}
		if (wordUrlOverload) {
			extracts_ = doWordUrlWelded(extracts_);
		}
	}

	/**
	 * 見出し語、ページ、抽出値の同じものを省きます。
	 * @param list ExtractInfoList
	 * @return ExtractInfoList
	 */
	private ExtractInfoList
			doWordPageExtractWelded(final ExtractInfoList list)
	{
		// Keeps the first occurrence of each entry that result.contains does not already find, in
		// input order; an empty list yields an empty list.
		final ExtractInfoList result = new ExtractInfoList();

		for (int i = 0; i < list.size(); i++) {
			final ExtractInfo ei = list.get(i);
			if (! result.contains(ei)) {
				result.add(ei);
			}
		}

		return result;
	}

	/**
	 * 見出し語と URL が共に同じものは、ひとまとまりにして、
	 * 抽出値は連結します。
	 * @param list ExtractInfoList
	 * @return ExtractInfoList
	 */
	private ExtractInfoList doWordUrlWelded(final ExtractInfoList list)
	{
		// indexOf is overridden to match on headword and URL only, so each lookup scans the merged
		// entries and returns the first match.
		final List result = new ArrayList(){
			public int indexOf(final Object o)
			{
				final ExtractInfo that = (ExtractInfo)o;

				for (int i = 0; i < this.size(); i++) {
					final ExtractInfo ei = (ExtractInfo)this.get(i);
					if (that.getWord().equals(ei.getWord()) &&
							that.getURL().equals(ei.getURL())) {
						// 見出し語とURLが同じならOK
						return i;
					}
				}

				return -1;
			}
		};

		final String snip = ResourceSupplier.get("text.snip");

		for (int i = 0; i < list.size(); i++) {
			final ExtractInfo ei = list.get(i);
			final int index = result.indexOf(ei);

			if (index != -1) {
				// 元からいるものを取り出す
				final ExtractInfo first = (ExtractInfo)result.get(index);
				// Example: two entries with the same word and URL and extracts "a" then "b". Since
				// "a" does not end with snip, the first entry's ExtractInfo object is changed in
				// place to hold rendered "a", snip, a space and rendered "b", and the second entry
				// is not added.
				String newExt = null;

				// 末尾が省略記号でなければ、省略記号を挟んで連結する
				if (first.getExtract().toString().endsWith(snip)) {
					newExt = extractExpression(first.getExtract()) + ' ' +
							extractExpression(ei.getExtract());
				} else {
					newExt = extractExpression(first.getExtract()) +
							snip + ' ' +
							extractExpression(ei.getExtract());
				}

				// 連結して、差し替える
				first.setExtract(new Extract(Extract.KIND_WORD_URL_WELDED, newExt));
			} else {
				// いないなら、単に追加
				result.add(ei);
			}
		}

		// Copies the merged entries into an ExtractInfoList in merge order, the type kept in
		// extracts_.
		final ExtractInfoList welded = new ExtractInfoList();
		for (int i = 0; i < result.size(); i++) {
			final ExtractInfo ei = (ExtractInfo)result.get(i);
			welded.add(ei);
		}

		return welded;
	}

	/**
	 * 名前を返します。
	 * @return String
	 */
	protected abstract String getCreatorName();

	/**
	 * ファイルに吐くコンテントを返します。
	 * @return String
	 */
	protected abstract String getContents();

	/**
	 * 使用するファイルフィルタを返します。
	 * @return ExtendedFileFilter
	 */
	public abstract ExtendedFileFilter createFileFilter();

	/**
	 * 抽出情報を表す文字列を返します。
	 * @param extract Extract
	 * @return String
	 */
	protected abstract String extractExpression(final Extract extract);


	/**
	 * このクラスの文字列表記を返します。
	 * @return String
	 */
	public String toString()
	{
		return getCreatorName();
	}
}
