/*
 * Dagger factory that builds a new DownloadManager on each get() from the context and
 * HttpClientManager providers; the null asserts run only when Java assertions are enabled.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadManager_Factory implements Factory<DownloadManager> {
  private final Provider<Context> contextProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  
  public DownloadManager_Factory(
      Provider<Context> contextProvider, Provider<HttpClientManager> httpClientManagerProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
  }

  @Override public DownloadManager get() {  
    // Nothing is cached here; each call asks both providers once.
    return new DownloadManager(
        contextProvider.get(), httpClientManagerProvider.get());
  }

  public static Factory<DownloadManager> create(
      Provider<Context> contextProvider, Provider<HttpClientManager> httpClientManagerProvider) {  
    return new DownloadManager_Factory(contextProvider, httpClientManagerProvider);
  }
}
