package org.jalrarel.client;

/**
 * Accepts links that GPEL defines, those with rel starting with "gpel.".
 */
public class GcDefaultSupportedLinksFilter implements GcLinkFilter {
  public boolean accept(String rel) {
    return rel != null && rel.startsWith("gpel.");
  }
}
