/*
 * Fills the two injected fields of AppealActivity, httpClientManager and authorityManager.
 * injectMembers takes one instance from each provider and assigns them, and throws
 * NullPointerException when given a null activity. The constructor asserts that both providers are
 * non-null, which is checked only when Java assertions are enabled. The two static methods each
 * set one field from the provider passed in, without a null check on the activity.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppealActivity_MembersInjector implements MembersInjector<AppealActivity> {
    private final Provider<HttpClientManager> httpClientManagerProvider;
    private final Provider<AuthorityManager> authorityManagerProvider;

    public AppealActivity_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {
        assert httpClientManagerProvider != null;
        this.httpClientManagerProvider = httpClientManagerProvider;
        assert authorityManagerProvider != null;
        this.authorityManagerProvider = authorityManagerProvider;
    }

    public static MembersInjector<AppealActivity> create(Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {
        return new AppealActivity_MembersInjector(httpClientManagerProvider, authorityManagerProvider);
    }

    @Override
    public void injectMembers(AppealActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.httpClientManager = this.httpClientManagerProvider.get();
            instance.authorityManager = this.authorityManagerProvider.get();
        }
    }

    public static void injectMHttpClientManager(AppealActivity instance, Provider<HttpClientManager> httpClientManagerProvider) {
        instance.httpClientManager = httpClientManagerProvider.get();
    }

    public static void injectMAuthorityManager(AppealActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
        instance.authorityManager = authorityManagerProvider.get();
    }
}
