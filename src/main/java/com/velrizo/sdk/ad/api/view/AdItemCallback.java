/*
 * Adds per-item hooks to the result callback. onResult(AdItem) overloads the inherited
 * onResult(AdInfo) rather than overriding it, so implementers must provide both.
 */
package com.velrizo.sdk.ad.api.view;

import com.velrizo.sdk.ad.api.AdCallback;

import java.util.List;

public interface AdItemCallback extends AdCallback {

    void onItemList(List<AdItem> items);

    void onResult(AdItem item);

    void onItemClick(AdItem item);

    void onItemClose(AdItem item);

    void onItemSkip(AdItem item);

    void onItemError(AdItem item);

    void onItemFinish(AdItem item);

    void onItemReady(AdItem item);

    void onItemUpdate(AdItem item);
}
