/*
 * Supplies CommentPraiseManager objects: get runs the empty constructor and then the stored
 * MembersInjector, which sets httpClientManager and authorityManager before the object is
 * returned. A new object comes back on every get, because nothing is cached here.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * A {@link Factory} implementation for {@link com.meizu.media.ebook.model.CommentPraiseManager}.
 */
public final class CommentPraiseManager_Factory implements Factory<CommentPraiseManager> {
  private final MembersInjector<CommentPraiseManager> membersInjector;

  public CommentPraiseManager_Factory(MembersInjector<CommentPraiseManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public CommentPraiseManager get() {
    return MembersInjectors.injectMembers(membersInjector, new CommentPraiseManager());
  }

  public static Factory<CommentPraiseManager> create(MembersInjector<CommentPraiseManager> membersInjector) {
    return new CommentPraiseManager_Factory(membersInjector);
  }
}
