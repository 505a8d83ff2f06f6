// Stand-in for the org.xmlpull.infoset builder: only the members this project calls, handing
// the work to the JDK's own XML (javax.xml.parsers and the DOM Load and Save serializer).
package org.xmlpull.infoset;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Creates, parses and serializes XML elements.
 */
public class XmlInfosetBuilder {
  private final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

  private XmlInfosetBuilder() {
    factory.setNamespaceAware(true);
  }

  /**
   * Returns a new builder.
   */
  public static XmlInfosetBuilder newInstance() {
    return new XmlInfosetBuilder();
  }

  /**
   * Creates a new element that is the root of its own document.
   */
  public XmlElement newFragment(String namespace, String name) {
    Document doc = newDocument(null);
    doc.appendChild(doc.createElementNS(namespace, name));
    return new XmlElement(doc.getDocumentElement());
  }

  /**
   * Parses a namespace-aware document and returns its root element.
   * @throws IllegalStateException when the input is not well-formed XML
   */
  public XmlElement parseFragmentFromInputStream(InputStream is) {
    return new XmlElement(newDocument(is).getDocumentElement());
  }

  /**
   * Serializes an element, with its namespace declarations and no XML declaration.
   */
  public String serializeToString(XmlElement el) {
    try {
      DOMImplementationLS ls = (DOMImplementationLS)
          el.getDom().getOwnerDocument().getImplementation();
      LSSerializer serializer = ls.createLSSerializer();
      serializer.getDomConfig().setParameter("xml-declaration", false);
      return serializer.writeToString(el.getDom());
    } catch(Exception e) {
      throw new IllegalStateException("could not serialize XML", e);
    }
  }

  private synchronized Document newDocument(InputStream is) {
    try {
      return is == null ? factory.newDocumentBuilder().newDocument()
          : factory.newDocumentBuilder().parse(is);
    } catch(Exception e) {
      throw new IllegalStateException("could not parse XML: "+e.getMessage(), e);
    }
  }
}
