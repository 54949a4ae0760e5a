/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.cdq.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLUtil {

	public static Document createDocument(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/** First child element of that name, or null when there is none or the node is null. */
	public static Node getChild(Node node, String name) {
		List<Node> children = getChildren(node, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** Child elements of that name, in document order; empty for a null node. */
	public static List<Node> getChildren(Node node, String name) {
		List<Node> children = new ArrayList<Node>();
		for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				children.add(child);
			}
		}
		return children;
	}
}
