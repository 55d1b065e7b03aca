/*
 * Contract for something loadable that exposes its data and a parameter map.
 */
package com.velrizo.sdk.ad.api.data;

import java.util.Map;

public interface DataSource {

    Object getData();

    Map<String, Object> getParams();

    void load();
}
