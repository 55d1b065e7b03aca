package com.lanrera.zxbook.reader.model.chapter;

/**
 * What the EPUB engine found under a tap on a page: its click-type code (1: text, else nothing
 * selectable).
 */
public class ClickEvent {
    public enum ClickType {
        None, Text
    }

    private final ClickType type;

    private ClickEvent(ClickType type) {
        this.type = type;
    }

    public static ClickEvent of(int code) {
        return new ClickEvent(code == 1 ? ClickType.Text : ClickType.None);
    }

    public ClickType getType() {
        return type;
    }
}
