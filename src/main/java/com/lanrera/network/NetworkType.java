package com.lanrera.network;

/**
 * The kind of connection; its name() goes out as the "net" request header.
 */
public enum NetworkType {
    NONE, WIFI, MOBILE, OTHER
}
