package org.jalrarel.client;

/**
 * List of search results.
 */
public interface GcSearchList {
  /**
   * Returns results in the order they were found.
   * @return
   */
  Iterable<GcSearchResult> results();

  /**
   * Returns number of results.
   * @return
   */
  int size();
}
