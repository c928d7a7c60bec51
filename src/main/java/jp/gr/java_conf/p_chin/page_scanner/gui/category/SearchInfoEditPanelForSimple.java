/*
 * Edit panel variant with a read-only page name and disabled reset.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.category;

class SearchInfoEditPanelForSimple extends SearchInfoEditPanel {

  SearchInfoEditPanelForSimple() {
    this.pageField_.setEditable(false);
    this.reset_.setEnabled(false);
  }
}
