/*
 * Contract for one renderable ad. Read-only accessors describe its text, icon, tags, size,
 * duration, counters, extras and flags. render builds a view from a context, a parent, layout
 * params, sub views, a page view and a required Lifecycle callback. bindView places the ad in a
 * container with a video listener, and start, pause, resume, stop and release drive playback.
 */
package com.velrizo.sdk.ad.api.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.sdk.ad.api.AdCallback;
import com.velrizo.sdk.ad.api.settings.VideoListener;

import java.util.List;
import java.util.Map;

public interface AdRenderer {

    String getTitle();

    void setAutoPlay(boolean autoplay);

    String getDescription();

    String getIconUrl();

    List<String> getTags();

    boolean isMuted();

    boolean isAutoClose();

    int getWidth();

    int getHeight();

    long getDuration();

    int getPosition();

    double getRatio();

    int getClickCount();

    int getShowCount();

    Map<String, Object> getExtras();

    String getButtonText();

    int getStatus();

    int getStyle();

    int getFlags();

    View render(@NonNull Context context, @NonNull View parent, FrameLayout.LayoutParams layoutParams, List<View> subViews, View pageView, @NonNull Lifecycle lifecycle);

    void bindView(@NonNull ViewGroup container, VideoListener listener);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    /**
     * Lifecycle is also a result callback, and render requires a non-null instance of it.
     */
    interface Lifecycle extends AdCallback {
        void onAttach();

        void onDetach();
    }

    /**
     * Adds width and height setters to the attach and detach hooks.
     */
    interface Sized extends Lifecycle {
        void setWidth(int width);

        void setHeight(int height);
    }
}
