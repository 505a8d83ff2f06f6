package org.jalrarel.client.http;

import org.jalrarel.GpelConstants;
import org.jalrarel.client.GcAtomResource;
import org.jalrarel.client.GcInstance;
import org.jalrarel.client.GcTemplate;
import org.jalrarel.client.GcWebResource;
import org.xmlpull.infoset.XmlElement;

/**
 * Makes GcTemplate from entry with category gpel-template, GcInstance from entry
 * with category gpel-instance and GcAtomResource from any other XML.
 */
public class GcDefaultWebResourceFromHttp implements GcWebResourceFromHttp {
  private static final GcDefaultWebResourceFromHttp INSTANCE = new GcDefaultWebResourceFromHttp();

  /**
   * @return the only instance
   */
  public static GcDefaultWebResourceFromHttp getInstance() {
    return INSTANCE;
  }

  public GcWebResource createResourceFromHttp(GcHttpResponse resp, String rel) {
    XmlElement xml = resp.getXml();
    XmlElement category = xml.element(GpelConstants.ATOM_NS, "category");
    String term = category == null ? null : category.attributeValue("term");
    if("gpel-template".equals(term)) {
      return new GcTemplate(xml);
    } else if("gpel-instance".equals(term)) {
      return new GcInstance(xml);
    }
    return new GcAtomResource(xml);
  }
}
