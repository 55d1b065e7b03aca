package com.meizu.media.ebook.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.meizu.account.oauth.MzAuthListener;
import com.meizu.media.ebook.R;

/**
 * Token callback for requestAuthToken.
 */
class ChapterFragment$3 implements MzAuthListener {
    final ChapterFragment fragment;

    ChapterFragment$3(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Request code 1 matches REQUEST_CODE_FLYME; its result retries the token request.
        this.fragment.getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onSuccess(String token) {
        new ChapterFragment$3$1(this, token).execute(new Void[0]);
    }

    @Override
    public void onError(String message) {
        // On failure the pending action is dropped. The toast shows only while the fragment is
        // attached to an activity.
        this.fragment.pendingAction = null;
        if (!this.fragment.isDetached() && this.fragment.getActivity() != null && this.fragment.isAdded()) {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.pw_login_failed), 0).show();
        }
    }
}
