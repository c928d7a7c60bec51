/*
 * Prior-page rule that matches a link by its name attribute. createPriorPage lets clone produce a
 * PriorLink, so copies keep this type.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import jp.gr.java_conf.p_chin.page_scanner.parser.Link;

/**
 * 抜き出されるページのリンクテキスト。
 */
public class PriorLink extends PriorPage {

	/** 
	 * @see PriorPage#createPriorPage()
	 */
	protected PriorPage createPriorPage() {
		return new PriorLink();
	}

	/** 
	 * @see PriorPage#getComparedLinkAttribute(Link)
	 */
	protected String getComparedLinkAttribute(Link link) {
		return link.name;
	}
}
