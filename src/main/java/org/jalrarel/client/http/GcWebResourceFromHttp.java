package org.jalrarel.client.http;

import org.jalrarel.client.GcWebResource;

/**
 * Makes web resources from HTTP responses.
 */
public interface GcWebResourceFromHttp {
  /**
   * @param resp response with content
   * @param rel rel value of link resource was loaded from, or null
   * @return
   */
  GcWebResource createResourceFromHttp(GcHttpResponse resp, String rel);
}
