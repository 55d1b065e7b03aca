package com.velrizo.sdk.ad.feedlist;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface ExpressAdListener {
}
