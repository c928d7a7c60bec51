/*
 * Loads an XML file into a DOM tree, lets a ConvertAgent rewrite it, stamps the agent's release
 * number into the document and writes the tree back out as UTF-8. getReleasedNumber finds the text
 * node under the void element with property ID and remembers it in idNode_. convert can update
 * that number only when getReleasedNumber has already run, since setReleasedNumber does nothing
 * while idNode_ is null. output serializes by hand, writing only elements, text and entity
 * references below the root element.
 */
package jp.gr.java_conf.p_chin.page_scanner.convert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLConverter {
    private File newFile_;
    private Document doc_;
    private Node root_;
    /**
     * Text node holding the release number; set only by getReleasedNumber.
     */
    private Node idNode_;

    public XMLConverter (File source, File output) throws ParserConfigurationException,
            SAXException, IOException {
        this.newFile_ = output;
    
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references stay in the tree as their own nodes, and followNodeAndWrite prints
        // them back as &name; instead of their expansion.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        this.doc_ = builder.parse(source);
        this.root_ = this.doc_.getDocumentElement();
    }

    /**
     * The agent edits the tree in place; the release number is changed only after that edit.
     */
    public void convert (ConvertAgent agent) {
        agent.changeNodeStructure(this.root_);
        this.setReleasedNumber(agent.getNewReleasedNumber());
    }

    public void output () throws IOException {
        PrintWriter out = null;
        try {
            out = new PrintWriter(
                    new BufferedWriter(
                            new OutputStreamWriter(
                                    new FileOutputStream(this.newFile_), "UTF-8")));
            // Only the document element is written after the declaration, so anything outside it
            // in the source, such as a DOCTYPE, is not reproduced.
            out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.print("\n");
            this.followNodeAndWrite(out, this.root_);
            // PrintWriter keeps write errors to itself, so they are asked for before closing.
            if (out.checkError()) {
                // The exception message is just the output path.
                throw new IOException(this.newFile_.getPath());
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Other node kinds, such as comments, CDATA sections and processing instructions, fall through
     * every branch and are written as nothing; elements always get an explicit end tag, even when
     * empty, as in <int></int>.
     */
    private void followNodeAndWrite (PrintWriter out, Node node) throws IOException {
        if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
            String name = new StringBuffer().append("&").append(node.getNodeName()).append(";").toString();
            out.print(name);
        } else if (node.getNodeType() == Node.TEXT_NODE) {
            out.print(this.escape(node.getNodeValue()));
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            String name = node.getNodeName();
            out.print(new StringBuffer().append("<").append(name).toString());
            NamedNodeMap map = node.getAttributes();
            if (map != null) {
                for (int i = 0; i < map.getLength(); i++) {
                    Node attr = map.item(i);
                    String attr_key = attr.getNodeName();
                    String attr_val = this.escape(attr.getNodeValue());
                    out.print(new StringBuffer().append(" ").append(
                            attr_key).append("=\"").append(attr_val).append("\"").toString());
                }
            }
            out.print(">");
        
            Node child = node.getFirstChild();
            while (child != null) {
                this.followNodeAndWrite(out, child);
                child = child.getNextSibling();
            }
        
            out.print(new StringBuffer().append("</").append(name).append(">").toString());
        }
    }

    // Parsed text holds the characters behind &amp; etc., so they have to be escaped again on output.
    private String escape (String value) {
        if (value == null) {
            return value;
        }
        // Ampersand goes first; otherwise the & inside &lt; would be escaped again into &amp;lt;.
        // For example a<"b"&c becomes a&lt;&quot;b&quot;&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void setReleasedNumber (int ver) {
        // Rescanning refreshes idNode_ and leaves the number alone when the current ID text does
        // not parse, or parses to -1; otherwise the text is replaced outright, so a stored 2004001
        // becomes 2005001 and loses any surrounding whitespace.
        if (this.idNode_ != null) {
            if (-1 == this.getReleasedNumber()) {
                return;
            }
            this.idNode_.setNodeValue(String.valueOf(ver));
        }
    }

    public int getReleasedNumber () {
        // Scans void elements in document order; the first one with property ID that holds a
        // string child with non-blank text decides the result.
        NodeList list = this.doc_.getElementsByTagName("void");
        int voidCount = list.getLength();
        for (int i = 0; i < voidCount; i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap map = node.getAttributes();
                if (map != null) {
                    for (int j = 0; j < map.getLength(); j++) {
                        Node attr = map.item(j);
                        if (attr != null) {
                            if ("property".equals(attr.getNodeName())
                                    && "ID".equals(attr.getNodeValue())) {
                                for (Node child = node.getFirstChild();
                                        child != null;
                                        child = child.getNextSibling()) {
                                    if ("string".equals(child.getNodeName())) {
                                        Node strNode = child.getFirstChild();
                                        while (strNode != null) {
                                            // Blank text nodes are stepped over, so <string>
                                            // 2004001 </string> yields 2004001.
                                            String value = strNode.getNodeValue().trim();
                                            if ("".equals(value)) {
                                                strNode = strNode.getNextSibling();
                                                continue;
                                            }

                                            // Recorded even when parsing fails below, so
                                            // setReleasedNumber still has a node to rescan in that
                                            // case.
                                            this.idNode_ = strNode;
                    
                                            int ver = 0;
                                            try {
                                                ver = Integer.parseInt(value);
                                            } catch (NumberFormatException e) {
                                                return -1;
                                            }
                                            return ver;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // -1 means no ID string with non-blank text was found.
        return -1;
    }
}
