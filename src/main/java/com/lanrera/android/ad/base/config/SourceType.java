package com.lanrera.android.ad.base.config;

/**
 * Where a group's ads come from: an ad SDK, or the app's own first-screen images.
 */
public enum SourceType {
    SDK, SELF
}
