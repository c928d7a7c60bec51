/*
 * Reads the forms of a local page with HTMLFormAnalyzer once for the whole class, then checks the
 * method and field types of each form and the query string each form builds. The query test clones
 * the first form and edits its fields, showing which inputs take part and how values are encoded.
 */
package jp.gr.java_conf.p_chin.page_scanner.form;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Site;

public class FormAnalysisTest {
	/**
	 * The first form covers every input kind the analyzer reads: an &amp; in the action, unquoted
	 * attributes, a non-ASCII hidden value and an image button. The second has no action or
	 * method, and its own checked color radio.
	 */
	static final String LOGIN = "<html><body><form action=\"/login?x=1&amp;y=2\" method=\"post\">"
			+ "<input type=\"text\" name=\"user\" value=\"a b\"><input type=password name=pass>"
			+ "<input type=checkbox name=remember checked><input type=checkbox name=news value=yes>"
			+ "<input type=radio name=color value=red><input type=radio name=color value=blue checked>"
			+ "<select name=size><option value=S>S<option value=M selected>M</select>"
			+ "<input type=hidden name=token value=\"\u3042\">"
			+ "<input type=submit name=go value=Enter><input type=image name=img src=go.png>"
			+ "</form><form><input name=q><input type=radio name=color value=green checked></form></body></html>";

	/**
	 * Set once by analyze and read by both tests.
	 */
	private static FormAttributesList forms;

	@BeforeClass
	public static void analyze() throws Exception {
		Crawl.home("forms");
		try (Site site = new Site("/login.html", LOGIN)) {
			HTMLFormAnalyzer analyzer = new HTMLFormAnalyzer(new URL(site.url("/login.html")));
			analyzer.analyze();
			forms = analyzer.forms();
			// The &amp; is decoded and the relative action resolved against the page URL.
			assertEquals(site.url("/login?x=1&y=2"), forms.get(0).getAction());
		}
	}

	/**
	 * Linear search by field name; a missing name fails the test with that name.
	 */
	private static InputType input(FormAttributes form, String name) {
		for (Object o : form.inputs()) {
			if (name.equals(((InputType) o).getName())) {
				return (InputType) o;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void formsAndTheirFieldsAreReadFromThePage() {
		assertEquals(2, forms.size());
		FormAttributes login = forms.get(0);
		assertEquals("POST", login.getMethod());
		assertEquals("GET", forms.get(1).getMethod());
		List<String> types = new ArrayList<>();
		for (Object o : login.inputs()) {
			types.add(((InputType) o).getType());
		}
		// The select with a single choice is reported as select-one.
		assertEquals(List.of("text", "password", "checkbox", "checkbox", "radio", "select-one", "hidden", "submit",
				"image"), types);
		// The second form's action and method are not given, and the expected method is GET.
		assertEquals("text", ((InputType) forms.get(1).inputs().get(0)).getType());
		// Each form gathers its own radio group, even under a name another form uses.
		assertEquals("color=green", forms.get(1).getValue());
	}

	@Test
	public void theQueryHoldsCheckedSelectedAndSentFieldsEncoded() {
		FormAttributes login = (FormAttributes) forms.get(0).clone();
		input(login, "pass").setValue("p&w");
		// Space becomes +, & becomes %26, and the hidden value becomes its UTF-8 bytes. The
		// unchecked news box, the submit button and the image button are left out.
		assertEquals("user=a+b&pass=p%26w&remember=on&color=blue&size=M&token=%E3%81%82", login.getValue());

		// A submit button counts only when marked as sending, and news counts once selected; each
		// goes in at its place in field order.
		input(login, "go").setSending(true);
		input(login, "news").setSelected(true);
		assertEquals("user=a+b&pass=p%26w&remember=on&news=yes&color=blue&size=M&token=%E3%81%82&go=Enter",
				login.getValue());

		input(login, "go").setSending(false);
		InputImage image = (InputImage) input(login, "img");
		// go is unmarked first, so only the image is sent, as img.x and img.y with its
		// coordinates.
		image.setSending(true);
		image.setX(3);
		image.setY(14);
		// The clone keeps the coordinates set before it.
		InputImage copy = (InputImage) image.clone();
		assertEquals(14, copy.getY());
		assertEquals("user=a+b&pass=p%26w&remember=on&news=yes&color=blue&size=M&token=%E3%81%82&img.x=3&img.y=14",
				login.getValue());
	}
}
