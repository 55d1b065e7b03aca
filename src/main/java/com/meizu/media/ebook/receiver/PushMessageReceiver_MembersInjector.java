/*
 * Fills the four @Inject fields of a PushMessageReceiver from Dagger Providers. injectMembers sets
 * all four from the providers stored at construction, while each static inject method sets one
 * field from a provider passed in. A field receives whatever its provider's get returns at that
 * call, so repeated injection may bring in new objects, depending on the provider's scope.
 */
package com.meizu.media.ebook.receiver;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushMessageReceiver_MembersInjector implements MembersInjector<PushMessageReceiver> {
  private final Provider<BookShelfManager> bookShelfManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  /**
   * The providers are checked by assert, which runs only when assertions are enabled.
   */
  public PushMessageReceiver_MembersInjector(Provider<BookShelfManager> bookShelfManagerProvider, Provider<NetworkManager> networkManagerProvider, Provider<BookContentManager> bookContentManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    assert bookShelfManagerProvider != null;
    this.bookShelfManagerProvider = bookShelfManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  @Override
  public void injectMembers(PushMessageReceiver instance) {  
    // A null instance throws NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bookShelfManager = bookShelfManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Static single-field setters use the provider passed in, not the stored ones, and write the
   * field without a null check on the instance.
   */
  public static void injectMBookShelfManager(PushMessageReceiver instance, Provider<BookShelfManager> bookShelfManagerProvider) {  
      instance.bookShelfManager = bookShelfManagerProvider.get();
  }

  public static void injectMNetworkManager(PushMessageReceiver instance, Provider<NetworkManager> networkManagerProvider) {  
      instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMBookContentManager(PushMessageReceiver instance, Provider<BookContentManager> bookContentManagerProvider) {  
      instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMAuthorityManager(PushMessageReceiver instance, Provider<AuthorityManager> authorityManagerProvider) {  
      instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Static entry point that builds the injector from the four providers, just as the constructor
   * does.
   */
  public static MembersInjector<PushMessageReceiver> create(Provider<BookShelfManager> bookShelfManagerProvider, Provider<NetworkManager> networkManagerProvider, Provider<BookContentManager> bookContentManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    return new PushMessageReceiver_MembersInjector(bookShelfManagerProvider, networkManagerProvider, bookContentManagerProvider, authorityManagerProvider);
  }
}
