/*
 * Adapts an untyped RxJava Consumer to EditAvatarActivity.ResultCallback. Each value is cast to
 * Boolean and passed to the listener given to create.
 */
package com.lanrera.zxbook.user.account.edit;

import io.reactivex.functions.Consumer;

final class EditAvatarConsumer implements Consumer {
    private final EditAvatarActivity.ResultCallback listener;

    private EditAvatarConsumer(EditAvatarActivity.ResultCallback listener) {
        this.listener = listener;
    }

    static Consumer create(EditAvatarActivity.ResultCallback listener) {
        return new EditAvatarConsumer(listener);
    }

    @Override
    public void accept(Object o) {
        // A null value passes through as null, and any non-Boolean value throws
        // ClassCastException.
        Boolean success = (Boolean) o;
        listener.onResult(success);
    }
}
