// Stand-in for the Meizu GSLB client's UrlConnRequestImpl: a form POST request (url and parameters).
package com.meizu.gslb.network.urlconn;

import android.util.Pair;

import java.util.List;

public class UrlConnRequestImpl {
    final String url;
    final List<Pair<String, String>> params;

    public UrlConnRequestImpl(String url, List<Pair<String, String>> params) {
        this.url = url;
        this.params = params;
    }
}
