// Stand-in for the ksoap2 SOAP client library, which no registry here serves: only what
// LocationService uses, written from its calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP element: a request with its text parameters, or an answer whose children are either
 * text (an empty element gives "") or nested SoapObjects.
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String name) {
		// A missing name gives null here, whereas ksoap2's own SoapObject throws a
		// RuntimeException for an unknown property.
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	Element toElement(Document doc) {
		Element element = doc.createElementNS(namespace.isEmpty() ? null : namespace, name);
		for (int i = 0; i < names.size(); i++) {
			Element child = doc.createElement(names.get(i));
			child.setTextContent(String.valueOf(values.get(i)));
			element.appendChild(child);
		}
		return element;
	}

	static SoapObject fromElement(Element element) {
		String ns = element.getNamespaceURI();
		SoapObject object = new SoapObject(ns == null ? "" : ns, element.getLocalName());
		for (Element child = firstChild(element); child != null; child = next(child.getNextSibling())) {
			object.addProperty(child.getLocalName(),
					firstChild(child) != null ? fromElement(child) : child.getTextContent());
		}
		return object;
	}

	static Element firstChild(Node parent) {
		return parent == null ? null : next(parent.getFirstChild());
	}

	private static Element next(Node node) {
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
