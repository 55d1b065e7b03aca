/*
 * Fills the two injected fields of ParagraphThoughtsActivity from providers. create builds the
 * injector, and injectMembers asks each provider for a value on every call. Whether instances are
 * shared therefore depends on how the providers are scoped. The static helpers set a single field
 * without building an injector.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParagraphThoughtsActivity_MembersInjector
    implements MembersInjector<ParagraphThoughtsActivity> {
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public ParagraphThoughtsActivity_MembersInjector(
      Provider<NetworkManager> networkManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    // These checks run only when Java assertions are enabled.
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<ParagraphThoughtsActivity> create(
      Provider<NetworkManager> networkManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    return new ParagraphThoughtsActivity_MembersInjector(
        networkManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(ParagraphThoughtsActivity instance) {
    // A null activity is rejected before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.networkManager = networkManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMNetworkManager(
      ParagraphThoughtsActivity instance, Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMAuthorityManager(
      ParagraphThoughtsActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }
}
