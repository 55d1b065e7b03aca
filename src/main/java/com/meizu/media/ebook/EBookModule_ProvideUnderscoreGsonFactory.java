/*
 * Implements Dagger's Factory for the Gson named "lower_underscore". get() calls
 * EBookModule.provideUnderscoreGson and throws NullPointerException with the given message on a
 * null result. The static proxy calls the same method unchecked. No value is stored, so each get()
 * calls the module again.
 */
package com.meizu.media.ebook;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EBookModule_ProvideUnderscoreGsonFactory implements Factory<Gson> {
  private final EBookModule module;

  public EBookModule_ProvideUnderscoreGsonFactory(EBookModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    return Preconditions.checkNotNull(
        module.provideUnderscoreGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(EBookModule module) {  
    return new EBookModule_ProvideUnderscoreGsonFactory(module);
  }

  /** Proxies {@link EBookModule#provideUnderscoreGson()}. */
  public static Gson proxyProvideUnderscoreGson(EBookModule instance) {
    return instance.provideUnderscoreGson();
  }
}
