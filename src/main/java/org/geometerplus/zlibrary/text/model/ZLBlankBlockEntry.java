/*
 * Immutable height record for a blank block; only this package can create one.
 */
package org.geometerplus.zlibrary.text.model;

public class ZLBlankBlockEntry {
  private final short height;

  ZLBlankBlockEntry(short height) {
    this.height = height;
  }

  public short getHeight() {
    return height;
  }
}
