/*
 * Prior-page rule that matches a link by its image attribute. createPriorPage lets clone produce a
 * PriorImage, so copies keep this type.
 */
package jp.gr.java_conf.p_chin.page_scanner.category;

import jp.gr.java_conf.p_chin.page_scanner.parser.Link;

/**
 * 抜き出されるページの画像
 */
public class PriorImage extends PriorPage {

	/** 
	 * @see PriorPage#createPriorPage()
	 */
	protected PriorPage createPriorPage() {
		return new PriorImage();
	}

	/** 
	 * @see PriorPage#getComparedLinkAttribute(Link)
	 */
	protected String getComparedLinkAttribute(Link link) {
		return link.image;
	}
}
