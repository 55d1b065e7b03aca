/*
 * Dagger member injector for the downloader: it takes a HttpClientManager provider and sets the
 * package-visible httpClientManager field, which the file-list and update requests use.
 */
package com.meizu.media.ebook.tts;

import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TtsPluginDownloader_MembersInjector implements MembersInjector<TtsPluginDownloader> {
    private final Provider<HttpClientManager> httpClientManagerProvider;

    public TtsPluginDownloader_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider) {
        assert httpClientManagerProvider != null;
        this.httpClientManagerProvider = httpClientManagerProvider;
    }

    @Override
    public void injectMembers(TtsPluginDownloader instance) {
        // Fails at once when given a null target, instead of when the field is assigned.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.httpClientManager = httpClientManagerProvider.get();
    }

    public static MembersInjector<TtsPluginDownloader> create(Provider<HttpClientManager> httpClientManagerProvider) {
        return new TtsPluginDownloader_MembersInjector(httpClientManagerProvider);
    }

    /**
     * Static form that sets the field without a null check on the target.
     */
    public static void injectMHttpClientManager(TtsPluginDownloader instance, Provider<HttpClientManager> httpClientManagerProvider) {
        instance.httpClientManager = httpClientManagerProvider.get();
    }
}
