package com.lanrera.zxbook.base.arch;

import android.os.Bundle;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.V4WebSiteFragment;

/**
 * A web page of this program: the hybrid screen with the program's bridge (ZxHybrid) unless the
 * arguments name another (by name: the presenter falls back to the plain bridge if it can't make it).
 */
public class WebFragment extends V4WebSiteFragment {
    public static WebFragment newInstance(Bundle args) {
        if (args.getString(BundleBuilder.HYBRID_CLASS_NAME) == null) {
            args.putString(BundleBuilder.HYBRID_CLASS_NAME, "com.lanrera.zxbook.hybrid.ZxHybrid");
        }
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
