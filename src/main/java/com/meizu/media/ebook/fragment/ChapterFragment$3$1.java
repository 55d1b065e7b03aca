package com.meizu.media.ebook.fragment;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.common.app.LoadingDialog;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.service.IEBookService;

/**
 * Hands the token to the bound book service off the main thread. Afterwards it runs the pending
 * action, but only if the account is now authenticated.
 */
class ChapterFragment$3$1 extends AsyncTask<Void, Void, Void> {
    private LoadingDialog loadingDialog;
    final ChapterFragment$3 authListener;
    final String token;

    ChapterFragment$3$1(ChapterFragment$3 authListener, String token) {
        this.authListener = authListener;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        this.loadingDialog = LoadingDialog.show(this.authListener.fragment.getActivity(), this.authListener.fragment.getString(R.string.pw_logining), null, true, new ChapterFragment$3$1$1(this));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // bookService is bound only in followNightMode, and the buy button that leads here
            // requires that mode.
            IEBookService service = this.authListener.fragment.bookService;
            service.authenticate(this.token);
        } catch (RemoteException e) {
            // A failure is only logged. onPostExecute then finds the account unauthenticated and
            // drops the action.
            Log.d("RemoteException", "authenticate error: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        if (this.authListener.fragment.pendingAction != null) {
            if (this.authListener.fragment.authorityManager.isFlymeAuthenticated()) {
                this.authListener.fragment.pendingAction.run();
            }
        }
        // pendingAction is cleared in every case, so it runs at most once.
        this.authListener.fragment.pendingAction = null;
    }
}
