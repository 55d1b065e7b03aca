/*
 * Fills five fields of DangDangBookDownloadManager from Providers: authorityManager,
 * httpClientManager, context, purchaseManager and serverConfigManager. The constructor stores the
 * providers, checking each with assert, which has effect only when assertions are enabled.
 * injectMembers throws NullPointerException for a null target and otherwise calls get on all five
 * providers each time it runs, in the order the fields are declared here. The static helpers set
 * single fields without that null check.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import com.meizu.media.ebook.common.ServerConfigManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DangDangBookDownloadManager_MembersInjector implements MembersInjector<DangDangBookDownloadManager> {
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<Context> contextProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;
  /**
   * Feeds the serverConfigManager field, even though the provider and its helper use the config
   * name.
   */
  private final Provider<ServerConfigManager> configManagerProvider;

  public DangDangBookDownloadManager_MembersInjector(Provider<AuthorityManager> authorityManagerProvider, Provider<HttpClientManager> httpClientManagerProvider, Provider<Context> contextProvider, Provider<PurchaseManager> purchaseManagerProvider, Provider<ServerConfigManager> configManagerProvider) {  
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;  
    assert contextProvider != null;
    this.contextProvider = contextProvider;  
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;  
    assert configManagerProvider != null;
    this.configManagerProvider = configManagerProvider;  
  }

  public static MembersInjector<DangDangBookDownloadManager> create(Provider<AuthorityManager> authorityManagerProvider, Provider<HttpClientManager> httpClientManagerProvider, Provider<Context> contextProvider, Provider<PurchaseManager> purchaseManagerProvider, Provider<ServerConfigManager> configManagerProvider) {  
    return new DangDangBookDownloadManager_MembersInjector(authorityManagerProvider, httpClientManagerProvider, contextProvider, purchaseManagerProvider, configManagerProvider);
  }

  @Override
  public void injectMembers(DangDangBookDownloadManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // All five targets are assigned directly, so those fields must stay non-private and this class
    // must stay in the same package as the target.
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    // The context is whatever Context the provider yields; this class makes no choice between
    // kinds of Context.
    instance.context = contextProvider.get();
    instance.purchaseManager = purchaseManagerProvider.get();
    instance.serverConfigManager = configManagerProvider.get();
  }  
  
  /**
   * Static helpers exist for four fields only; authorityManager is set only by injectMembers.
   */
  public static void injectMHttpClientManager(DangDangBookDownloadManager instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMContext(DangDangBookDownloadManager instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }

  public static void injectMPurchaseManager(DangDangBookDownloadManager instance, Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  /**
   * Sets serverConfigManager, despite the config name of the helper and its provider.
   */
  public static void injectMConfigManager(DangDangBookDownloadManager instance, Provider<ServerConfigManager> configManagerProvider) {
    instance.serverConfigManager = configManagerProvider.get();
  }
}
