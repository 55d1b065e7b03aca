package com.lanrera.zxbook.common.router;

import android.content.Context;
import android.net.Uri;

public interface RouteHandler {
    /**
     * Compared with Uri.getPath() by exact equality, for example "/reader". It must be unique
     * among registered handlers.
     */
    String getPath();
    /**
     * Called only for lanrera Uris whose path equals getPath().
     */
    void handle(Context context, Uri data);
}
