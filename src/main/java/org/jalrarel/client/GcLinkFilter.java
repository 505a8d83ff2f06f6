package org.jalrarel.client;

/**
 * Decides which links of resource are followed and loaded as linked resources.
 */
public interface GcLinkFilter {
  /**
   * @param rel rel value of link
   * @return true if linked resource should be loaded
   */
  boolean accept(String rel);
}
