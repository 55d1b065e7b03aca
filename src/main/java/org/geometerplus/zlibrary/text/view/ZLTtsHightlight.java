/*
 * Highlighting over a text range between two positions, tagged with a settable position id string;
 * getBackgroundColor returns null instead of a fill colour.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLTtsHightlight extends ZLTextSimpleHighlighting {

    private String posId;

    protected ZLTtsHightlight(ZLTextView view, ZLTextPosition start, ZLTextPosition end) {
        super(view, start, end);
    }

    @Override
    public ZLColor getBackgroundColor() {
        return null;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }
}
