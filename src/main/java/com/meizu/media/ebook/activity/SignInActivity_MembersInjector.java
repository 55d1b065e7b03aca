/*
 * Sets SignInActivity's authorityManager field to a Lazy built from the provider. DoubleCheck.lazy
 * defers the first provider call until get() and returns that same instance on every later get().
 * The static injectMAuthorityManager does the same for a given instance but skips the null check
 * that injectMembers applies.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.model.AuthorityManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
  private final Provider<AuthorityManager> authorityManagerProvider;

  public SignInActivity_MembersInjector(Provider<AuthorityManager> authorityManagerProvider) {  
    // Checked only when Java assertions are enabled.
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<SignInActivity> create(
      Provider<AuthorityManager> authorityManagerProvider) {  
    return new SignInActivity_MembersInjector(authorityManagerProvider);
  }

  @Override
  public void injectMembers(SignInActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authorityManager = DoubleCheck.lazy(authorityManagerProvider);
  }

  public static void injectMAuthorityManager(
      SignInActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = DoubleCheck.lazy(authorityManagerProvider);
  }
}
