/*
 * Fills MessageManager's httpClientManager field from a Provider. injectMembers rejects a null
 * instance with a NullPointerException, while the static injectMHttpClientManager sets the field
 * directly without that check. Each injection asks the provider again, so whether instances share
 * one HttpClientManager depends on the provider's binding.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageManager_MembersInjector implements MembersInjector<MessageManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;

  public MessageManager_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider) {
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
  }

  public static MembersInjector<MessageManager> create(
      Provider<HttpClientManager> httpClientManagerProvider) {
    return new MessageManager_MembersInjector(httpClientManagerProvider);
  }

  @Override
  public void injectMembers(MessageManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMHttpClientManager(
      MessageManager instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }
}
