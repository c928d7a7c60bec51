/*
 * Writes a category as tab-separated text. setCategory sorts the processed extracts by headword
 * alone, and getContents emits one header line from the table column properties followed by one
 * line per extract. Values are written as plain strings with no HTML conversion, and lines end
 * with the platform line separator.
 */
package jp.gr.java_conf.p_chin.page_scanner.output.creator;

import java.util.Comparator;

import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileFilter;
import jp.gr.java_conf.p_chin.com.gui.filechooser.TextFileFilter;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.Extract;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.TableColumnProps;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.TableColumnPropsHelper;
import jp.gr.java_conf.p_chin.page_scanner.output.CategoryCreator;

/**
 * カテゴリーを タブ区切りテキスト へ吐き出すためのクリエイターです。
 */
public class TabDeliminatedCreator extends CategoryCreator
{
	protected void setCategory(
			final Category cate,
			final boolean wordUrlOverload,
			final boolean wordPageExtractOverload)
	{
		super.setCategory(cate, wordUrlOverload, wordPageExtractOverload);

		// 並べ替え(見出し語 ASC)
		extracts_.sort(new Comparator(){
			public int compare(final Object o1, final Object o2)
			{
				final ExtractInfo ei1 = (ExtractInfo)o1;
				final ExtractInfo ei2 = (ExtractInfo)o2;

				// 見出し語で比較
				return ei1.getWord().compareTo(ei2.getWord());
			}
		});
	}


	/**
	 * 名前を返します。
	 * @return String
	 */
	protected String getCreatorName()
	{
		return ResourceSupplier.get("title.creator.tab");
	}

	/**
	 * 使用するファイルフィルタを返します。
	 * @return ExtendedFileFilter
	 */
	public ExtendedFileFilter createFileFilter()
	{
		return new TextFileFilter();
	}

	/**
	 * 抽出情報を表す文字列を返します。
	 * @param extract Extract
	 * @return String
	 */
	protected String extractExpression(final Extract extract)
	{
		// Returns the extract text unchanged, so merged extracts keep the snip markers and spaces
		// inserted by the base class.
		return extract.toString();
	}

	/**
	 * ファイルに吐くコンテントを返します。
	 * @return String
	 */
	protected String getContents()
	{
		final String nl = System.getProperty("line.separator");
		final StringBuffer content = new StringBuffer(1000);

		// ヘッダー
		final TableColumnProps[] prps =
		    TableColumnPropsHelper.getProps(null);

		// Every header value, including the last, is followed by a tab.
		for (int pi = 0; pi < prps.length; pi++) {
			content.append(prps[pi].getHeaderValue()).append("\t");
		}

		content.append(nl);

		// ボディ
		for (int i = 0, n = extracts_.size(); i < n; i++) {
			final ExtractInfo ei = extracts_.get(i);

			// Each row has eight fields in fixed order: headword, group, title, level, page name,
			// URL, extract and comment. A null group, title or comment is written as an empty
			// string, and only the comment has no trailing tab.
			content.append(ei.getWord()).append("\t");
			content.append(ei.getGroupName() == null ? "" : ei.getGroupName())
			    .append("\t");
			content.append(ei.getTitle() == null ? "" : ei.getTitle())
			    .append("\t");
			content.append(ei.getLevel() + "").append("\t");
			content.append(ei.getPageName()).append("\t");
			content.append(ei.getURL()).append("\t");
			content.append(extractExpression(ei.getExtract()))
				.append("\t");
			content.append(ei.getComment() == null ? "" : ei.getComment());
			content.append(nl);
		}

		return content.toString();
	}
}
