package org.jalrarel.client;

/**
 * Settings of search for templates - currently just the size is used.
 */
public class GcSearchRequest {
  /**
   * Types of search that engine can do.
   */
  public enum SearchType {
    /**
     * Simple default search returning up to requested number of templates.
     */
    SIMPLE
  }

  private int num;
  private SearchType searchType = SearchType.SIMPLE;

  /**
   * @param num maximum number of search results
   */
  public GcSearchRequest(int num) {
    this.num = num;
  }

  /**
   * @return maximum number of search results
   */
  public int size() {
    return num;
  }

  /**
   * @param searchType
   */
  public void setSearchType(SearchType searchType) {
    this.searchType = searchType;
  }
}
