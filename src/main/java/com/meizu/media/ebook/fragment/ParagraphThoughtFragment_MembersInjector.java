/*
 * Fills the four injected fields of ParagraphThoughtFragment from providers, either all at once
 * through injectMembers or one at a time through the static inject methods. create builds an
 * instance from the same four providers the constructor takes.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParagraphThoughtFragment_MembersInjector implements MembersInjector<ParagraphThoughtFragment> {
  private final Provider<HttpClientManager> httpClientManagerProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<AuthorityManager> authorityManagerProvider;

  private final Provider<CommentPraiseManager> commentPraiseManagerProvider;

  /**
   * These asserts catch null providers only when assertions are enabled; otherwise a null provider
   * fails later, on its first get.
   */
  public ParagraphThoughtFragment_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider, Provider<NetworkManager> networkManagerProvider, Provider<AuthorityManager> authorityManagerProvider, Provider<CommentPraiseManager> commentPraiseManagerProvider) {  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert commentPraiseManagerProvider != null;
    this.commentPraiseManagerProvider = commentPraiseManagerProvider;
  }

  public static MembersInjector<ParagraphThoughtFragment> create(Provider<HttpClientManager> httpClientManagerProvider, Provider<NetworkManager> networkManagerProvider, Provider<AuthorityManager> authorityManagerProvider, Provider<CommentPraiseManager> commentPraiseManagerProvider) {  
      return new ParagraphThoughtFragment_MembersInjector(httpClientManagerProvider, networkManagerProvider, authorityManagerProvider, commentPraiseManagerProvider);
  }

  @Override
  public void injectMembers(ParagraphThoughtFragment instance) {  
    // A null target fails at once with a message rather than on the first field write.
    if (instance == null) {  
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so the provider decides whether the fragment receives a
    // shared instance or a new one.
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.commentPraiseManager = commentPraiseManagerProvider.get();
  }

  /**
   * Each static helper sets a single field from its provider, for callers that inject fields one
   * by one.
   */
  public static void injectMHttpClientManager(ParagraphThoughtFragment instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMNetworkManager(ParagraphThoughtFragment instance, Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMAuthorityManager(ParagraphThoughtFragment instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMPraiseManager(ParagraphThoughtFragment instance, Provider<CommentPraiseManager> commentPraiseManagerProvider) {
    instance.commentPraiseManager = commentPraiseManagerProvider.get();
  }
}
