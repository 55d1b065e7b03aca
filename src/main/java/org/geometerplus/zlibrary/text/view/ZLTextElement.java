package org.geometerplus.zlibrary.text.view;

/**
 * Text-engine core: one laid-out piece of a paragraph (a word, a space, a title block).
 */
public abstract class ZLTextElement {
    public static final ZLTextElement HSpace = new ZLTextElement() {
    };
}
