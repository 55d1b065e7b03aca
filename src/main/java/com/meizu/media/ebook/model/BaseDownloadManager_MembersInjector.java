/*
 * Sets the authorityManager field of any BaseDownloadManager subclass instance from its provider,
 * taking the instance each call returns.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDownloadManager_MembersInjector implements MembersInjector<BaseDownloadManager> {
  private final Provider<AuthorityManager> authorityManagerProvider;

  public BaseDownloadManager_MembersInjector(Provider<AuthorityManager> authorityManagerProvider) {  
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<BaseDownloadManager> create(Provider<AuthorityManager> authorityManagerProvider) {  
    return new BaseDownloadManager_MembersInjector(authorityManagerProvider);
  }

  @Override
  public void injectMembers(BaseDownloadManager instance) {  
    // Rejects a null target before assigning.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Same assignment as injectMembers, without the null check.
   */
  public static void injectMAuthorityManager(
      BaseDownloadManager instance, Provider<AuthorityManager> authorityManagerProvider) {  
    instance.authorityManager = authorityManagerProvider.get();
  }
}
