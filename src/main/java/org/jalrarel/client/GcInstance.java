package org.jalrarel.client;

import org.xmlpull.infoset.XmlElement;

/**
 * Web process instance, an Atom entry with category gpel-instance.
 */
public class GcInstance extends GcAtomResource {
  /**
   * @param xml
   */
  public GcInstance(XmlElement xml) {
    super(xml);
  }
}
