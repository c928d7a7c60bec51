package jp.gr.java_conf.p_chin.page_scanner.gui.category;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroup;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchWordGroupProxy;

/**
 * Keeps track of group tree nodes together with their initial and modified values.
 */
class ModifiedTreeNodeHolder {

    private List list_;

    ModifiedTreeNodeHolder() {
        list_ = new ArrayList();
    }

    void addInitNode(final SearchWordTreeNode node) {
        list_.add(new ModifiedTreeNode(node));
    }

    /**
     * Records the new value of a node; a null group marks the node as removed.
     *
     * @param node the modified node
     * @param group the new group, or null
     */
    void modifyNode(
            final SearchWordTreeNode node, 
            final SearchWordGroup group) {
        // Every record whose node equals the given node is updated, not only the first. The new
        // value keeps only the group name; a null group stores null to mark removal.
        for (int ix = 0; ix < list_.size(); ix++) {
            final ModifiedTreeNode n = (ModifiedTreeNode) list_.get(ix);
            if (n.oldNode_.equals(node)) {
                SearchWordGroupProxy g = null;
                if (group != null) {
                    g = new SearchWordGroupProxy();
                    g.setGroupName(group.getGroupName());
                }
                n.newValue_ = g;
            }
        }
    }

    /**
     * Returns the new value recorded for the node whose initial value equals the given group.
     *
     * @param group the initial value to look up
     * @return the new value, or null if none matches or the node was removed
     */
    SearchWordGroupProxy getNewValue(final SearchWordGroupProxy group) {
        for (int ix = 0; ix < list_.size(); ix++) {
            final ModifiedTreeNode n = (ModifiedTreeNode) list_.get(ix);
            // Lookup is by the initial group value, so callers holding the original proxy can find
            // what it became after renaming or removal.
            if (n.initValue_.equals(group)) {
                return n.newValue_;
            }
        }

        return null;
    }

    private class ModifiedTreeNode {
        SearchWordGroupProxy initValue_;

        SearchWordTreeNode oldNode_;

        SearchWordGroupProxy newValue_;

        /**
         * The node's word must be a SearchWordGroup. The initial and new values start as separate
         * copies holding the same name, so an unmodified node maps to an equal value rather than
         * null.
         */
        private ModifiedTreeNode(final SearchWordTreeNode node) {
            final SearchWordGroup group = (SearchWordGroup) node.word();

            initValue_ = new SearchWordGroupProxy();
            initValue_.setGroupName(group.getGroupName());

            this.oldNode_ = node;

            newValue_ = new SearchWordGroupProxy();
            newValue_.setGroupName(group.getGroupName());
        }
    }
}
