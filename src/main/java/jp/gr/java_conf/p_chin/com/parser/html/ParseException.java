package jp.gr.java_conf.p_chin.com.parser.html;

/**
 * <i>Class ParseException</i><br>
 * <i>JavaCCが生成したクラス</i><br>
 * <p>
 *	解析において発生する例外です。
 * </p>
 */
public class ParseException extends Exception {

	/**
	 * This method has the standard behavior when this object has been
	 * created using the standard constructors.  Otherwise, it uses
	 * "currentToken" and "expectedTokenSequences" to generate a parse
	 * error message and returns it.  If this object has been created
	 * due to a parse error, and you do not catch it (it gets thrown
	 * from the parser), then this method is called during the printing
	 * of the final stack trace, and hence the correct error message
	 * gets displayed.
	 */
	@Override
	public String getMessage() {
		// Built with a message-only constructor, the token fields are unset and are not read.
		if (!specialConstructor) {
			return super.getMessage();
		}
		String expected = "";
		int maxSize = 0;
		// Each expected sequence becomes one line, and maxSize records the longest one. For
		// {{3,4},{5}}, maxSize is 2 and the text has two lines.
		for (int i = 0; i < expectedTokenSequences.length; i++) {
			if (maxSize < expectedTokenSequences[i].length) {
				maxSize = expectedTokenSequences[i].length;
			}
			for (int j = 0; j < expectedTokenSequences[i].length; j++) {
				expected += tokenImage[expectedTokenSequences[i][j]] + " ";
			}
			// A sequence that does not end in kind 0 may go on, so "..." marks it as a prefix.
			if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
				expected += "...";
			}
			expected += eol + "    ";
		}
		String retval = "Encountered \"";
		Token tok = currentToken.next;
		// Echoes up to maxSize real tokens after the last good one, so the input shown is as long
		// as the longest alternative.
		for (int i = 0; i < maxSize; i++) {
			if (i != 0) retval += " ";
			// Kind 0 is printed as tokenImage[0] and ends the echo, because no later tokens are
			// followed.
			if (tok.kind == 0) {
				retval += tokenImage[0];
				break;
			}
			retval += add_escapes(tok.image);
			tok = tok.next;
		}
		retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
		retval += "." + eol;
		// The wording only switches between singular and plural, based on the number of
		// alternatives.
		if (expectedTokenSequences.length == 1) {
			retval += "Was expecting:" + eol + "    ";
		} else {
			retval += "Was expecting one of:" + eol + "    ";
		}
		retval += expected;
		return retval;
	}

	/**
	 * The following constructors are for use by you for whatever
	 * purpose you can think of.  Constructing the exception in this
	 * manner makes the exception behave in the normal way - i.e., as
	 * documented in the class "Throwable".  The fields "currentToken",
	 * "expectedTokenSequences", and "tokenImage" do not contain
	 * relevant information.
	 */

	public ParseException() {
		super();
		specialConstructor = false;
	}

	public ParseException(String message) {
		super(message);
		specialConstructor = false;
	}

	/**
	 * This variable determines which constructor was used to create
	 * this object and thereby affects the semantics of the
	 * "getMessage" method.
	 */
	protected boolean specialConstructor;

	/**
	 * This is the last token that has been consumed successfully.  If
	 * this object has been created due to a parse error, the token
	 * followng this token will (therefore) be the first error token.
	 */
	public Token currentToken;

	/**
	 * Each entry in this array is an array of integers.  Each array
	 * of integers represents a sequence of tokens (by their ordinal
	 * values) that is expected at this point of the parse.
	 */
	public int[][] expectedTokenSequences;

	/**
	 * This is a reference to the "tokenImage" array of the generated
	 * parser within which the parse error occurred.
	 */
	public String[] tokenImage;

	/**
	 * The end of line string for this machine.
	 */
	protected String eol = System.getProperty("line.separator", "\n");

	public ParseException(Token currentTokenVal,
			int[][] expectedTokenSequencesVal,
			String[] tokenImageVal
			)
	{
		// The empty message is never shown, because getMessage builds the text from the three
		// fields below.
		super("");
		specialConstructor = true;
		currentToken = currentTokenVal;
		expectedTokenSequences = expectedTokenSequencesVal;
		tokenImage = tokenImageVal;
	}

	/**
	 * Used to convert raw characters to their escaped version
	 * when these raw version cannot be used as part of an ASCII
	 * string literal.
	 */
	protected String add_escapes(String str) {
		// Escapes follow Java literal style so the echoed input stays on one ASCII line.
		StringBuffer retval = new StringBuffer();
		char ch;
		for (int i = 0; i < str.length(); i++) {
			switch (str.charAt(i))
			{
				// NUL characters are dropped, not escaped.
				case 0 :
					continue;
				case '\b':
					retval.append("\\b");
					continue;
				case '\t':
					retval.append("\\t");
					continue;
				case '\n':
					retval.append("\\n");
					continue;
				case '\f':
					retval.append("\\f");
					continue;
				case '\r':
					retval.append("\\r");
					continue;
				case '\"':
					retval.append("\\\"");
					continue;
				case '\'':
					retval.append("\\\'");
					continue;
				case '\\':
					retval.append("\\\\");
					continue;
				default:
					if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
						String s = "0000" + Integer.toString(ch, 16);
						retval.append("\\u" + s.substring(s.length() - 4, s.length()));
					} else {
						retval.append(ch);
					}
					continue;
			}
		}
		return retval.toString();
	}

}
