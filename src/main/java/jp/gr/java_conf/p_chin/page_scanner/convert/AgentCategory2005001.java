/*
 * Upgrades a parsed XML document whose release number is below 2005001 to the 2005001 layout. A
 * recursive walk first records each void element whose property is user, passwd, passwdPage,
 * ignored or prior. It also records the StringWithCheck and RegexProps objects found after them
 * and the text that follows their string, ignoreCase, reverse and checked properties. Only after
 * the walk are the recorded elements detached. Ignored and prior entries are rebuilt at the end of
 * the same parent as ignoredList and priorList elements holding IgnoredURL and PriorURL objects,
 * while user, passwd and passwdPage entries are dropped with nothing in their place.
 */
package jp.gr.java_conf.p_chin.page_scanner.convert;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class AgentCategory2005001 implements ConvertAgent {
    /**
     * Every recorded entry, in document order; nothing clears it, so a second changeNodeStructure
     * call on the same instance would also revisit entries from the first walk.
     */
    private ArrayList checkPoints_ = new ArrayList();
    /**
     * Entry most recently opened by the walk; objects found later are attached to it, so an object
     * is filed under the nearest preceding recorded void in document order.
     */
    private NodeAndChangeClass nodeAndChange_ = null;
    /**
     * Object whose fields the next non-blank text nodes fill; replaced each time a new
     * StringWithCheck or RegexProps object is met.
     */
    private ChangeClass change_ = null;
    /**
     * Flags set by a string, ignoreCase, reverse or checked property; each waits for the next
     * non-blank text node in document order and is cleared once that text is stored.
     */
    private boolean hasValue_ = false;
    private boolean hasIgnoreCase_ = false;
    private boolean hasReverse_ = false;
    private boolean hasChecked_ = false;

    @Override
    public boolean isApply (int releasedNumber) {
        // Strictly below, so a document already at 2005001 is not converted again: 2004012
        // applies, 2005001 does not.
        return (releasedNumber < 2005001);
    }

    @Override
    public int getNewReleasedNumber () {
        return 2005001;
    }

    @Override
    public void changeNodeStructure (Node root) {
        // Detaching waits until the whole walk is done, because removing a node during
        // followNode's sibling loop would give it a null next sibling and cut the walk short.
        this.followNode(root);
        for (int i = 0; i < this.checkPoints_.size(); i++) {
            NodeAndChangeClass nacc = (NodeAndChangeClass)this.checkPoints_.get(i);
            Node parent = nacc.node.getParentNode();
            // The whole subtree goes, including the old StringWithCheck and RegexProps objects
            // whose data was already copied into the ChangeClass entries.
            parent.removeChild(nacc.node);
        
            // Stays null for user, passwd and passwdPage, so neither branch of the class loop
            // below builds anything and those settings simply vanish.
            Node addPoint = null;
            Element el = null;

            Document doc = root.getOwnerDocument();
            // Each replacement is appended to the parent, so it ends up after the parent's
            // remaining children rather than at the removed element's position; two ignored
            // entries under one parent give two ignoredList elements.
            if ("ignored".equals(nacc.kind)) {
                el = doc.createElement("void");
                el.setAttribute("property", "ignoredList");
                Node node = parent.appendChild(el);
                el = doc.createElement("void");
                el.setAttribute("property", "constant");
                addPoint = node.appendChild(el);
            } else if ("prior".equals(nacc.kind)) {
                el = doc.createElement("void");
                el.setAttribute("property", "priorList");
                Node priorList = parent.appendChild(el);

                // maxDepth is written as 0 for every converted prior list.
                el = doc.createElement("void");
                el.setAttribute("property", "maxDepth");
                Node maxDepth = priorList.appendChild(el);
                el = doc.createElement("int");
                Node int_ = maxDepth.appendChild(el);
                int_.appendChild(doc.createTextNode("0"));
                
                el = doc.createElement("void");
                el.setAttribute("property", "priors");
                addPoint = priorList.appendChild(el);
            }
            for (int j = 0; j < nacc.classes.size(); j++) {
                ChangeClass cc = (ChangeClass)nacc.classes.get(j);
                // Entries whose reverse text is exactly true are skipped, so reversed ignore
                // patterns are not carried over; any other reverse value, or none, is kept.
                if ("ignored".equals(nacc.kind)
                        && (!"true".equals(cc.reverse))) {
                    el = doc.createElement("void");
                    el.setAttribute("method", "add");
                    Node node = addPoint.appendChild(el);
                    el = doc.createElement("object");
                    el.setAttribute("class", "jp.gr.java_conf.p_chin.page_scanner.category.IgnoredURL");
                    Node url = node.appendChild(el);
                    el = doc.createElement("void");
                    el.setAttribute("property", "input");
                    Node input = url.appendChild(el);
                    el = doc.createElement("string");
                    Node string = input.appendChild(el);
                    Text text = null;
                    // Any recorded checked text, true or false alike, turns the value into a
                    // pattern via modifyRegex and adds a regex property carrying that same text,
                    // so value foo with checked true becomes input .*foo.* and regex true.
                    if (cc.checked != null) {
                        text = doc.createTextNode(this.modifyRegex(cc.value));
                    } else {
                        text = doc.createTextNode(cc.value);
                    }
                    string.appendChild(text);
                    if (cc.checked != null) {
                        el = doc.createElement("void");
                        el.setAttribute("property", "regex");
                        Node regex = url.appendChild(el);
                        el = doc.createElement("boolean");
                        Node bool = regex.appendChild(el);
                        text = doc.createTextNode(cc.checked); 
                        bool.appendChild(text);
                    }
                } else if ("prior".equals(nacc.kind)) {
                    el = doc.createElement("void");
                    el.setAttribute("method", "add");
                    Node node = addPoint.appendChild(el);
                    el = doc.createElement("object");
                    el.setAttribute("class", "jp.gr.java_conf.p_chin.page_scanner.category.PriorURL");
                    Node url = node.appendChild(el);
                    el = doc.createElement("void");
                    el.setAttribute("property", "level");
                    Node level = url.appendChild(el);
                    el = doc.createElement("int");
                    Node int_ = level.appendChild(el);
                    Text text = doc.createTextNode("0");
                    int_.appendChild(text);
                    el = doc.createElement("void");
                    el.setAttribute("property", "input");
                    Node input = url.appendChild(el);
                    el = doc.createElement("string");
                    Node string = input.appendChild(el);
                    text = null;
                    // Same checked rule as for ignored entries: a null checked keeps the value as
                    // it is and adds no regex property.
                    if (cc.checked != null) {
                        text = doc.createTextNode(this.modifyRegex(cc.value));
                    } else {
                        text = doc.createTextNode(cc.value);
                    }
                    string.appendChild(text);
                    if (cc.checked != null) {
                        el = doc.createElement("void");
                        el.setAttribute("property", "regex");
                        Node regex = url.appendChild(el);
                        el = doc.createElement("boolean");
                        Node bool = regex.appendChild(el);
                        text = doc.createTextNode(cc.checked); 
                        bool.appendChild(text);
                    }
                }
            }
        }
    }

    /**
     * Wraps a pattern so it matches anywhere: abc becomes .*abc.*, .*abc becomes .*abc.*, and .*
     * is returned unchanged since it both starts and ends with .*.
     */
    private String modifyRegex (String value) {
        String result = value;
        if (!result.startsWith(".*")) {
            result = new StringBuffer().append(".*").append(result).toString();
        }
        if (!result.endsWith(".*")) {
            result = new StringBuffer().append(result).append(".*").toString();
        }
        return result;
    }

    /**
     * Depth-first walk in document order; a node's attributes are handled before its children, so
     * a recorded void is current before the objects inside it are seen.
     */
    private void followNode (Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            // Whitespace between elements trims to empty and is skipped, so it never consumes a
            // waiting flag; stored values are trimmed too.
            String value = node.getNodeValue().trim();
            if (!"".equals(value)) {
                // Only one flag is served per text node, in this order, so if several are pending
                // the value flag takes the text and the others wait for later text.
                if (this.hasValue_) {
                    this.change_.value = value;
                    this.hasValue_ = false;
                } else if (this.hasIgnoreCase_) {
                    this.change_.ignoreCase = value;
                    this.hasIgnoreCase_ = false;
                } else if (this.hasReverse_) {
                    this.change_.reverse = value;
                    this.hasReverse_ = false;
                } else if (this.hasChecked_) {
                    this.change_.checked = value;
                    this.hasChecked_ = false;
                }
            }
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            String name = node.getNodeName();
            if ("void".equals(name)) {
                NamedNodeMap map = node.getAttributes();
                if (map != null) {
                    // Only a property attribute matters; any other attribute of a void element
                    // falls through every test.
                    for (int i = 0; i < map.getLength(); i++) {
                        Node attr = map.item(i);
                        if ("property".equals(attr.getNodeName())
                                && "user".equals(attr.getNodeValue())) {
                            this.nodeAndChange_ = new NodeAndChangeClass("user", node);
                            this.checkPoints_.add(this.nodeAndChange_);
                        } else if ("property".equals(attr.getNodeName())
                                && "passwd".equals(attr.getNodeValue())) {
                            this.nodeAndChange_ = new NodeAndChangeClass("passwd", node);
                            this.checkPoints_.add(this.nodeAndChange_);
                        } else if ("property".equals(attr.getNodeName())
                                && "passwdPage".equals(attr.getNodeValue())) {
                            this.nodeAndChange_ = new NodeAndChangeClass("passwdPage", node);
                            this.checkPoints_.add(this.nodeAndChange_);
                        } else if ("property".equals(attr.getNodeName())
                                && "ignored".equals(attr.getNodeValue())) {
                            this.nodeAndChange_ = new NodeAndChangeClass("ignored", node);
                            this.checkPoints_.add(this.nodeAndChange_);
                        } else if ("property".equals(attr.getNodeName())
                                && "prior".equals(attr.getNodeValue())) {
                            this.nodeAndChange_ = new NodeAndChangeClass("prior", node);
                            this.checkPoints_.add(this.nodeAndChange_);
                        } else if ("property".equals(attr.getNodeName())
                                && "string".equals(attr.getNodeValue())) {
                            this.hasValue_ = true;
                        } else if ("property".equals(attr.getNodeName())
                                && "ignoreCase".equals(attr.getNodeValue())) {
                            this.hasIgnoreCase_ = true;
                        } else if ("property".equals(attr.getNodeName())
                                && "reverse".equals(attr.getNodeValue())) {
                            this.hasReverse_ = true;
                        } else if ("property".equals(attr.getNodeName())
                                && "checked".equals(attr.getNodeValue())) {
                            this.hasChecked_ = true;
                        }
                    }
                }
            } else if ("object".equals(name)) {
                NamedNodeMap map = node.getAttributes();
                if (map != null) {
                    for (int i = 0; i < map.getLength(); i++) {
                        Node attr = map.item(i);
                        if ("class".equals(attr.getNodeName())
                                && "jp.gr.java_conf.p_chin.com.util.StringWithCheck".equals(attr.getNodeValue())) {
                            // Values read from here on go to this new object until the next
                            // StringWithCheck or RegexProps object appears.
                            this.change_ = new ChangeClass("StringWithCheck");
                            this.nodeAndChange_.classes.add(this.change_);
                        }
                        if ("class".equals(attr.getNodeName())
                                && "jp.gr.java_conf.p_chin.com.util.RegexProps".equals(attr.getNodeValue())) {
                            this.change_ = new ChangeClass("RegexProps");
                            this.nodeAndChange_.classes.add(this.change_);
                        }
                    }
                }
            }
        
            // Children are visited for every element, recorded or not, so objects and values are
            // found at any depth.
            Node child = node.getFirstChild();
            while (child != null) {
                this.followNode(child);
                child = child.getNextSibling();
            }    
        }
    }

    /**
     * One recorded void element: kind is the property value that matched, node the element to
     * detach, classes the ChangeClass entries found after it in order.
     */
    private class NodeAndChangeClass {
        String kind;
        Node node;
        ArrayList classes;
    
        NodeAndChangeClass (String kind, Node node) {
            this.kind = kind;
            this.node = node;
            this.classes = new ArrayList();
        }
    }

    /**
     * Text gathered for one StringWithCheck or RegexProps object; each field stays null when its
     * property never appeared, and a null checked means the value is written without regex
     * treatment.
     */
    private class ChangeClass {
        String name;
        String ignoreCase;
        String checked;
        String reverse;
        String value;
    
        ChangeClass (String name) {
            this.name = name;
        }
    }
}
