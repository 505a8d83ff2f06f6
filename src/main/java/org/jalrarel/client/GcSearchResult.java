package org.jalrarel.client;

import java.net.URI;

/**
 * One search hit.
 */
public interface GcSearchResult {
  /**
   * @return title of found resource, or null
   */
  String getTitle();

  /**
   * @return id of found resource, or null
   */
  URI getId();

  /**
   * @return last modification time, -1 when unknown
   */
  long getLastModfied();
}
