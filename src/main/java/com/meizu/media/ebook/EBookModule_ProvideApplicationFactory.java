/*
 * Implements Dagger's Factory for the Application binding. get() asks
 * EBookModule.provideApplication and throws NullPointerException with the given message on a null
 * result, while the proxy skips that check. The factory holds no value, so each get() calls the
 * module again.
 */
package com.meizu.media.ebook;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EBookModule_ProvideApplicationFactory implements Factory<Application> {
  private final EBookModule module;

  public EBookModule_ProvideApplicationFactory(EBookModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {  
    return Preconditions.checkNotNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(EBookModule module) {  
    return new EBookModule_ProvideApplicationFactory(module);
  }

  /** Proxies {@link EBookModule#provideApplication()}. */
  public static Application proxyProvideApplication(EBookModule instance) {
    return instance.provideApplication();
  }
}
