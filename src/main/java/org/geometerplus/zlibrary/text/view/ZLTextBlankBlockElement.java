/*
 * Text element for a blank block whose height is a short fixed when it is constructed.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextBlankBlockElement extends ZLTextElement {
  private final short height;

  public ZLTextBlankBlockElement(short height) {
    this.height = height;
  }

  public short getHeight() {
    return height;
  }
}
