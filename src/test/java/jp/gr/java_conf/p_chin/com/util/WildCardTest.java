/*
 * Checks that a WildCard pattern accepts matching texts and rejects near misses, with * standing
 * for any run of characters, ? for exactly one, and a backslash matching itself.
 */
package jp.gr.java_conf.p_chin.com.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildCardTest {

	@Test
	public void starTriesEveryLaterPlaceInTheText() {
		String[][] matching = { { "*ple", "apple" }, { "*.html", "v1.2.html" }, { "*b", "abab" },
				{ "*apple*", "banana apple" }, { "a*?c", "abbc" },
				{ "a\\b", "a\\b" } };
		for (String[] m : matching) {
			assertTrue(m[0] + " " + m[1], new WildCard(m[0]).equals(m[1]));
		}
		// Each near miss differs by one point: a required character is missing, the text is too
		// short for ?, or a character differs.
		String[][] notMatching = { { "*ple", "apples" }, { "*.html", "v1.2.htm" }, { "*b", "abac" },
				{ "*apple*", "banana appl" }, { "a*?c", "ac" }, { "ab*c", "ab" },
				{ "a\\b", "axb" } };
		for (String[] n : notMatching) {
			assertFalse(n[0] + " " + n[1], new WildCard(n[0]).equals(n[1]));
		}
	}
}
