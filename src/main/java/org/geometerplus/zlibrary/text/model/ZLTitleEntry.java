/*
 * Immutable title record; only code in this package can create one.
 */
package org.geometerplus.zlibrary.text.model;

public class ZLTitleEntry {
  private final String title;

  ZLTitleEntry(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
