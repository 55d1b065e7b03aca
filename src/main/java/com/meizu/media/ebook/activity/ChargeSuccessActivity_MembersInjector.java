/*
 * Dagger injector for ChargeSuccessActivity, holding a single HttpClientManager provider.
 * injectMembers sets the activity's httpClientManager field from it. The static
 * injectMHttpClientManager does the same for a given instance, without a null check.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChargeSuccessActivity_MembersInjector implements MembersInjector<ChargeSuccessActivity> {
  private final Provider<HttpClientManager> httpClientManagerProvider;

  public ChargeSuccessActivity_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider) {  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;  }

  public static MembersInjector<ChargeSuccessActivity> create(Provider<HttpClientManager> httpClientManagerProvider) {  
      return new ChargeSuccessActivity_MembersInjector(httpClientManagerProvider);
  }

  @Override
  public void injectMembers(ChargeSuccessActivity instance) {
    // A null instance is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  /**
   * With no null check, a null instance throws at the field write, after get() has already run.
   */
  public static void injectMHttpClientManager(ChargeSuccessActivity instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }
}
