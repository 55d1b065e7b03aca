/*
 * Fills a UserCenterFragment's authorityManager and networkManager fields through the dagger
 * MembersInjector interface. create stores one Provider for each field. injectMembers asks each
 * provider once per call and assigns both fields. The two static methods set a single field each,
 * from a provider passed in by the caller.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserCenterFragment_MembersInjector implements MembersInjector<UserCenterFragment> {
    private final Provider<AuthorityManager> AuthorityManagerProvider;
    private final Provider<NetworkManager> networkManagerProvider;

    public UserCenterFragment_MembersInjector(Provider<AuthorityManager> AuthorityManagerProvider, Provider<NetworkManager> networkManagerProvider) {
        assert AuthorityManagerProvider != null;
        this.AuthorityManagerProvider = AuthorityManagerProvider;
        assert networkManagerProvider != null;
        this.networkManagerProvider = networkManagerProvider;
    }

    public static MembersInjector<UserCenterFragment> create(Provider<AuthorityManager> AuthorityManagerProvider, Provider<NetworkManager> networkManagerProvider) {
        return new UserCenterFragment_MembersInjector(AuthorityManagerProvider, networkManagerProvider);
    }

    @Override
    public void injectMembers(UserCenterFragment instance) {
        // The null check runs before either provider is used, so a null fragment leaves both
        // providers untouched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The authority manager is obtained before the network manager; each get is called once
        // per injection.
        instance.authorityManager = AuthorityManagerProvider.get();
        instance.networkManager = networkManagerProvider.get();

    }

    /**
     * Sets only authorityManager and does not check the fragment for null.
     */
    public static void injectMAuthorityManager(UserCenterFragment instance, Provider<AuthorityManager> AuthorityManagerProvider) {
        instance.authorityManager = AuthorityManagerProvider.get();
    }

    /**
     * Sets only networkManager and does not check the fragment for null.
     */
    public static void injectMNetworkManager(UserCenterFragment instance, Provider<NetworkManager> networkManagerProvider) {
        instance.networkManager = networkManagerProvider.get();
    }
}
