// Stand-in for the text-engine core (not served): the text encodings a format plugin reads.
package org.geometerplus.zlibrary.core.encodings;

import java.util.ArrayList;
import java.util.List;

public class EncodingCollection {
    private final List<String> myNames = new ArrayList<String>();

    public List<String> names() {
        return myNames;
    }
}
