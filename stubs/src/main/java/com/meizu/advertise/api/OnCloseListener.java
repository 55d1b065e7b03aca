// Stand-in for the Meizu ad SDK's OnCloseListener: the user closed an ad.
package com.meizu.advertise.api;

public interface OnCloseListener {
    void onClose();
}
