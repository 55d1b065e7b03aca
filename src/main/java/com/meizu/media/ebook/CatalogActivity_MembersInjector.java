/*
 * Fills CatalogActivity's two @Inject fields from Dagger providers. The constructor, reached
 * through create, stores one provider per field. injectMembers asks each provider for an instance
 * on every call and assigns it, so a provider that returns fresh objects gives each activity its
 * own. The static inject methods set a single field from a given provider.
 */
package com.meizu.media.ebook;

import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.model.AuthorityManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CatalogActivity_MembersInjector implements MembersInjector<CatalogActivity> {
    private final Provider<BookReadingControllerHelper> readingControllerHelperProvider;
    private final Provider<AuthorityManager> authorityManagerProvider;

    public CatalogActivity_MembersInjector(Provider<BookReadingControllerHelper> readingControllerHelperProvider,
                                           Provider<AuthorityManager> authorityManagerProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails later inside injectMembers.
        assert readingControllerHelperProvider != null;
        this.readingControllerHelperProvider = readingControllerHelperProvider;
        assert authorityManagerProvider != null;
        this.authorityManagerProvider = authorityManagerProvider;
    }

    public static MembersInjector<CatalogActivity> create(Provider<BookReadingControllerHelper> readingControllerHelperProvider,
                                                          Provider<AuthorityManager> authorityManagerProvider) {
        return new CatalogActivity_MembersInjector(readingControllerHelperProvider, authorityManagerProvider);
    }

    @Override
    public void injectMembers(CatalogActivity instance) {
        // Rejects a null activity with an explicit message before either provider is asked for an
        // instance.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.readingControllerHelper = readingControllerHelperProvider.get();
        instance.authorityManager = authorityManagerProvider.get();
    }

    /**
     * Unlike injectMembers, the static single-field setters do not check the instance for null.
     */
    public static void injectMBookReadingControllerHelper(CatalogActivity instance,
                                                          Provider<BookReadingControllerHelper> readingControllerHelperProvider) {
        instance.readingControllerHelper = readingControllerHelperProvider.get();
    }

    public static void injectMAuthorityManager(CatalogActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
        instance.authorityManager = authorityManagerProvider.get();
    }
}
