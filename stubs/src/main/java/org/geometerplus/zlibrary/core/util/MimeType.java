// Stand-in for the text-engine core (not served): a MIME type name.
package org.geometerplus.zlibrary.core.util;

import java.util.HashMap;
import java.util.Map;

public final class MimeType {
    private static final Map<String, MimeType> ourTypes = new HashMap<String, MimeType>();

    public static synchronized MimeType get(String name) {
        if (name == null) {
            return NULL;
        }
        MimeType type = ourTypes.get(name);
        if (type == null) {
            type = new MimeType(name);
            ourTypes.put(name, type);
        }
        return type;
    }

    public static final MimeType NULL = new MimeType(null);
    public static final MimeType TEXT_HTML = get("text/html");
    public static final MimeType TEXT_PLAIN = get("text/plain");

    public final String Name;

    private MimeType(String name) {
        Name = name;
    }

    @Override
    public String toString() {
        return Name;
    }
}
