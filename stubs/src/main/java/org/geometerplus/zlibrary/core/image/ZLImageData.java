// Stand-in for the text-engine core (not served): decoded image data.
package org.geometerplus.zlibrary.core.image;

public interface ZLImageData {
}
