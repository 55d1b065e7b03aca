/*
 * Sets the four dependency fields of a PurchaseManager from Dagger providers.
 * PurchaseManager_Factory calls injectMembers right after it constructs a manager, so these fields
 * are filled only after the constructor finishes. The constructor and create just store the
 * providers. injectMembers takes one value from each provider in a fixed order. The static inject
 * methods each set a single field from a provider that the caller supplies.
 */
package com.meizu.media.ebook.model.purchase;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PurchaseManager_MembersInjector implements MembersInjector<PurchaseManager> {
  /**
   * Providers are kept instead of instances, so every injected manager triggers a fresh get();
   * whether managers share an instance depends on each provider's scope.
   */
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;

  public PurchaseManager_MembersInjector(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<NetworkManager> networkManagerProvider) {  
    // These asserts are skipped unless assertions are enabled; in that case a null provider fails
    // only when injectMembers calls get on it.
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<PurchaseManager> create(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<NetworkManager> networkManagerProvider) {  
    return new PurchaseManager_MembersInjector(
        authorityManagerProvider, bookContentManagerProvider, downloadManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(PurchaseManager instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The four assignments run in this order; if one provider throws, the fields before it are
    // already set and the fields after it stay untouched.
    instance.authorityManager = authorityManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
  }

  /**
   * Sets only authorityManager; callers who want all four fields filled should use injectMembers.
   */
  public static void injectMAuthorityManager(PurchaseManager instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMBookContentManager(PurchaseManager instance, Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMDownloadManager(PurchaseManager instance, Provider<DownloadManager> downloadManagerProvider) {
    instance.downloadManager = downloadManagerProvider.get();
  }

  public static void injectMNetworkManager(PurchaseManager instance, Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = networkManagerProvider.get();
  }
}
