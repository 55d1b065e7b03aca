/*
 * Kept as one shared stateless instance; each get builds a fresh OKHttpClientManager, so its
 * clients and listeners are created anew.
 */
package com.meizu.media.ebook.model;

import dagger.internal.Factory;

public final class OKHttpClientManager_Factory implements Factory<OKHttpClientManager> {
  private static final OKHttpClientManager_Factory INSTANCE = new OKHttpClientManager_Factory();

  @Override
  public OKHttpClientManager get() {
    return new OKHttpClientManager();
  }

  public static Factory<OKHttpClientManager> create() {
    return INSTANCE;
  }
}
