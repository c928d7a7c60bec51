/*
 * Exposes a CategoryList to Swing list views, sorting it once when the model is built. Each
 * mutator changes the list first and then fires an event for that single index, so attached views
 * redraw only that row.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import javax.swing.AbstractListModel;

import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.CategoryList;

public class CategoryListModel extends AbstractListModel {

	private CategoryList list_;
	
	public CategoryListModel(CategoryList list) {
		list_ = list;
		list.sort();
	}
	
	public int getSize() {
		return list_.size();
	}

	public Object getElementAt(int index) {
		return list_.get(index);
	}
	
	public void add(int index, Category category) {
		list_.add(index, category);
		fireIntervalAdded(this, index, index);
	}
	
	/**
	 * Appends at the end, so the list's size before the add becomes the new element's index.
	 */
	public void addElement(Category category) {
		int index = list_.size();
		list_.add(category);
		fireIntervalAdded(this, index, index);
	}
	
	public Category remove(int index) {
		Category category = list_.remove(index);
		fireIntervalRemoved(this, index, index);
		return category;
	}
	
	public int remove(Category category) {
		int i = list_.remove(category);
		fireIntervalRemoved(this, i, i);
		return i;
	}

}
