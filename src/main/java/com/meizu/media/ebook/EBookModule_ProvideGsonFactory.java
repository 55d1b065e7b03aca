/*
 * Implements Dagger's Factory for the Gson named "default". get() calls EBookModule.provideGson
 * and turns a null result into a NullPointerException, while the static proxy calls it without
 * that check. The factory keeps no value, so each get() reaches the module again.
 */
package com.meizu.media.ebook;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EBookModule_ProvideGsonFactory implements Factory<Gson> {
  private final EBookModule module;

  public EBookModule_ProvideGsonFactory(EBookModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(EBookModule module) {  
    return new EBookModule_ProvideGsonFactory(module);
  }

  /** Proxies {@link EBookModule#provideGson()}. */
  public static Gson proxyProvideGson(EBookModule instance) {
    return instance.provideGson();
  }
}
