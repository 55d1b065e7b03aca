// Stand-in for the text-engine core (not served): the font families a text model names.
package org.geometerplus.zlibrary.core.fonts;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
    private final List<List<String>> myFamilyLists = new ArrayList<List<String>>();

    public synchronized int index(List<String> families) {
        int i = myFamilyLists.indexOf(families);
        if (i == -1) {
            myFamilyLists.add(new ArrayList<String>(families));
            i = myFamilyLists.size() - 1;
        }
        return i;
    }

    public synchronized List<String> getFamilyList(int index) {
        return index >= 0 && index < myFamilyLists.size() ? myFamilyLists.get(index) : new ArrayList<String>();
    }
}
