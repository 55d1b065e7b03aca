/*
 * Single-method callback receiving the new title as one string.
 */
package com.meizu.advertise.api;

public interface WebTitleChangedListener {

    public void onTitleChanged(String title);

}
