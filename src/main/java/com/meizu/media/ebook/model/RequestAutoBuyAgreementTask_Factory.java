/*
 * Builds a RequestAutoBuyAgreementTask from a provided listener and Activity, then runs the
 * members injector on it. The injected fields therefore hold the injector's values, even though
 * the constructor already injected through InjectUtils. Each get creates a new task, which matters
 * because an AsyncTask can be executed only once. Constructing a task records a statistics click,
 * so each get call does too.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RequestAutoBuyAgreementTask_Factory implements Factory<RequestAutoBuyAgreementTask> {
  private final MembersInjector<RequestAutoBuyAgreementTask> membersInjector;
  private final Provider<RequestAutoBuyAgreementTask.AgreementStateListener> listenerProvider;
  private final Provider<Activity> activityProvider;

  public RequestAutoBuyAgreementTask_Factory(
      MembersInjector<RequestAutoBuyAgreementTask> membersInjector,
      Provider<RequestAutoBuyAgreementTask.AgreementStateListener> listenerProvider,
      Provider<Activity> activityProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public RequestAutoBuyAgreementTask get() {
    return MembersInjectors.injectMembers(
        membersInjector,
        new RequestAutoBuyAgreementTask(listenerProvider.get(), activityProvider.get()));
  }

  public static Factory<RequestAutoBuyAgreementTask> create(
      MembersInjector<RequestAutoBuyAgreementTask> membersInjector,
      Provider<RequestAutoBuyAgreementTask.AgreementStateListener> listenerProvider,
      Provider<Activity> activityProvider) {
    return new RequestAutoBuyAgreementTask_Factory(membersInjector, listenerProvider, activityProvider);
  }
}
