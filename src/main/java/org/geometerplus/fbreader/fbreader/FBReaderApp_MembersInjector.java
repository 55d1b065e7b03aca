/*
 * A Dagger members injector that fills five manager fields of an already-built FBReaderApp from
 * providers. The providers are captured once, at construction. Each injectMembers call asks every
 * provider for get() again, so whether instances are shared depends on each provider's scope.
 * injectMBookNoteManager sets only the note-manager field on a single instance.
 */
package org.geometerplus.fbreader.fbreader;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} implementation that injects dependencies into {@link FBReaderApp}s.
 */
public final class FBReaderApp_MembersInjector implements MembersInjector<FBReaderApp> {
  private final Provider<BookNoteManager> bookNoteManagerProvider;
  private final Provider<BookReadingManager> bookReadingManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;

  public FBReaderApp_MembersInjector(Provider<BookNoteManager> bookNoteManagerProvider,
	Provider<BookReadingManager> bookReadingManagerProvider,
	Provider<BookContentManager> bookContentManagerProvider,
	Provider<AuthorityManager> authorityManagerProvider,
	Provider<NetworkManager> networkManagerProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null provider surfaces
    // later, as a NullPointerException inside injectMembers.
    assert bookNoteManagerProvider != null;
    this.bookNoteManagerProvider = bookNoteManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * A static factory that only forwards its five providers to the constructor, in the same order.
   */
  public static MembersInjector<FBReaderApp> create(Provider<BookNoteManager> bookNoteManagerProvider,
														Provider<BookReadingManager> bookReadingManagerProvider,
														Provider<BookContentManager> bookContentManagerProvider,
														Provider<AuthorityManager> authorityManagerProvider,
														Provider<NetworkManager> networkManagerProvider) {
    return new FBReaderApp_MembersInjector(bookNoteManagerProvider,bookReadingManagerProvider,bookContentManagerProvider,authorityManagerProvider,networkManagerProvider);
  }

  @Override
  public  void injectMembers(FBReaderApp instance) {
    // A null target fails fast here with an explicit message, instead of on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in a fixed order. If a provider's get() throws, the earlier fields stay
    // set and the later ones are left untouched.
    instance.bookNoteManager = bookNoteManagerProvider.get();
    instance.mBookReadingManager = bookReadingManagerProvider.get();
    instance.mBookContentManager = bookContentManagerProvider.get();
    instance.mAuthorityManager = authorityManagerProvider.get();
    instance.mNetworkManager = networkManagerProvider.get();
  }

  /**
   * Sets only bookNoteManager. It has no null check on the instance, so a null instance throws
   * NullPointerException at the assignment.
   */
  public static void injectMBookNoteManager(FBReaderApp instance, Provider<BookNoteManager> bookNoteManagerProvider) {
    instance.bookNoteManager = bookNoteManagerProvider.get();
  }
}
