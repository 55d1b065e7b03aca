/*
 * Implements Dagger's Factory for the Context binding. get() calls
 * EBookModule.provideApplicationContext and throws NullPointerException with the given message if
 * that returns null, while the static proxy calls it with no check. Nothing is cached here: each
 * get() calls the module again.
 */
package com.meizu.media.ebook;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EBookModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final EBookModule module;

  public EBookModule_ProvideApplicationContextFactory(EBookModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    return Preconditions.checkNotNull(
        module.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(EBookModule module) {  
    return new EBookModule_ProvideApplicationContextFactory(module);
  }

  /** Proxies {@link EBookModule#provideApplicationContext()}. */
  public static Context proxyProvideApplicationContext(EBookModule instance) {
    return instance.provideApplicationContext();
  }
}
