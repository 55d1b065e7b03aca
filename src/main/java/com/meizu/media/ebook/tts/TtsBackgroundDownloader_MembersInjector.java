/*
 * Dagger members injector for TtsBackgroundDownloader; on each injection it sets the
 * httpClientManager field from its provider.
 */
package com.meizu.media.ebook.tts;

import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TtsBackgroundDownloader_MembersInjector
implements MembersInjector<TtsBackgroundDownloader> {
    private final Provider<HttpClientManager> httpClientManagerProvider;

    public TtsBackgroundDownloader_MembersInjector(Provider<HttpClientManager> provider) {
        assert (provider != null);
        this.httpClientManagerProvider = provider;
    }

    public static MembersInjector<TtsBackgroundDownloader> create(Provider<HttpClientManager> provider) {
        return new TtsBackgroundDownloader_MembersInjector(provider);
    }

    @Override
    public void injectMembers(TtsBackgroundDownloader ttsBackgroundDownloader) {
        // A null target is rejected with a NullPointerException.
        if (ttsBackgroundDownloader == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        ttsBackgroundDownloader.httpClientManager = this.httpClientManagerProvider.get();
    }

    /**
     * Static form that sets the same field from a given provider, without the null check on the
     * target.
     */
    public static void injectMHttpClientManager(TtsBackgroundDownloader ttsBackgroundDownloader, Provider<HttpClientManager> provider) {
        ttsBackgroundDownloader.httpClientManager = provider.get();
    }
}
