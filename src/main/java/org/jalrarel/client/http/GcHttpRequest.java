package org.jalrarel.client.http;

import java.net.URI;

import org.xmlpull.infoset.XmlElement;

/**
 * HTTP request to send to GPEL engine.
 */
public class GcHttpRequest {
  /**
   * HTTP methods used by client.
   */
  public enum Method { GET, POST, PUT }

  private Method method;
  private URI location;
  private String contentType;
  private XmlElement content;

  /**
   * Request without content.
   * @param method
   * @param location
   */
  public GcHttpRequest(Method method, URI location) {
    this(method, location, null, null);
  }

  /**
   * Request with XML content.
   * @param method
   * @param location
   * @param contentType
   * @param content
   */
  public GcHttpRequest(Method method, URI location, String contentType, XmlElement content) {
    this.method = method;
    this.location = location;
    this.contentType = contentType;
    this.content = content;
  }

  public Method getMethod() {
    return method;
  }

  public URI getLocation() {
    return location;
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * @return XML content to send, null if there is none
   */
  public XmlElement getContent() {
    return content;
  }
}
