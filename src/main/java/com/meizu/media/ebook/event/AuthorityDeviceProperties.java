/*
 * Device-scoped properties event; the non-null map check and getter come from ProperitesEvent.
 */
package com.meizu.media.ebook.event;

import java.util.Map;

public class AuthorityDeviceProperties extends ProperitesEvent {
    public AuthorityDeviceProperties(Map<String, String> properties) {
        super(properties);
    }
}
