package org.jalrarel.client;

import java.net.URI;

/**
 * Resource that is kept in GPEL engine and accessed over HTTP.
 */
public interface GcWebResource {
  /**
   * Returns HTTP location of resource, null if it was never stored.
   * @return
   */
  URI getLocation();

  /**
   * @param location
   */
  void setLocation(URI location);

  /**
   * Returns rel value of link that resource was loaded from, or null.
   * @return
   */
  String getRel();

  /**
   * @param rel
   */
  void setRel(String rel);
}
