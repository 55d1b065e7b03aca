/*
 * Declares the string key under which an object is registered and looked up.
 */
package com.lanrera.android.hybrid.handler.base;

public interface HandlerKeyProvider{
    public String getHandlerKey();
}
