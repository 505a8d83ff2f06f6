package org.jalrarel;

import org.xmlpull.infoset.XmlInfosetBuilder;

/**
 * Constants shared by GPEL client and engine code.
 */
public class GpelConstants {
  /**
   * Builder used to create, parse and serialize XML.
   */
  public static final XmlInfosetBuilder BUILDER = XmlInfosetBuilder.newInstance();

  /**
   * Atom syndication format namespace.
   */
  public static final String ATOM_NS = "http://www.w3.org/2005/Atom";
}
