/*
 * Presents a Category's SearchInfo entries as a Swing list model. It reads each entry straight
 * from the category, sorts them once on creation, and fires list events when entries are added,
 * removed or reloaded.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import javax.swing.AbstractListModel;

import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;

class SearchInfoListModel extends AbstractListModel {
  private Category category_;

  SearchInfoListModel(final Category category) {
    this.category_ = category;
    this.category_.sortSearchInfo();
  }

  public int getSize() {
    return this.category_.searchInfoSize();
  }

  /**
   * {@link #category_ category_}から指定したindex値の位置にある
   * {@link SearchInfo}を返す。
   * 
   * @param index 要素のインデックス
   * @return 指定したインデックス位置にある要素
   */
  public Object getElementAt(final int index) {
    return this.category_.getSearchInfo(index);
  }

  /**
   * {@link #category_ category_}へ要素を追加する。
   * 
   * @param element 要素
   */
  public void addElement(final SearchInfo element) {
    // The size taken before the add is reported as the added index, e.g. 4 entries give index 4.
    final int position = this.getSize();
    this.category_.addSearchInfo(element);

    this.fireIntervalAdded(this, position, position);
  }

  /**
   * {@link #category_ category_}から要素を削除する。
   * 
   * @param element 削除する要素
   */
  public void remove(final SearchInfo element) {
    // The index returned by removeSearchInfo is reported as the removed position.
    final int index = this.category_.removeSearchInfo(element);
    this.fireIntervalRemoved(this, index, index);
  }

  /**
   * すべてのコンポーネントに再描画を通知する。
   */
  public void reload() {
    // The reported range runs from 0 to getSize(), one past the last index.
    this.fireContentsChanged(this, 0, this.getSize());
  }
}
