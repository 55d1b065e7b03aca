/*
 * Supplies DangDangBookDownloadManager objects: get calls the no-argument constructor, then hands
 * the object to the stored MembersInjector, so its injected fields are set before it is returned.
 * No instance is kept; every get builds a new one.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * A {@link Factory} implementation for {@link com.meizu.media.ebook.model.DangDangBookDownloadManager}.
 */
public final class DangDangBookDownloadManager_Factory implements Factory<DangDangBookDownloadManager> {
  private final MembersInjector<DangDangBookDownloadManager> membersInjector;

  public DangDangBookDownloadManager_Factory(MembersInjector<DangDangBookDownloadManager> membersInjector) {
    // This null check is an assert, so it runs only when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public DangDangBookDownloadManager get() {
    return MembersInjectors.injectMembers(membersInjector, new DangDangBookDownloadManager());
  }

  public static Factory<DangDangBookDownloadManager> create(MembersInjector<DangDangBookDownloadManager> membersInjector) {
    return new DangDangBookDownloadManager_Factory(membersInjector);
  }
}
