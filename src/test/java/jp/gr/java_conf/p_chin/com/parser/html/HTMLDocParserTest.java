/*
 * Feeds small HTML strings to the parser and compares the callbacks it makes, recorded as lines of
 * text, with the expected sequence, covering ordinary markup, character references left unexpanded
 * and recovery from broken markup.
 */
package jp.gr.java_conf.p_chin.com.parser.html;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HTMLDocParserTest {

	/** Records each callback as one line: kind, then what it received. */
	private static List<String> parse(String html, boolean expand) throws ParseException {
		final List<String> events = new ArrayList<>();
		new HTMLDocParser(new StringReader(html), new HTMLParserDelegator() {
			public void handleStartTag(HTMLTag tag) {
				StringBuilder sb = new StringBuilder("start " + tag.getName());
				for (int i = 0; i < tag.attrSize(); i++) {
					sb.append(' ').append(tag.getAttribute(i).getName()).append('=')
							.append(tag.getAttribute(i).getValue());
				}
				events.add(sb.toString());
			}
			public void handleEndTag(HTMLTag tag) { events.add("end " + tag.getName()); }
			public void handleText(String text) { events.add("text " + text); }
			public void handleComment(String text) { events.add("comment " + text); }
			public void handleDeclare(String text) { events.add("declare " + text); }
			public void handleBlockContents(String text) { events.add("block " + text); }
			public void handleError(String error) { events.add("error"); }
		}, expand).parse();
		return events;
	}

	@Test
	public void tagsAttributesAndOtherMarkupReachTheirCallbacks() throws Exception {
		// Mixes a declaration, a comment, a bare < in text, an empty-valued attribute, a script
		// holding </p> and an empty style element.
		List<String> events = parse("<!DOCTYPE html><!-- c --><FORM Action=\"a?x=1&amp;y=2\" method='post'>"
				+ "a < b<input type=checkbox name=\"c\" checked/></form>"
				+ "<script>if (a<b) x='</p>';</script><style></style>", true);
		// The comment keeps its own spaces, hence two spaces after the word comment, and the empty
		// style element gives no block event.
		assertEquals(List.of("declare DOCTYPE html", "comment  c ",
				"start form action=a?x=1&y=2 method=post", "text a < b",
				"start input type=checkbox name=c checked=null", "end form",
				"start script", "block if (a<b) x='</p>';", "end script", "start style", "end style"), events);
	}

	@Test
	public void charReferencesInAttributesAreKeptWithoutExpansion() throws Exception {
		// With expansion off, &amp; stays in the attribute value, and text is always passed as
		// written.
		assertEquals(List.of("start a href=?x=1&amp;y=2", "text &amp; b"),
				parse("<a href=\"?x=1&amp;y=2\">&amp; b", false));
	}

	@Test
	public void malformedMarkupIsReportedAndParsingGoesOn() throws Exception {
		// After each error the parser goes on: the unclosed quote spoils only <a href="1, and the
		// open comment runs to the end.
		assertEquals(List.of("text x", "error", "start b", "text y", "error"),
				parse("x<a href=\"1<b>y<!-- open", true));
		assertEquals(List.of("error", "start p"), parse("<i x <p>", false));
	}
}
