/*
 * Contract for one upgrade step on a parsed DOM tree, keyed by release numbers.
 */
package jp.gr.java_conf.p_chin.page_scanner.convert;

import org.w3c.dom.Node;

public interface ConvertAgent {
    public boolean isApply (int releasedNumber);

    public int getNewReleasedNumber ();

    public void changeNodeStructure (Node root);
}
