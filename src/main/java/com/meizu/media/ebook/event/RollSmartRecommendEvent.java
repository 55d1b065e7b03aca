/*
 * Carries one content id string, fixed at construction and exposed through a getter.
 */
package com.meizu.media.ebook.event;

public class RollSmartRecommendEvent {
    private String contentId;

    public RollSmartRecommendEvent(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
