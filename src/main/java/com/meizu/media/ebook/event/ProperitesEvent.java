/*
 * Base for property-map events; the constructor throws Guava's NullPointerException on a null map,
 * so getProperties never returns null.
 */
package com.meizu.media.ebook.event;

import com.google.common.base.Preconditions;

import java.util.Map;

public class ProperitesEvent {
    private Map<String, String> properties;

    public ProperitesEvent(Map<String, String> properties)  {
        this.properties = Preconditions.checkNotNull(properties);   //利用google保证参数合法性
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
