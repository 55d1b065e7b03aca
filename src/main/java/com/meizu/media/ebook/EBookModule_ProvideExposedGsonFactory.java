/*
 * Implements Dagger's Factory for the Gson named "exposed". get() calls
 * EBookModule.provideExposedGson and turns a null result into a NullPointerException. The proxy
 * calls through with no check. Each get() builds through the module again, because the factory
 * stores no value.
 */
package com.meizu.media.ebook;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EBookModule_ProvideExposedGsonFactory implements Factory<Gson> {
  private final EBookModule module;

  public EBookModule_ProvideExposedGsonFactory(EBookModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    return Preconditions.checkNotNull(
        module.provideExposedGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(EBookModule module) {  
    return new EBookModule_ProvideExposedGsonFactory(module);
  }

  /** Proxies {@link EBookModule#provideExposedGson()}. */
  public static Gson proxyProvideExposedGson(EBookModule instance) {
    return instance.provideExposedGson();
  }
}
