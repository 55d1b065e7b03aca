package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * Text-engine core: an action of the reader application.
 */
public abstract class FBAction extends ZLApplication.ZLAction {
    protected final FBReaderApp Reader;

    public FBAction(FBReaderApp fbreader) {
        Reader = fbreader;
    }
}
