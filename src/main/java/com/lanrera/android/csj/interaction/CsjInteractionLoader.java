/*
 * Turns a generic ad config into an interaction ad request, which starts loading in its
 * constructor.
 */
package com.lanrera.android.csj.interaction;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;

public class CsjInteractionLoader implements InteractionAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        // Throws ClassCastException unless config is an InteractionAdConfig.
        return createRequest((InteractionAdConfig) config);
    }

    public AdRequest createRequest(InteractionAdConfig config) {
        return new CsjInteractionRequest(config);
    }
}
