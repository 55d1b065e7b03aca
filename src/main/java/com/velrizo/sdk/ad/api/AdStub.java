/*
 * A final class whose only method, getCount, throws instead of returning.
 */
package com.velrizo.sdk.ad.api;

public final class AdStub {

    public int getCount() {
        throw null;
    }
}
