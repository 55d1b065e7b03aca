/*
 * Dagger members injector for BookCatalogManager: each call copies a HttpClientManager from its
 * Provider into the httpClientManager field.
 */
package com.meizu.media.ebook.data.source;

import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookCatalogManager_MembersInjector implements MembersInjector<BookCatalogManager> {
  private final Provider<HttpClientManager> httpClientProvider;

  public BookCatalogManager_MembersInjector(Provider<HttpClientManager> httpClientProvider) {  
    // The assert only runs when assertions are enabled; otherwise a null provider is stored and
    // throws only when injection calls get.
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  public static MembersInjector<BookCatalogManager> create(
      Provider<HttpClientManager> httpClientProvider) {  
    return new BookCatalogManager_MembersInjector(httpClientProvider);
  }

  @Override
  public void injectMembers(BookCatalogManager instance) {  
    // injectMembers rejects a null target with a NullPointerException, while
    // injectMHttpClientManager below has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClientManager = httpClientProvider.get();
  }

  public static void injectMHttpClientManager(
      BookCatalogManager instance, Provider<HttpClientManager> httpClientProvider) {  
    instance.httpClientManager = httpClientProvider.get();
  }
}
