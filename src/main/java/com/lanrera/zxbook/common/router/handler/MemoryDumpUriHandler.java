/*
 * Handles the /memory_dump link by calling PerfTrace.dumpMemory and ignores the query.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.utils.PerfTrace;

public class MemoryDumpUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        PerfTrace.dumpMemory(context);
    }

    @Override
    public String getPath() {
        return "/memory_dump";
    }
}
