/*
 * Marker interface with no members, used as the item type in AdItemCallback.
 */
package com.velrizo.sdk.ad.api.view;

public interface AdItem {
}
