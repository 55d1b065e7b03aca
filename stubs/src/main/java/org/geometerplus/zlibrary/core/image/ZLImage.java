// Stand-in for the text-engine core (not served): an image of a book (cover, picture).
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
    String getURI();
}
