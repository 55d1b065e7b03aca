/*
 * Creates a new Preferences from the provided Context on every get call, so any reuse depends on
 * the injection scope that calls it.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Preferences_Factory implements Factory<Preferences> {
  private final Provider<Context> contextProvider;

  public Preferences_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Preferences get() {
    return new Preferences(contextProvider.get());
  }

  public static Factory<Preferences> create(Provider<Context> contextProvider) {
    return new Preferences_Factory(contextProvider);
  }
}
