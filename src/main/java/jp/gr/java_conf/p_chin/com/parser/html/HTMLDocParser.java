/*
 * Reads all of the input into one string, then cuts it into tokens one at a time and hands each
 * token to the delegator callback for its kind. nextToken picks the kind from the characters at
 * pos_, token cuts out the text and moves pos_, line_ and column_ forward together, and dispatch
 * turns the token into a callback. A script or style start tag sets blockTag_, so the next
 * nextToken call reads everything up to the matching close tag as raw block text. Broken markup
 * becomes an ERROR token that runs to the next markup, so parsing never stalls.
 */
package jp.gr.java_conf.p_chin.com.parser.html;

import java.io.IOException;
import java.io.Reader;

import jp.gr.java_conf.p_chin.com.util.CharReferenceTable;

/**
 * <i>Class HTMLDocParser</i><br>
 * <p>
 *	HTML文書を字句に区切り、要素ごとに HTMLParserDelegator を呼び出すパーサです。
 *	閉じられていないタグなどの誤りは handleError に渡し、解析を続けます。
 * </p>
 */
public class HTMLDocParser {

	/** 字句の種類 */
	public static final int EOF = 0, TEXT = 1, START_TAG = 2, END_TAG = 3,
		COMMENT = 4, DECLARE = 5, BLOCK = 6, ERROR = 7;

	private Reader reader_;
	private HTMLParserDelegator delegator_;
	/** 属性値の文字参照を展開するか */
	private boolean expandCharRef_;

	private String doc_;
	private int pos_, line_, column_;
	/** 内容をそのまま読むタグ（script、style）の名前 */
	private String blockTag_;

	/**
	 * 属性値の文字参照を書かれたままにするパーサを生成します。
	 * @param reader 入力
	 * @param delegator コールバック
	 */
	public HTMLDocParser(Reader reader, HTMLParserDelegator delegator) {
		this(reader, delegator, false);
	}

	/**
	 * @param reader 入力
	 * @param delegator コールバック
	 * @param expandCharRef 属性値の文字参照を展開する場合 true
	 */
	public HTMLDocParser(Reader reader, HTMLParserDelegator delegator, boolean expandCharRef) {
		reader_ = reader;
		delegator_ = delegator;
		expandCharRef_ = expandCharRef;
	}

	/**
	 * 文書の終わりまで解析します。
	 * @throws ParseException 入力を読めない場合
	 */
	public void parse() throws ParseException {
		// The whole input is buffered before tokenizing because the scanners below look ahead
		// across the document; a read failure becomes a ParseException carrying the IOException
		// text.
		StringBuffer buf = new StringBuffer();
		char[] chars = new char[4096];
		try {
			for (int n; (n = reader_.read(chars)) != -1;) {
				buf.append(chars, 0, n);
			}
		} catch (IOException e) {
			throw new ParseException(e.toString());
		}
		doc_ = buf.toString();
		pos_ = 0;
		line_ = 1;
		column_ = 1;
		blockTag_ = null;
		// Each new token is linked as next of the one before it, and the EOF token ends the loop
		// without being dispatched.
		for (Token token = nextToken(); token.kind != EOF; token = token.next = nextToken()) {
			dispatch(token);
		}
	}

	private void dispatch(Token token) {
		String image = token.image;
		switch (token.kind) {
		case TEXT:
			delegator_.handleText(image);
			break;
		case COMMENT:
			// Drops the four-character opener and three-character closer, so <!-- c --> gives " c
			// " with its spaces.
			delegator_.handleComment(image.substring(4, image.length() - 3));
			break;
		case DECLARE:
			// Drops the leading <! and the trailing >, so <!DOCTYPE html> gives DOCTYPE html.
			delegator_.handleDeclare(image.substring(2, image.length() - 1));
			break;
		case BLOCK:
			delegator_.handleBlockContents(image);
			break;
		case END_TAG:
			delegator_.handleEndTag(new HTMLTag(image.substring(2, nameEnd(image, 2))));
			break;
		case START_TAG:
			HTMLTag tag = buildTag(image);
			String name = tag.getName();
			// A self-closing <script/> opens no raw block; any other script or style start tag
			// makes the next token block contents.
			if (("script".equals(name) || "style".equals(name)) && !image.endsWith("/>")) {
				blockTag_ = name;
			}
			delegator_.handleStartTag(tag);
			break;
		default:
			// ERROR tokens land here with the place where the bad text began.
			delegator_.handleError("line " + token.beginLine + ", column "
				+ token.beginColumn + ": " + image);
		}
	}

	/**
	 * 現在位置から次の字句を切り出します。
	 */
	private Token nextToken() {
		int len = doc_.length();
		int kind = EOF;
		int end = len;
		if (blockTag_ != null) {
			// Searches, ignoring case, for </ followed by the remembered name; if none is found,
			// end stays at the document length and the rest of the document is block text.
			for (end = pos_; end < len
				&& !doc_.regionMatches(true, end, "</" + blockTag_, 0, blockTag_.length() + 2); end++) {
			}
			// Cleared whether or not content was found, so one start tag gives at most one BLOCK
			// token; empty contents such as <style></style> give none.
			blockTag_ = null;
			if (end > pos_) {
				return token(BLOCK, end);
			}
		}
		if (pos_ >= len) {
			return token(EOF, len);
		}
		if (doc_.startsWith("<!--", pos_)) {
			end = doc_.indexOf("-->", pos_ + 4);
			kind = (end < 0) ? ERROR : COMMENT;
			// An unclosed comment becomes an error running to the next markup after its own <, so
			// an opener near the end takes the rest of the document.
			end = (end < 0) ? nextMarkup(pos_ + 1) : end + 3;
		} else if (doc_.startsWith("<!", pos_)) {
			end = doc_.indexOf('>', pos_);
			kind = (end < 0) ? ERROR : DECLARE;
			end = (end < 0) ? nextMarkup(pos_ + 1) : end + 1;
		} else if (isMarkup(pos_)) {
			kind = doc_.startsWith("</", pos_) ? END_TAG : START_TAG;
			end = tagEnd(pos_ + 1);
			// A tag cut off by another < or by an unclosed quote is reported as an error up to the
			// next markup; for x<a href="1<b> the error is <a href="1 and <b> is still read.
			if (end < 0) {
				kind = ERROR;
				end = nextMarkup(pos_ + 1);
			}
		} else {
			kind = TEXT;
			// Text runs to the next real markup, so the < in a < b stays inside the text.
			end = nextMarkup(pos_ + 1);
		}
		return token(kind, end);
	}

	/**
	 * 現在位置から end までを字句にして、位置を進めます。
	 */
	private Token token(int kind, int end) {
		Token token = new Token();
		token.kind = kind;
		token.image = doc_.substring(pos_, end);
		token.beginLine = line_;
		token.beginColumn = column_;
		for (; pos_ < end; pos_++) {
			if (doc_.charAt(pos_) == '\n') {
				line_++;
				column_ = 1;
			} else {
				column_++;
			}
		}
		return token;
	}

	/**
	 * index の '&lt;' がタグ、コメント、宣言を始めるかを返します。
	 */
	private boolean isMarkup(int index) {
		// A < counts only when followed by a letter, by / and a letter, or by !; a < as the last
		// character is plain text.
		if (doc_.charAt(index) != '<' || index + 1 >= doc_.length()) {
			return false;
		}
		char c = doc_.charAt(index + 1);
		if (c == '/' && index + 2 < doc_.length()) {
			c = doc_.charAt(index + 2);
		}
		return Character.isLetter(c) || doc_.charAt(index + 1) == '!';
	}

	/**
	 * from 以降で最初のマークアップの位置を返します（なければ文書の長さ）。
	 */
	private int nextMarkup(int from) {
		for (int i = from; i < doc_.length(); i++) {
			if (isMarkup(i)) {
				return i;
			}
		}
		return doc_.length();
	}

	/**
	 * 引用符の外にある '&gt;' の次の位置を返します。'&lt;' が先に現れるか閉じられていない場合は -1 を返します。
	 */
	private int tagEnd(int from) {
		char prev = ' ';
		for (int i = from; i < doc_.length(); i++) {
			char c = doc_.charAt(i);
			// Quotes are jumped over only when the last non-space character was =, so a quoted
			// value such as x='</p>' may hold > or <.
			if ((c == '"' || c == '\'') && prev == '=') {
				i = doc_.indexOf(c, i + 1);
				if (i < 0) {
					return -1;
				}
			} else if (c == '>') {
				return i + 1;
			} else if (c == '<') {
				return -1;
			}
			if (!Character.isWhitespace(c)) {
				prev = c;
			}
		}
		return -1;
	}

	/**
	 * from から始まる名前の終わりの位置を返します。
	 */
	private static int nameEnd(String str, int from) {
		int i = from;
		while (i < str.length() && !Character.isWhitespace(str.charAt(i))
			&& "/>=".indexOf(str.charAt(i)) < 0) {
			i++;
		}
		return i;
	}

	/**
	 * 開始タグの字句からタグと属性を組み立てます。
	 */
	private HTMLTag buildTag(String image) {
		int i = nameEnd(image, 1);
		HTMLTag tag = new HTMLTag(image.substring(1, i));
		int len = image.length() - 1;
		while (i < len) {
			char c = image.charAt(i);
			if (Character.isWhitespace(c) || c == '/') {
				i++;
				continue;
			}
			// At least one character is taken so a stray = becomes its own attribute name instead
			// of stalling the loop.
			int j = Math.max(nameEnd(image, i), i + 1);
			String name = image.substring(i, j);
			String value = null;
			i = skipSpace(image, j);
			// An attribute without = keeps a null value, as checked does.
			if (i < len && image.charAt(i) == '=') {
				i = skipSpace(image, i + 1);
				char quote = image.charAt(i);
				if (quote == '"' || quote == '\'') {
					j = image.indexOf(quote, i + 1);
					value = image.substring(i + 1, j);
					i = j + 1;
				} else {
					j = i;
					while (j < len && !Character.isWhitespace(image.charAt(j))) {
						j++;
					}
					value = image.substring(i, j);
					i = j;
					// Unquoted values end at whitespace or at the closing >, and quote is set to a
					// space so no quotes are added back.
					quote = ' ';
				}
				if (expandCharRef_) {
					value = CharReferenceTable.expandCharRef(value);
				}
				// Only double-quoted values are passed on wrapped in double quotes again;
				// single-quoted and unquoted ones are passed bare.
				if (quote == '"') {
					value = '"' + value + '"';
				}
			}
			tag.addAttribute(new HTMLAttribute(name, value));
		}
		return tag;
	}

	private static int skipSpace(String str, int from) {
		while (from < str.length() && Character.isWhitespace(str.charAt(from))) {
			from++;
		}
		return from;
	}
}
