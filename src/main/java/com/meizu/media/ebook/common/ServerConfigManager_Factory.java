/*
 * Dagger factory for ServerConfigManager. get() builds an instance with the empty constructor and
 * runs it through the members injector, so mHttpClientManager is set before the instance is
 * returned; create() wraps a given injector in a new factory.
 */
package com.meizu.media.ebook.common;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ServerConfigManager_Factory implements Factory<ServerConfigManager> {
  private final MembersInjector<ServerConfigManager> serverConfigManagerMembersInjector;

  public ServerConfigManager_Factory(
      MembersInjector<ServerConfigManager> serverConfigManagerMembersInjector) {
    // Assertions run only when enabled; otherwise a null injector is stored and fails later in
    // get().
    assert serverConfigManagerMembersInjector != null;
    this.serverConfigManagerMembersInjector = serverConfigManagerMembersInjector;
  }

  @Override
  public ServerConfigManager get() {
    return MembersInjectors.injectMembers(
        serverConfigManagerMembersInjector, new ServerConfigManager());
  }

  public static Factory<ServerConfigManager> create(
      MembersInjector<ServerConfigManager> serverConfigManagerMembersInjector) {
    return new ServerConfigManager_Factory(serverConfigManagerMembersInjector);
  }
}
