/*
 * An action that ignores its parameters and calls downloadAgain() on the inherited Reader.
 */
package org.geometerplus.fbreader.fbreader;

public class DownloadRefreshAction extends FBAction {

    public DownloadRefreshAction(FBReaderApp fbreader) {
        super(fbreader);
    }
    
    @Override
    protected void run(Object... params) {
        Reader.downloadAgain();
    }
}
