/*
 * Cancels an in-progress BitmapFactory decode by calling requestCancelDecode on the Options it
 * shares with that decode.
 */
package com.meizu.media.common.utils;

import android.graphics.BitmapFactory;

class DecodeCanceller implements ThreadPool.CancelListener {

    BitmapFactory.Options options;

    public DecodeCanceller(BitmapFactory.Options op) {
        this.options = op;
    }

    @Override
    public void onCancel() {
        options.requestCancelDecode();
    }
}
