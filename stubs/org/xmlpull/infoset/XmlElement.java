// Stand-in for the org.xmlpull.infoset element type: only the members this project calls,
// handing the work to the JDK's own DOM (org.w3c.dom).
package org.xmlpull.infoset;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML element backed by a DOM element. A null namespace matches elements in any namespace.
 */
public class XmlElement {
  private final Element dom;

  XmlElement(Element dom) {
    this.dom = dom;
  }

  Element getDom() {
    return dom;
  }

  /**
   * Returns the first child element with that namespace and name, or null.
   */
  public XmlElement element(String namespace, String name) {
    for(XmlElement child : elements(namespace, name)) {
      return child;
    }
    return null;
  }

  /**
   * Returns the child elements with that namespace and name, in document order.
   */
  public Iterable<XmlElement> elements(String namespace, String name) {
    List<XmlElement> children = new ArrayList<XmlElement>();
    for(Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
      if(n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName())
         && (namespace == null || namespace.equals(n.getNamespaceURI()))) {
        children.add(new XmlElement((Element) n));
      }
    }
    return children;
  }

  /**
   * Returns the first child element with that name in any namespace.
   * @throws IllegalStateException when there is none
   */
  public XmlElement requiredElement(String name) {
    XmlElement child = element(null, name);
    if(child == null) throw new IllegalStateException(
        "missing element "+name+" in "+dom.getLocalName());
    return child;
  }

  /**
   * Returns the text content of this element.
   */
  public String requiredText() {
    return dom.getTextContent();
  }

  /**
   * Returns the value of the attribute with no namespace, or null when absent.
   */
  public String attributeValue(String name) {
    return dom.hasAttribute(name) ? dom.getAttribute(name) : null;
  }

  /**
   * Appends a new child element and returns it.
   */
  public XmlElement addElement(String namespace, String name) {
    Element child = dom.getOwnerDocument().createElementNS(namespace, name);
    dom.appendChild(child);
    return new XmlElement(child);
  }

  /**
   * Replaces the content of this element with text.
   */
  public void setText(String text) {
    dom.setTextContent(text);
  }

  /**
   * Sets an attribute with no namespace.
   */
  public void setAttributeValue(String name, String value) {
    dom.setAttribute(name, value);
  }
}
