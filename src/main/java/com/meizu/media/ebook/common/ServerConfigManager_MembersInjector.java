/*
 * Sets the injected field of ServerConfigManager from a Provider of HttpClientManager, calling
 * provider.get() on every injection. injectMembers rejects a null instance, while the static
 * injectMHttpClientManager performs the same assignment without that check.
 */
package com.meizu.media.ebook.common;

import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerConfigManager_MembersInjector
    implements MembersInjector<ServerConfigManager> {
  private final Provider<HttpClientManager> provider;

  public ServerConfigManager_MembersInjector(Provider<HttpClientManager> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<ServerConfigManager> create(
      Provider<HttpClientManager> provider) {
    return new ServerConfigManager_MembersInjector(provider);
  }

  @Override
  public void injectMembers(ServerConfigManager instance) {
    if (instance == null) {
      // A null instance throws instead of being skipped.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mHttpClientManager = provider.get();
  }

  public static void injectMHttpClientManager(
      ServerConfigManager instance, Provider<HttpClientManager> provider) {
    instance.mHttpClientManager = provider.get();
  }
}
