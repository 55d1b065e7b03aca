/*
 * Stateless Dagger factory shared as one INSTANCE; each get() builds a new HttpClientManager.
 */
package com.meizu.media.ebook.model;

import dagger.internal.Factory;

public final class HttpClientManager_Factory implements Factory<HttpClientManager> {
  private static final HttpClientManager_Factory INSTANCE =
      new HttpClientManager_Factory();
  
  @Override public HttpClientManager get() {  
    return new HttpClientManager();
  }

  public static Factory<HttpClientManager> create() {  
    return INSTANCE;
  }
}
