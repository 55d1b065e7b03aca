/*
 * Supplies ChineseAllDownloadManager instances for dependency injection. get calls the no-argument
 * constructor, which already starts the handler thread and subscribes the pipelines, then fills
 * the injected fields through the members injector. Because injection happens only after
 * construction, the constructor must not use those fields.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ChineseAllDownloadManager_Factory implements Factory<ChineseAllDownloadManager> {
  private final MembersInjector<ChineseAllDownloadManager> membersInjector;

  public ChineseAllDownloadManager_Factory(MembersInjector<ChineseAllDownloadManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public ChineseAllDownloadManager get() {
    return MembersInjectors.injectMembers(membersInjector, new ChineseAllDownloadManager());
  }

  public static Factory<ChineseAllDownloadManager> create(MembersInjector<ChineseAllDownloadManager> membersInjector) {
    return new ChineseAllDownloadManager_Factory(membersInjector);
  }
}
