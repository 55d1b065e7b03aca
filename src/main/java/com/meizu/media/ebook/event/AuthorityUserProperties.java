/*
 * User-scoped counterpart of the device event, reusing ProperitesEvent's non-null map holder.
 */
package com.meizu.media.ebook.event;

import java.util.Map;

public class AuthorityUserProperties extends ProperitesEvent {
    public AuthorityUserProperties(Map<String, String> properties) {
        super(properties);
    }
}
