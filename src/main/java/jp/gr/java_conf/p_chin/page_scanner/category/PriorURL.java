/*
 * Prior-page rule that matches a link by its link attribute. Beyond the base check, checkValue
 * requires a non-regex input to parse as a URL, and a MalformedURLException is thrown otherwise.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import java.net.URL;

import jp.gr.java_conf.p_chin.page_scanner.parser.Link;

/**
 * 抜き出されるページのURL。
 */
public class PriorURL extends PriorPage {

	/** 
	 * @see PriorPage#createPriorPage()
	 */
	protected PriorPage createPriorPage() {
		return new PriorURL();
	}

	/** 
	 * @see PriorPage#getComparedLinkAttribute(Link)
	 */
	protected String getComparedLinkAttribute(Link link) {
		return link.link;
	}

	/** 
	 * @see PriorPage#checkValue()
	 */
	public void checkValue() throws Exception {
		super.checkValue();
		if(!regex_) {
			new URL(input_);
		}
	}
}
