/*
 * Adapts a Category to a Swing list model, reading size and elements straight from the category
 * and sorting its words once on creation. Additions and removals go through the category and then
 * fire the matching interval event, and reload tells views that every row may have changed.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import javax.swing.AbstractListModel;

import jp.gr.java_conf.p_chin.page_scanner.category.AbstractSearchWord;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;

class SearchWordListModel extends AbstractListModel {

	private Category category_;

	SearchWordListModel(final Category category) {
		category_ = category;
		category.sortSearchWord();
	}

	public int getSize() {
		return category_.searchWordSize();
	}

	public Object getElementAt(int index) {
		return category_.getSearchWord(index);
	}

	public void addElement(AbstractSearchWord word) {

		// Size is taken before adding, so the event reports the new word at the old end; e.g. with
		// 3 words the event covers index 3.
		final int index = this.getSize();
		category_.addSearchWord(word);
		fireIntervalAdded(this, index, index);
	}

	public void remove(final AbstractSearchWord word) {
		// The category returns the position the word held, which is the row views are told to
		// drop.
		final int index = category_.removeSearchWord(word);
		fireIntervalRemoved(this, index, index);
	}

	public void reload() {
		// The end index is the last element.
		fireContentsChanged(this, 0, getSize() - 1);
	}
}
