/*
 * Builds AuthorityManager for dependency injection. The constructor runs first with the provided
 * Context and already loads the read preference; member injection follows, so httpClientManager
 * and networkManager are still unset during construction.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AuthorityManager_Factory implements Factory<AuthorityManager> {
  private final MembersInjector<AuthorityManager> membersInjector;
  private final Provider<Context> contextProvider;

  public AuthorityManager_Factory(
      MembersInjector<AuthorityManager> membersInjector,
      Provider<Context> contextProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthorityManager get() {  
    // Constructs first, then injects the fields and returns the same instance.
    return MembersInjectors.injectMembers(membersInjector, new AuthorityManager(contextProvider.get()));
  }

  public static Factory<AuthorityManager> create(
      MembersInjector<AuthorityManager> membersInjector, Provider<Context> contextProvider) {  
    return new AuthorityManager_Factory(membersInjector, contextProvider);
  }
}
