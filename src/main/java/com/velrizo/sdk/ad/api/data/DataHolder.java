/*
 * A class whose only method, getId, throws rather than returning an id.
 */
package com.velrizo.sdk.ad.api.data;

public class DataHolder {

    public String getId() {
        throw null;
    }

}
