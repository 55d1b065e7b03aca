package com.lanrera.android.ad.base;

import android.app.Application;

import com.lanrera.android.ad.base.stats.AdStats;

public class InitConfig {
    private AdStats stats;
    private AdInteraction adInteraction;
    private Application application;
    private boolean debug;

    public AdStats getStats() { return stats; }
    public void setStats(AdStats stats) { this.stats = stats; }
    public AdInteraction getAdInteraction() { return adInteraction; }
    public void setAdInteraction(AdInteraction adInteraction) { this.adInteraction = adInteraction; }
    public Application getApplication() { return application; }
    public void setApplication(Application application) { this.application = application; }
    public boolean isDebug() { return debug; }
    public void setDebug(boolean debug) { this.debug = debug; }
}
