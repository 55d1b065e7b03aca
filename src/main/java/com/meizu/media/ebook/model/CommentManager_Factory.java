/*
 * Builds CommentManager objects: get calls the empty constructor, then passes the new object
 * through the stored MembersInjector, so httpClientManager and authorityManager are set before it
 * is returned. Each get creates a new object, since nothing is cached here.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * A {@link Factory} implementation for {@link com.meizu.media.ebook.model.CommentManager}.
 */
public final class CommentManager_Factory implements Factory<CommentManager> {
  private final MembersInjector<CommentManager> membersInjector;

  public CommentManager_Factory(MembersInjector<CommentManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public CommentManager get() {
    return MembersInjectors.injectMembers(membersInjector, new CommentManager());
  }

  public static Factory<CommentManager> create(MembersInjector<CommentManager> membersInjector) {
    return new CommentManager_Factory(membersInjector);
  }
}
