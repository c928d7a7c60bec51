/*
 * Lets a drag from a JTree copy the original URL of the selected page as plain text.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;

import jp.gr.java_conf.p_chin.com.gui.dnd.TextTransferable;

public class TreeURLTransferHandler extends TransferHandler {

    protected Transferable createTransferable(JComponent c) {
        return new TreeURLTransferable(c);
    }

    public int getSourceActions(JComponent c) {
        // Only copying is offered, so a drop never moves the tree node.
        return COPY;
    }

    private class TreeURLTransferable extends TextTransferable {

        JComponent comp;

        TreeURLTransferable(JComponent comp) {
            this.comp = comp;
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            // The URL is read when the data is requested, taken from the last node of the tree's
            // selection path, which is cast to PageInfoTreeNode.
            String url = ((PageInfoTreeNode) ((JTree) comp).getSelectionPath()
                            .getLastPathComponent()).page().getOriginalURL().toString();

            // Only flavors whose representation class is String get the URL.
            if (String.class.equals(flavor.getRepresentationClass())) {
                return url;
            }
            throw new UnsupportedFlavorException(flavor);
        }

    }

}
