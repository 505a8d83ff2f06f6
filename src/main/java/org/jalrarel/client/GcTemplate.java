package org.jalrarel.client;

import java.net.URI;

import org.jalrarel.GpelConstants;
import org.xmlpull.infoset.XmlElement;

/**
 * Web process template, an Atom entry with category gpel-template.
 */
public class GcTemplate extends GcAtomResource {
  /**
   * Creates new template that is not yet deployed.
   * @param client
   * @param title
   * @param filter
   */
  public GcTemplate(GpelClient client, String title, GcLinkFilter filter) {
    super(GpelConstants.BUILDER.newFragment(GpelConstants.ATOM_NS, "entry"));
    xml().addElement(GpelConstants.ATOM_NS, "title").setText(title);
    xml().addElement(GpelConstants.ATOM_NS, "category").setAttributeValue("term", "gpel-template");
    setClient(client);
    setFilter(filter);
  }

  /**
   * @param xml
   */
  public GcTemplate(XmlElement xml) {
    super(xml);
  }

  /**
   * Returns template id given by engine, null before template is deployed.
   * @return
   */
  public URI getTemplateId() {
    XmlElement id = xml().element(GpelConstants.ATOM_NS, "id");
    return id == null ? null : URI.create(id.requiredText());
  }
}
