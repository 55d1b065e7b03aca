/*
 * Builds a new NetworkManager from the provided Context on every get call, and since the
 * constructor reads connectivity at once, each creation may post a NetworkEvent.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkManager_Factory implements Factory<NetworkManager> {
  private final Provider<Context> contextProvider;

  public NetworkManager_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkManager get() {
    return new NetworkManager(contextProvider.get());
  }

  public static Factory<NetworkManager> create(Provider<Context> contextProvider) {
    return new NetworkManager_Factory(contextProvider);
  }
}
