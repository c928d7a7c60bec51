/*
 * Read-only pair of a category and a search-word group root, passed by DetailDialog to
 * CategoryPanel as property change values.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;

class Couple {
	private Category category_;
	private SearchWordGroup group_;
	Couple(Category category, SearchWordGroup group) {
		category_  = category;
		group_ = group;
	}
	Category category() { return category_; }
	SearchWordGroup group() { return group_; }
}
