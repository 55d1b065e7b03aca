package com.lanrera.android.ad.base;

/**
 * A running ad request: the caller forwards its lifecycle and releases it when done.
 */
public interface AdRequest {
    /** Does nothing; handed out when no loader serves a request. */
    AdRequest DEFAULT_IMPL = new AdRequest() {
        @Override
        public void release() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void setTheme(boolean isDarkTheme) {
        }
    };

    void release();

    void onResume();

    void onPause();

    void setTheme(boolean isDarkTheme);
}
