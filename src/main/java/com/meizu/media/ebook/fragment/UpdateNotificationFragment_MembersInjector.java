/*
 * Fills an UpdateNotificationFragment's authorityManager field through the dagger MembersInjector
 * interface: create wraps a Provider, and each injectMembers call takes one AuthorityManager from
 * it and stores it on the fragment.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateNotificationFragment_MembersInjector implements MembersInjector<UpdateNotificationFragment> {
    private final Provider<AuthorityManager> AuthorityManagerProvider;

    public UpdateNotificationFragment_MembersInjector(Provider<AuthorityManager> AuthorityManagerProvider) {
        assert AuthorityManagerProvider != null;
        this.AuthorityManagerProvider = AuthorityManagerProvider;
    }

    public static MembersInjector<UpdateNotificationFragment> create(Provider<AuthorityManager> AuthorityManagerProvider) {
        return new UpdateNotificationFragment_MembersInjector(AuthorityManagerProvider);
    }

    @Override
    public void injectMembers(UpdateNotificationFragment instance) {
        // A null fragment is rejected before the provider is asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.authorityManager = AuthorityManagerProvider.get();
    }

    /**
     * Static form of the same assignment, with no null check on the fragment.
     */
    public static void injectMAuthorityManager(UpdateNotificationFragment instance, Provider<AuthorityManager> AuthorityManagerProvider) {
        instance.authorityManager = AuthorityManagerProvider.get();
    }
}
