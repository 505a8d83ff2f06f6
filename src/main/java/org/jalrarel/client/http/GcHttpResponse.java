package org.jalrarel.client.http;

import java.net.URI;

import org.xmlpull.infoset.XmlElement;

/**
 * HTTP response received from GPEL engine.
 */
public class GcHttpResponse {
  private URI location;
  private XmlElement xml;

  /**
   * @param requestLocation URI that request was sent to
   * @param locationHeader value of Location header, or null
   * @param xml parsed body, or null when body is empty
   */
  public GcHttpResponse(URI requestLocation, String locationHeader, XmlElement xml) {
    this.location = locationHeader == null ? requestLocation
        : requestLocation.resolve(locationHeader);
    this.xml = xml;
  }

  /**
   * @return true if response has body
   */
  public boolean hasContent() {
    return xml != null;
  }

  /**
   * Returns Location header resolved against request URI, or request URI when there is none.
   * @return
   */
  public URI getLocation() {
    return location;
  }

  /**
   * @return parsed body, null when body is empty
   */
  public XmlElement getXml() {
    return xml;
  }
}
