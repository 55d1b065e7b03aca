/*
 * Collects Closeable objects, request handles, HttpRequestHelper instances and AsyncTasks, and
 * releases them together in one clean call, closing each one or cancelling it with interruption
 * according to its type. Objects of other types are held and then dropped without any action. add
 * and the snapshot taken in clean synchronize on the same list, and finalize also calls clean.
 */
package com.meizu.media.ebook.common;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestHandle;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class CleanHelper {
    private static final String TAG = CleanHelper.class.getSimpleName();
    private final ArrayList<Object> items = new ArrayList<>();

    public CleanHelper() {
    }

    public void add(Object object) {
        synchronized (items) {
            items.add(object);
        }
    }

    public void clean() {
        try {
            // This size check runs outside the lock as a quick exit. An item added concurrently is
            // handled by a later clean.
            if (items.size() == 0) return;
            List<Object> destructions;
            synchronized (items) {
                // Takes a snapshot and clears the list under the lock, then releases the items
                // outside it, so a slow close does not block add. Anything added during the
                // release waits for the next clean.
                destructions = (List<Object>) items.clone();
                items.clear();
            }

            for (Object destruction : destructions) {
                Log.d("CleanHelper", "cancel " + destruction);
                // Each item gets its own try block, so one failing close or cancel does not stop
                // the rest from being released.
                try {
                    if (destruction instanceof Closeable) {
                        ((Closeable) destruction).close();
                    } else if (destruction instanceof RequestHandle) {
                        ((RequestHandle) destruction).cancel(true);
                    } else if (destruction instanceof HttpRequestHelper) {
                        ((HttpRequestHelper) destruction).cancel(true);
                    } else if (destruction instanceof AsyncTask) {
                        ((AsyncTask) destruction).cancel(true);
                    }
                } catch (Exception ignore) {
                    Log.d(TAG, "clean error: " + ignore);
                }
            }
            destructions.clear();
        } catch (Exception ignore) {
            Log.d(TAG, "clean error: " + ignore );
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // When the helper is collected without an explicit clean, whatever it still holds is
        // released here.
        clean();
    }
}
