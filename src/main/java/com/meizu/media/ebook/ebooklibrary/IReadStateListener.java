/*
 * Callbacks for reading events keyed by a string, plus an error code and a page-turn signal.
 */
package com.meizu.media.ebook.ebooklibrary;

public interface IReadStateListener {
    public void onStartReading(String key);
    public void onReadFinished(String key);
    public void onReadError(String key, int code);
    public void onTurnPage();
}
