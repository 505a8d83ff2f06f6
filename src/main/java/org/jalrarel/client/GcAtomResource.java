package org.jalrarel.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jalrarel.GpelConstants;
import org.xmlpull.infoset.XmlElement;

/**
 * Web resource that is represented by Atom XML, and resources it links to.
 */
public class GcAtomResource implements GcWebResource {
  private XmlElement xml;
  private URI location;
  private String rel;
  private GpelClient client;
  private GcLinkFilter filter;
  private List<GcWebResource> linkedResources = new ArrayList<GcWebResource>();

  /**
   * @param xml
   */
  public GcAtomResource(XmlElement xml) {
    this.xml = xml;
  }

  /**
   * Returns XML of this resource.
   * @return
   */
  public XmlElement xml() {
    return xml;
  }

  /**
   * Replaces XML of this resource.
   * @param xml
   */
  public void xmlSet(XmlElement xml) {
    this.xml = xml;
  }

  public URI getLocation() {
    return location;
  }

  public void setLocation(URI location) {
    this.location = location;
  }

  public String getRel() {
    return rel;
  }

  public void setRel(String rel) {
    this.rel = rel;
  }

  /**
   * Sets client used to load and store this resource and its linked resources.
   * @param client
   */
  public void setClient(GpelClient client) {
    this.client = client;
  }

  /**
   * Sets filter that decides which links are loaded.
   * @param filter
   */
  public void setFilter(GcLinkFilter filter) {
    this.filter = filter;
  }

  /**
   * Returns resources loaded from links.
   * @return
   */
  public List<GcWebResource> getLinkedResources() {
    return linkedResources;
  }

  /**
   * Loads resource of each atom:link whose rel is accepted by the filter.
   * @throws GcException when linked resource can not be loaded
   */
  public void loadResourcesFromLinks() {
    linkedResources = new ArrayList<GcWebResource>();
    for(XmlElement link : xml.elements(GpelConstants.ATOM_NS, "link")) {
      String linkRel = link.attributeValue("rel");
      String href = link.attributeValue("href");
      if(href != null && filter.accept(linkRel)) {
        linkedResources.add(client.loadResource(URI.create(href), linkRel));
      }
    }
  }

  /**
   * Stores each linked resource and then this resource.
   * @throws GcException when engine can not store them
   */
  public void saveLinkedResources() {
    for(GcWebResource res : linkedResources) {
      client.storeResource(res);
    }
    client.storeResource(this);
  }
}
