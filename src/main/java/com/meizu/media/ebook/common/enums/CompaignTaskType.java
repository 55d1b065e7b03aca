/*
 * Each constant prints as its camel-case label through toString instead of its constant name.
 */
package com.meizu.media.ebook.common.enums;

public enum CompaignTaskType {
    Launch("launch"),
    ReadBook("readBook");

    private String label;

    CompaignTaskType(String type) {
        label = type;
    }

    @Override
    public String toString() {
        return  label;
    }
}
