/*
 * Implements Dagger's Factory for the ImageLoader binding, which needs a Context. get() takes a
 * Context from the injected provider, passes it to EBookModule.provideImageLoader and throws
 * NullPointerException with the given message if the loader is null. The static proxy takes the
 * Context directly and skips the null check.
 */
package com.meizu.media.ebook;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EBookModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final EBookModule module;
  private final Provider<Context> contextProvider;

  public EBookModule_ProvideImageLoaderFactory(EBookModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageLoader get() {  
    // contextProvider.get() runs on every call, before the module builds the loader, so the
    // Context comes from whatever that provider returns at that moment.
    return Preconditions.checkNotNull(
        module.provideImageLoader(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(EBookModule module, Provider<Context> contextProvider) {  
    return new EBookModule_ProvideImageLoaderFactory(module, contextProvider);
  }

  /** Proxies {@link EBookModule#provideImageLoader(Context)}. */
  public static ImageLoader proxyProvideImageLoader(EBookModule instance, Context context) {
    return instance.provideImageLoader(context);
  }
}
