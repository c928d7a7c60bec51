/*
 * Converts between single characters and HTML named character references, such as '<' and "&lt;",
 * using one fixed table of pairs searched front to back. toChar and toCharRef each look up one
 * entry, by reference text or by character. expandCharRef scans text for runs from '&' up to ';'
 * and replaces each run the table knows, through toChar. convCharRef replaces every character
 * through toCharRef. The table is built once when the class loads and is only read afterwards. All
 * methods are static and keep no other state.
 */
package jp.gr.java_conf.p_chin.com.util;

/**
 * <i>Class CharReferenceTable</i><br>
 * <p>
 * 	実体参照変換テーブルクラス
 * </p>
 */
public class CharReferenceTable
{
	/**
	 * 文字参照単体を表すクラスです。
	 */
	private static class CharReference
	{
		/**
		 * The character that the reference stands for; toChar returns it when the text matches.
		 */
		char ch;
		/**
		 * The whole reference text, including the leading '&' and the trailing ';', so a lookup
		 * key must carry both.
		 */
		String str;

		/**
		 * @param ch 文字
		 * @param str 文字参照
		 */
		CharReference(char ch, String str)
		{
			this.ch = ch;
			this.str = str;
		}
	}

	/**
	 * 文字参照テーブルです。
	 */
	private static final CharReference[] charRefTable_ = new CharReference[] {
		// 以下は基本的な文字実体参照
		new CharReference('"', "&quot;"),
		new CharReference('&', "&amp;"),
		new CharReference('<', "&lt;"),
		new CharReference('>', "&gt;"),

		// 以下はISO8859-1の文字実体参照
		new CharReference('\u00a0', "&nbsp;"),
		new CharReference('\u00a1', "&iexcl;"),
		new CharReference('\u00a2', "&cent;"),
		new CharReference('\u00a3', "&pound;"),
		new CharReference('\u00a4', "&curren;"),
		new CharReference('\u00a5', "&yen;"),
		new CharReference('\u00a6', "&brvbar;"),
		new CharReference('\u00a7', "&sect;"),
		new CharReference('\u00a8', "&uml;"),
		new CharReference('\u00a9', "&copy;"),

		new CharReference('\u00aa', "&ordf;"),
		new CharReference('\u00ab', "&laquo;"),
		new CharReference('\u00ac', "&not;"),
		new CharReference('\u00ad', "&shy;"),
		new CharReference('\u00ae', "&reg;"),
		new CharReference('\u00af', "&macr;"),
		new CharReference('\u00b0', "&deg;"),
		new CharReference('\u00b1', "&plusmn;"),
		new CharReference('\u00b2', "&sup2;"),
		new CharReference('\u00b3', "&sup3;"),

		new CharReference('\u00b4', "&acute;"),
		new CharReference('\u00b5', "&micro;"),
		new CharReference('\u00b6', "&para;"),
		new CharReference('\u00b7', "&middot;"),
		new CharReference('\u00b8', "&cedil;"),
		new CharReference('\u00b9', "&sup1;"),
		new CharReference('\u00ba', "&ordm;"),
		new CharReference('\u00bb', "&raquo;"),
		new CharReference('\u00bc', "&frac14;"),
		new CharReference('\u00bd', "&frac12;"),

		new CharReference('\u00be', "&frac34;"),
		new CharReference('\u00bf', "&iquest;"),
		new CharReference('\u00c0', "&Agrave;"),
		new CharReference('\u00c1', "&Aacute;"),
		new CharReference('\u00c2', "&Acirc;"),
		new CharReference('\u00c3', "&Atilde;"),
		new CharReference('\u00c4', "&Auml;"),
		new CharReference('\u00c5', "&Aring;"),
		new CharReference('\u00c6', "&AElig;"),
		new CharReference('\u00c7', "&Ccedil;"),

		new CharReference('\u00c8', "&Egrave;"),
		new CharReference('\u00c9', "&Eacute;"),
		new CharReference('\u00ca', "&Ecirc;"),
		new CharReference('\u00cb', "&Euml;"),
		new CharReference('\u00cc', "&Igrave;"),
		new CharReference('\u00cd', "&Iacute;"),
		new CharReference('\u00ce', "&Icirc;"),
		new CharReference('\u00cf', "&Iuml;"),
		new CharReference('\u00d0', "&ETH;"),
		new CharReference('\u00d1', "&Ntilde;"),

		new CharReference('\u00d2', "&Ograve;"),
		new CharReference('\u00d3', "&Oacute;"),
		new CharReference('\u00d4', "&Ocirc;"),
		new CharReference('\u00d5', "&Otilde;"),
		new CharReference('\u00d6', "&Ouml;"),
		new CharReference('\u00d7', "&times;"),
		new CharReference('\u00d8', "&Oslash;"),
		new CharReference('\u00d9', "&Ugrave;"),
		new CharReference('\u00da', "&Uacute;"),
		new CharReference('\u00db', "&Ucirc;"),

		new CharReference('\u00dc', "&Uuml;"),
		new CharReference('\u00dd', "&Yacute;"),
		new CharReference('\u00de', "&THORN;"),
		new CharReference('\u00df', "&szlig;"),
		new CharReference('\u00e0', "&agrave;"),
		new CharReference('\u00e1', "&aacute;"),
		new CharReference('\u00e2', "&acirc;"),
		new CharReference('\u00e3', "&atilde;"),
		new CharReference('\u00e4', "&auml;"),
		new CharReference('\u00e5', "&aring;"),

		new CharReference('\u00e6', "&aelig;"),
		new CharReference('\u00e7', "&ccedil;"),
		new CharReference('\u00e8', "&egrave;"),
		new CharReference('\u00e9', "&eacute;"),
		new CharReference('\u00ea', "&ecirc;"),
		new CharReference('\u00eb', "&euml;"),
		new CharReference('\u00ec', "&igrave;"),
		new CharReference('\u00ed', "&iacute;"),
		new CharReference('\u00ee', "&icirc;"),
		new CharReference('\u00ef', "&iuml;"),

		new CharReference('\u00f0', "&eth;"),
		new CharReference('\u00f1', "&ntilde;"),
		new CharReference('\u00f2', "&ograve;"),
		new CharReference('\u00f3', "&oacute;"),
		new CharReference('\u00f4', "&ocirc;"),
		new CharReference('\u00f5', "&otilde;"),
		new CharReference('\u00f6', "&ouml;"),
		new CharReference('\u00f7', "&divide;"),
		new CharReference('\u00f8', "&oslash;"),
		new CharReference('\u00f9', "&ugrave;"),

		new CharReference('\u00fa', "&uacute;"),
		new CharReference('\u00fb', "&ucirc;"),
		new CharReference('\u00fc', "&uuml;"),
		new CharReference('\u00fd', "&yacute;"),
		new CharReference('\u00fe', "&thorn;"),
		new CharReference('\u00ff', "&yuml;"),

		// 以下はHTML固有の文字実体参照
		new CharReference('\u0152', "&OElig;"),
		new CharReference('\u0153', "&oelig;"),
		new CharReference('\u0160', "&Scaron;"),
		new CharReference('\u0161', "&scaron;"),
		new CharReference('\u0178', "&Yuml;"),
		new CharReference('\u02c6', "&circ;"),
		new CharReference('\u02dc', "&tilde;"),
		new CharReference('\u0192', "&fnof;"),

		// 以下はギリシャ文字の実体参照
		new CharReference('\u0391', "&Alpha;"),
		new CharReference('\u0392', "&Beta;"),
		new CharReference('\u0393', "&Gamma;"),
		new CharReference('\u0394', "&Delta;"),
		new CharReference('\u0395', "&Epsilon;"),
		new CharReference('\u0396', "&Zeta;"),
		new CharReference('\u0397', "&Eta;"),
		new CharReference('\u0398', "&Theta;"),
		new CharReference('\u0399', "&Iota;"),
		new CharReference('\u039a', "&Kappa;"),

		new CharReference('\u039b', "&Lambda;"),
		new CharReference('\u039c', "&Mu;"),
		new CharReference('\u039d', "&Nu;"),
		new CharReference('\u039e', "&Xi;"),
		new CharReference('\u039f', "&Omicron;"),
		new CharReference('\u03a0', "&Pi;"),
		new CharReference('\u03a1', "&Rho;"),
		new CharReference('\u03a3', "&Sigma;"),
		new CharReference('\u03a4', "&Tau;"),
		new CharReference('\u03a5', "&Upsilon;"),

		new CharReference('\u03a6', "&Phi;"),
		new CharReference('\u03a7', "&Chi;"),
		new CharReference('\u03a8', "&Psi;"),
		new CharReference('\u03a9', "&Omega;"),
		new CharReference('\u03b1', "&alpha;"),
		new CharReference('\u03b2', "&beta;"),
		new CharReference('\u03b3', "&gamma;"),
		new CharReference('\u03b4', "&delta;"),
		new CharReference('\u03b5', "&epsilon;"),
		new CharReference('\u03b6', "&zeta;"),

		new CharReference('\u03b7', "&eta;"),
		new CharReference('\u03b8', "&theta;"),
		new CharReference('\u03b9', "&iota;"),
		new CharReference('\u03ba', "&kappa;"),
		new CharReference('\u03bb', "&lambda;"),
		new CharReference('\u03bc', "&mu;"),
		new CharReference('\u03bd', "&nu;"),
		new CharReference('\u03be', "&xi;"),
		new CharReference('\u03bf', "&omicron;"),
		new CharReference('\u03c0', "&pi;"),

		new CharReference('\u03c1', "&rho;"),
		new CharReference('\u03c2', "&sigmaf;"),
		new CharReference('\u03c3', "&sigma;"),
		new CharReference('\u03c4', "&tau;"),
		new CharReference('\u03c5', "&upsilon;"),
		new CharReference('\u03c6', "&phi;"),
		new CharReference('\u03c7', "&chi;"),
		new CharReference('\u03c8', "&psi;"),
		new CharReference('\u03c9', "&omega;"),
		new CharReference('\u03d1', "&thetasym;"),

		new CharReference('\u03d2', "&upsih;"),
		new CharReference('\u03d6', "&piv;"),

		// 以下はその他の特殊文字の実体参照
		new CharReference('\u2002', "&ensp;"),
		new CharReference('\u2003', "&emsp;"),
		new CharReference('\u2009', "&thinsp;"),
		new CharReference('\u2013', "&ndash;"),
		new CharReference('\u2014', "&mdash;"),
		new CharReference('\u2018', "&lsquo;"),
		new CharReference('\u2019', "&rsquo;"),
		new CharReference('\u201a', "&sbquo;"),
		new CharReference('\u201c', "&ldquo;"),
		new CharReference('\u201d', "&rdquo;"),

		new CharReference('\u201e', "&bdquo;"),
		new CharReference('\u2020', "&dagger;"),
		new CharReference('\u2021', "&Dagger;"),
		new CharReference('\u2022', "&bull;"),
		new CharReference('\u2026', "&hellip;"),
		new CharReference('\u2030', "&permil;"),
		new CharReference('\u2032', "&prime;"),
		new CharReference('\u2033', "&Prime;"),
		new CharReference('\u2039', "&lsaquo;"),
		new CharReference('\u203a', "&rsaquo;"),

		new CharReference('\u203e', "&oline;"),
		new CharReference('\u2044', "&frasl;"),
		new CharReference('\u20ac', "&euro;"),
		new CharReference('\u2111', "&image;"),
		new CharReference('\u2118', "&weierp;"),
		new CharReference('\u211c', "&real;"),
		new CharReference('\u2122', "&trade;"),
		new CharReference('\u2135', "&alefsym;"),
		new CharReference('\u2190', "&larr;"),
		new CharReference('\u2191', "&uarr;"),

		new CharReference('\u2192', "&rarr;"),
		new CharReference('\u2193', "&darr;"),
		new CharReference('\u2194', "&harr;"),
		new CharReference('\u21b5', "&crarr;"),
		new CharReference('\u21d0', "&lArr;"),
		new CharReference('\u21d1', "&uArr;"),
		new CharReference('\u21d2', "&rArr;"),
		new CharReference('\u21d3', "&dArr;"),
		new CharReference('\u21d4', "&hArr;"),
		new CharReference('\u2200', "&forall;"),

		new CharReference('\u2202', "&part;"),
		new CharReference('\u2203', "&exist;"),
		new CharReference('\u2205', "&empty;"),
		new CharReference('\u2207', "&nabla;"),
		new CharReference('\u2208', "&isin;"),
		new CharReference('\u2209', "&notin;"),
		new CharReference('\u220b', "&ni;"),
		new CharReference('\u220f', "&prod;"),
		new CharReference('\u2211', "&sum;"),
		new CharReference('\u2212', "&minus;"),

		new CharReference('\u2217', "&lowast;"),
		new CharReference('\u221a', "&radic;"),
		new CharReference('\u221d', "&prop;"),
		new CharReference('\u221e', "&infin;"),
		new CharReference('\u2220', "&ang;"),
		new CharReference('\u2227', "&and;"),
		new CharReference('\u2228', "&or;"),
		new CharReference('\u2229', "&cap;"),
		new CharReference('\u222a', "&cup;"),
		new CharReference('\u222b', "&int;"),

		new CharReference('\u2234', "&there4;"),
		new CharReference('\u223c', "&sim;"),
		new CharReference('\u2245', "&cong;"),
		new CharReference('\u2248', "&asymp;"),
		new CharReference('\u2260', "&ne;"),
		new CharReference('\u2261', "&equiv;"),
		new CharReference('\u2264', "&le;"),
		new CharReference('\u2265', "&ge;"),
		new CharReference('\u2282', "&sub;"),
		new CharReference('\u2283', "&sup;"),

		new CharReference('\u2284', "&nsub;"),
		new CharReference('\u2286', "&sube;"),
		new CharReference('\u2287', "&supe;"),
		new CharReference('\u2295', "&oplus;"),
		new CharReference('\u2297', "&otimes;"),
		new CharReference('\u22a5', "&perp;"),
		new CharReference('\u22c5', "&sdot;"),
		new CharReference('\u2308', "&lceil;"),
		new CharReference('\u2309', "&rceil;"),
		new CharReference('\u230a', "&lfloor;"),

		new CharReference('\u230b', "&rfloor;"),
		new CharReference('\u2329', "&lang;"),
		new CharReference('\u232a', "&rang;"),
		new CharReference('\u25ca', "&loz;"),
		new CharReference('\u2660', "&spades;"),
		new CharReference('\u2663', "&clubs;"),
		new CharReference('\u2665', "&hearts;"),
		new CharReference('\u2666', "&diams;")
	};


	/**
	 * 文字参照を文字に変換します。
	 * @param str 文字参照
	 * @return チャー
	 */
	public static char toChar(String str)
	{
		// Linear scan in table order, so for any text listed more than once the first entry would
		// win; a null str throws NullPointerException from equals.
		for(int i = 0; i < charRefTable_.length; i++) {
			// equals is case-sensitive, so "&Agrave;" and "&agrave;" give different characters and
			// "&LT;" matches nothing.
			if(str.equals(charRefTable_[i].str)) {
				return(charRefTable_[i].ch);
			}
		}
		// '\0' marks "not found"; no entry maps to '\0', and expandCharRef relies on this to
		// decide whether to keep the original text.
		return('\0');
	}


	/**
	 * 文字を文字参照に変換します。
	 * @param ch キャラ
	 * @return 文字参照（該当がなければ文字そのもの）
	 */
	public static String toCharRef(char ch)
	{
		// Same linear scan as toChar, but keyed on the character.
		for(int i = 0; i < charRefTable_.length; i++) {
			if(ch == charRefTable_[i].ch) {
				return(charRefTable_[i].str);
			}
		}
		// A character with no entry comes back as itself, so letters and digits pass through
		// convCharRef unchanged.
		return(String.valueOf(ch));
	}


	/**
	 * 文字参照を文字に変換します。
	 * @param str 変換対象文字列
	 * @return 変換後文字列
	 */
	public static String expandCharRef(String str)
	{
		// Reverses convCharRef for every reference in the table; numeric forms such as "&#60;" are
		// not listed and stay as they are.
		char ch;
		// A null str throws NullPointerException here; an empty string returns an empty result.
		int len = str.length();
		// Capacity len is enough, because each matched reference shrinks to one character and
		// anything else is copied unchanged, so the output is never longer than the input.
		StringBuffer buff = new StringBuffer(len);
		for(int i = 0; i < len; i++) {
			ch = str.charAt(i);
			// Example "a&lt;b": 'a' is copied, the inner loop gathers "&lt;" and stops with i on
			// ';', the outer i++ moves to 'b', and the result is "a<b".
			if(ch == '&') {
				//実体参照
				boolean end = false;
				// Holds the candidate reference, starting with this '&'; its length is 0 only on
				// the first pass, which keeps the opening '&' from being taken as a following one.
				StringBuffer tmpbuff = new StringBuffer();
				// Shares i with the outer loop, so the characters read here are used up and are
				// not copied a second time by the outer loop.
				for(; i < len; i++) {
					char c = str.charAt(i);
					// A later '&' starts the next reference, so this one ends unexpanded before it.
					if(c == '&' && tmpbuff.length() != 0) {
						// Undoes the step onto the second '&' so that the outer i++ lands on it
						// again. Example "&a&lt;": "&a" is copied as it is, then "&lt;" becomes
						// '<', giving "&a<". Without this step the second '&' would be skipped.
						i--;
						break;
					}
					tmpbuff.append(c);
					if(c == ';') {
						// The ';' is kept in tmpbuff, because the table keys end with ';'.
						end = true;
						break;
					}
				}
				String amp = tmpbuff.toString();
				// No ';' was reached, either because the string ended, as in "x&amp", or because
				// another '&' came first, so the gathered text is copied unchanged.
				if(!end) {
					buff.append(amp);
				} else {
					// A text that is closed with ';' but is not in the table, such as "&foo;",
					// gives '\0' and is copied unchanged in the else branch.
					char c = toChar(amp);
					if(c != '\0') {
						// Exactly one character replaces the whole reference; after the inner loop
						// breaks, i rests on the ';', and the outer loop moves past it.
						buff.append(c);
					} else {
						// An unknown reference keeps its original spelling, including its case, so
						// nothing is lost.
						buff.append(amp);
					}
				}
			} else {
				// Characters outside any reference, including a lone ';', are copied as they are.
				buff.append(ch);
			}
		}
		return(buff.toString());
	}


	/**
	 * 文字列中の文字を文字参照に変換します。
	 * @param str 変換対象文字列
	 * @return 変換後文字列
	 */
	public static String convCharRef(String str)
	{
		// A null str throws NullPointerException here; an empty string gives an empty result.
		int len = str.length();
		// len * 2 is only a starting capacity; StringBuffer grows as needed, for example when one
		// character becomes an eight-character reference such as "&hearts;".
		StringBuffer buff = new StringBuffer(len * 2);
		// Every character is replaced, '&' included, so existing reference text is escaped again:
		// "&lt;" becomes "&amp;lt;", and expandCharRef turns that back into "&lt;".
		for(int i = 0; i < len; i++) {
			// One table scan per character, so the cost grows with the input length times the
			// table size.
			buff.append(toCharRef(str.charAt(i)));
		}
		return(buff.toString());
	}
}
