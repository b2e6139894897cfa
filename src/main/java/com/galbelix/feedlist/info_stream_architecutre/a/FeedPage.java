/*
 * Holds one loaded page of feed items, with a title that starts empty and has no setter.
 */
package com.galbelix.feedlist.info_stream_architecutre.a;

import java.util.List;

public class FeedPage<T> {
  private String title = "";
  private List<T> items;

  public List<T> getItems() {
    return items;
  }

  public String getTitle() {
    return title;
  }

  public FeedPage(List items) {
    this.items = items;
  }
}
