/*
 * Routes transport commands from a MediaController to the app's own MediaSession callback under
 * Robolectric. The two shadows share the static callback and handler. Session.setCallback records
 * the newest callback and its handler, then still runs the real setCallback. Each Controls method
 * passes one callback call to dispatch, which posts it on the recorded handler. Until a session
 * sets a callback, the commands are dropped.
 */
package com.meizu.media.ebook.start;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.function.Consumer;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * What the system's media session service does and Robolectric lacks: a controller's transport commands reach the
 * callback of the program's own (latest) media session, on that callback's handler.
 */
final class MediaSessionRouting {
    /**
     * Holds whichever session called setCallback last, so a newer session replaces an older one.
     */
    private static MediaSession.Callback callback;
    private static Handler handler;

    private static void dispatch(Consumer<MediaSession.Callback> command) {
        // Reads the callback once, so the posted call goes to the callback set at dispatch time
        // even if another is set before the handler runs it.
        MediaSession.Callback to = callback;
        // A null callback, either never set or cleared by setCallback(null, …), drops the command.
        if (to != null) {
            handler.post(() -> command.accept(to));
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            MediaSessionRouting.callback = callback;
            // A null handler is recorded as the main looper's, so dispatch always has a handler to
            // post on; the real session still receives the caller's argument.
            MediaSessionRouting.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
            // The @Direct reflector calls MediaSession's own setCallback and skips this shadow, so
            // the call does not recurse.
            reflector(SessionReflector.class, real).setCallback(callback, handler);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() {
            dispatch(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            dispatch(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            dispatch(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            dispatch(c -> c.onPlayFromMediaId(mediaId, extras));
        }
    }
}
