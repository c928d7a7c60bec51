/*
 * Renders a category as an HTML 4.0 page. After the base class filters and merges the extracts,
 * setCategory sorts them by group name with null groups last and then by headword. getParsedList
 * walks the sorted list once and builds a tree of Group, Word and Detail items; getContents writes
 * the page header and a summary table, then lets each item append its own markup recursively.
 * Extract text passes through StringConverterForHTML.convert before entering the page, except
 * merged extracts.
 */
package jp.gr.java_conf.p_chin.page_scanner.output.creator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.gr.java_conf.p_chin.com.gui.filechooser.ExtendedFileFilter;
import jp.gr.java_conf.p_chin.com.gui.filechooser.HTMLFileFilter;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.StringConverterForHTML;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.Extract;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.output.CategoryCreator;

/**
 * カテゴリーを HTMLファイルへ吐き出すためのクリエイターです。
 */
public class DefaultCategoryCreator extends CategoryCreator
{
	protected void setCategory(
			final Category cate,
			final boolean wordUrlOverload,
			final boolean wordPageExtractOverload)
	{
		super.setCategory(cate, wordUrlOverload, wordPageExtractOverload);

		// 並べ替え(分類 NULLS LAST, 見出し語 ASC)
		extracts_.sort(new Comparator(){
			public int compare(final Object o1, final Object o2)
			{
				final ExtractInfo ei1 = (ExtractInfo)o1;
				final ExtractInfo ei2 = (ExtractInfo)o2;

				// 分類で比較
				final String group1 = ei1.getGroupName();
				final String group2 = ei2.getGroupName();

				// The group decides only when at least one side has a group; with both null the
				// headword alone orders them. Example: groups "B", null, "A" sort as "A", "B",
				// null, and ties within a group fall to String.compareTo on the headword.
				if (group1 != null || group2 != null) {
					if (group1 == null) {
						return 1;
					}
					if (group2 == null) {
						return -1;
					}

					final int g1 = group1.compareTo(group2);
					if (g1 != 0) {
						return g1;
					}
				}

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
		return ResourceSupplier.get("title.creator.html");
	}

	/**
	 * 使用するファイルフィルタを返します。
	 * @return ExtendedFileFilter
	 */
	public ExtendedFileFilter createFileFilter()
	{
		return new HTMLFileFilter();
	}

	/**
	 * 抽出情報を表す文字列を返します。
	 * @param extract Extract
	 * @return String
	 */
	protected String extractExpression(final Extract extract)
	{
		String result = extract.toString();

		// The alt and content kinds get a bold label before the converted text; the label itself
		// is markup and is not converted.
		switch (extract.getKind()) {
			// ALT、META には見出しを付ける
			case Extract.KIND_HTML_ALT:
				result = "<B>[alt] </B>" + StringConverterForHTML.convert(result);
				break;
			case Extract.KIND_HTML_CONTENT:
				result = "<B>[content] </B>" + StringConverterForHTML.convert(result);
				break;
			// Welded values were built from already-converted strings, so converting them again
			// would double-escape the HTML.
			case Extract.KIND_WORD_URL_WELDED:
				// 連結済みの抽出値は変換済みなのでそのまま
				break;
			default:
				result = StringConverterForHTML.convert(result);
				break;
		}

		return result;
	}

	/**
	 * ファイルに吐くコンテントを返します。
	 * @return String
	 */
	protected String getContents()
	{
		final String nl = System.getProperty("line.separator");
		final StringBuffer content = new StringBuffer(1000);

		content.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		    .append(nl);
		content.append("<HTML>").append(nl);
		content.append("<HEAD>").append(nl);
		content.append("<META NAME=\"GENERATOR\" CONTENT=\"Page Scanner\">").append(nl);
		content.append("<TITLE>").append(nl)
		    .append("\tCategory: ")
		    .append(StringConverterForHTML.convert(category_.getCategoryName()))
		    .append(nl);
		content.append("</TITLE>").append(nl);
		content.append("</HEAD>").append(nl);
		content.append("<BODY>").append(nl);

		content.append("<TABLE BORDER=0 WIDTH=90% ALIGN=\"center\" CELLPADDING=5>")
		    .append(nl);
		content.append("<TR BGCOLOR=\"#CCCCCC\">").append(nl);
		content.append("\t<TD>").append(nl);
		content.append("\t\t<FONT SIZE=4><B>")
		    .append("Category: ")
		    .append(StringConverterForHTML.convert(category_.getCategoryName()))
		    .append("</B></FONT>")
		    .append(nl);
		// The count is the number of entries left after duplicate removal and merging, not the
		// category's raw extract count.
		content.append("\t\t<FONT SIZE=2> ")
		    .append(extracts_.size())
		    .append(" found.</FONT>")
		    .append(nl);
		content.append("\t</TD>").append(nl);
		content.append("</TR>").append(nl);
		content.append("</TABLE>").append(nl);
		content.append("<BR>").append(nl);

		content.append("<TABLE BORDER=0 WIDTH=90% ALIGN=\"center\">").append(nl);
		content.append("<TR><TD>").append(nl);
		// The body table cell receives the grouped listing built from extracts_.
		this.contents(content, nl);
		content.append("</TD></TR>").append(nl);
		content.append("</TABLE>").append(nl);

		content.append("<HR WIDTH=90%>").append(nl);
		content.append("<DIV ALIGN=\"center\">");
		content.append("<FONT SIZE=2><I>Reported by Page Scanner.</I></FONT>");
		content.append("</DIV>").append(nl);
		content.append("</BODY>").append(nl);
		content.append("</HTML>").append(nl);

		return content.toString();
	}

	/**
	 * Appends the markup of each top-level group in the order getParsedList returns them.
	 */
	private void contents(final StringBuffer buf, final String nl)
	{
		final List list = getParsedList();

		for (final Iterator i = list.iterator(); i.hasNext();) {
			final Item h = (Item)i.next();
			h.content(buf, nl);
		}
	}

	/**
	 * Builds the tree in one pass, relying on the sort so that entries of the same group and
	 * headword are adjacent. A new Word starts whenever the headword differs from the previous
	 * entry's, and a new Group whenever a grouped entry's name differs from the last group name
	 * seen. Entries without a group go under a single misc Group with a null caption, which is
	 * always added last, even when empty.
	 */
	private List getParsedList()
	{
		String lastGroup = null, lastWord = null;
		Word w = null;
		Group g = null;
		final List groups = new ArrayList();
		final Group misc = new Group(null);

		for (int i = 0, n = extracts_.size(); i < n; i++) {
			final ExtractInfo ei = extracts_.get(i);
			// Each entry becomes one Detail captioned with its title, or with its URL when the
			// title is null.
			final Detail d = new Detail(ei.getTitle() != null ? ei.getTitle() :
					ei.getURL());
			d.info = ei;

			// 新しい見出し語
			if (! ei.getWord().equals(lastWord)) {
				w = new Word(ei.getWord());
				// The Word keeps the first entry of its run, so only that entry's comment is shown
				// for the headword.
				w.info = ei;

				// 所属なし
				if (ei.getGroupName() == null) {
					misc.list.add(w);
				} else {
					if (! ei.getGroupName().equals(lastGroup)) {
						g = new Group(ei.getGroupName());
						groups.add(g);
					}

					g.list.add(w);
					// lastGroup changes only for grouped entries; because null groups sort last,
					// the ungrouped run comes after every group.
					lastGroup = g.caption;
				}
			}

			w.list.add(d);

			lastWord = w.caption;
		}

		groups.add(misc);

		return groups;
	}


	// HTMLに必要な階層を定義
	//
	private abstract class Item
	{
		/**
		 * Text heading the node; content appends the node's markup to the shared buffer.
		 */
		String caption;

		Item (final String caption)
		{
			this.caption = caption;
		}

		abstract Iterator iterator();

		abstract void content(final StringBuffer buf, final String nl);
	}


	private class Group extends Item
	{
		List list = new ArrayList();

		Group(final String caption)
		{
			super(caption);
		}

		Iterator iterator()
		{
			return list.iterator();
		}

		void content(final StringBuffer buf, final String nl)
		{
			buf.append("<BR>").append(nl);
			buf.append("<P>").append(nl);
			buf.append("<FONT SIZE=4>");

			// The misc group has a null caption and prints no "Grouped by" heading, only the rule,
			// before its children in insertion order.
			if (caption != null) {
				buf.append("Grouped by ")
				    .append(StringConverterForHTML.convert(caption))
				    ;
			}

			buf.append("<HR NOSHADE>");
			buf.append("</FONT>").append(nl);

			for (int i = 0; i < list.size(); i++) {
				final Item h = (Item)list.get(i);
				h.content(buf, nl);
			}

			buf.append("</P>").append(nl);
		}
	}


	/**
	 * Reuses Group's child list, here holding Detail items, and renders them as a definition list
	 * under the headword.
	 */
	private class Word extends Group
	{
		//参照を保持
		ExtractInfo info;

		Word(final String caption)
		{
			super(caption);
		}

		void content(final StringBuffer buf, final String nl)
		{
			buf.append("<DL>").append(nl);
			buf.append("\t<DT>");
			buf.append("<FONT SIZE=4>")
			    .append(StringConverterForHTML.convert(caption))
			    .append("</FONT>");
			buf.append("</DT>").append(nl);
			buf.append("\t<DD>").append(nl);

			// コメント行
			final String cm = info.getComment();
			// The comment paragraph is written only for a non-null, non-empty comment.
			if (cm != null && ! "".equals(cm)) {
				buf.append("\t\t<P>").append(nl);
				buf.append("\t\t<FONT SIZE=3>#&nbsp;")
				    .append(StringConverterForHTML.convert(cm))
				    .append("</FONT>").append(nl);
				buf.append("\t\t</P>").append(nl);
			}

			for (int i = 0; i < list.size(); i++) {
				final Item h = (Item)list.get(i);
				h.content(buf, nl);
			}

			buf.append("\t</DD>").append(nl);
			buf.append("</DL>").append(nl);
		}
	}


	/**
	 * Leaf item for one extract; its iterator is always empty because it has no children.
	 */
	private class Detail extends Item
	{
		//参照を保持
		ExtractInfo info;

		Detail(final String caption)
		{
			super(caption);
		}

		Iterator iterator()
		{
			return new ArrayList().iterator();
		}

		void content(final StringBuffer buf, final String nl)
		{
			buf.append("\t\t<P>").append(nl);
			buf.append("\t\t<A HREF=\"")
			    .append(StringConverterForHTML.convert(info.getURL()))
			    .append("\">");

			buf.append("<FONT SIZE=3>")
			    .append(StringConverterForHTML.convert(caption))
			    .append("</FONT>");
			buf.append("</A>").append(nl);

			buf.append("\t\t<FONT SIZE=2>");

			buf.append(" - ")
			    .append(info.getLevel())
			    .append(" from: ");
			buf.append(StringConverterForHTML.convert(info.getPageName()))
			    .append("<BR>")
			    .append(nl);

			// Going through extractExpression applies the alt and content labels and inserts
			// merged extracts without converting them again.
			buf.append("\t\t")
			    .append(extractExpression(info.getExtract()))
			    .append("<BR>")
			    .append(nl);

			buf.append("\t\t[URL] <A HREF=\"")
			    .append(StringConverterForHTML.convert(info.getURL()))
			    .append("\">");

			buf.append(StringConverterForHTML.convert(info.getURL()))
			    .append("</A><BR>")
			    .append(nl);
			buf.append("\t\t</FONT>").append(nl);
			buf.append("\t\t</P>").append(nl);
		}
	}
}
