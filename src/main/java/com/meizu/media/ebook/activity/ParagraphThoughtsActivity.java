/*
 * Hosts the paragraph-thoughts fragment in a transparent, dimmed window styled by the reader's
 * theme, and offers a sign-in flow through authenticate and requestAutheticatedAction. An action
 * runs at once when the user is signed in; otherwise it is stored and token retrieval starts. A
 * token is handed to the bound service on a background thread. Afterwards the stored action runs
 * on the main thread if sign-in now holds. The service is bound in onCreate and unbound in
 * onDestroy.
 */
package com.meizu.media.ebook.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.meizu.account.oauth.MzAuthListener;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.common.app.LoadingDialog;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.enums.ThemeMode;
import com.meizu.media.ebook.fragment.ParagraphThoughtFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import javax.inject.Inject;

public class ParagraphThoughtsActivity extends FragmentActivity {
    private static final String TAG = ParagraphThoughtsActivity.class.getName();
    /**
     * Intent extra key carrying the ThemeMode used to style the window.
     */
    public static final String PRAMS_THEME = "prams_theme";

    @Inject
    NetworkManager networkManager;

    @Inject
    AuthorityManager authorityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            // The transparent background plus FLAG_DIM_BEHIND at 0.5 lets the screen below show
            // through at half brightness.
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        ThemeMode themeMode = (ThemeMode) getIntent().getSerializableExtra(PRAMS_THEME);

        ((EBookApplication)getApplication()).getEBookComponent().inject(this);
        ButterKnife.inject(this);

        // setTheme comes before setContentView so the chosen style applies to the inflated layout.
        // Any mode not listed falls back to the default style.
        switch (themeMode){
            case Night:
                setTheme(R.style.Theme_EBook_Thoughts_Night);
                break;
            case Brown:
                setTheme(R.style.Theme_EBook_Thoughts_Brown);
                break;
            case CareEyes:
                setTheme(R.style.Theme_EBook_Thoughts_CareEyes);
                break;
            default:
                setTheme(R.style.Theme_EBook_Thoughts_Default);
        }

        setContentView(R.layout.activity_ebook);

        // The intent's extras are passed on unchanged as the fragment's arguments.
        EBookUtils.startFragmentReplace(getSupportFragmentManager(), R.id.container,
            ParagraphThoughtFragment.class, getIntent().getExtras(), ParagraphThoughtFragment.class.getSimpleName(), false);

        // Binds only if no service is held; onDestroy unbinds it and clears the field.
        if (mService == null) {
            mService = EBookUtils.bindEBookService(this);
        }
    }

    private void startAuthentication() {
        // Created on first use and reused for later attempts.
        if (authenticator == null) {
            authenticator = new MzAuthenticator(getApplicationContext(), "basic");
        }
        // When the user must log in, the returned intent is started for a result, and
        // onActivityResult calls this method again on RESULT_OK.
        authenticator.getAuthToken(false, new MzAuthListener(){

            @Override
            public void onHandleIntent(Intent intent) {
                ParagraphThoughtsActivity.this.startActivityForResult(intent, BaseActivity.REQUEST_CODE_FLYME);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(ParagraphThoughtsActivity.this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
                // Both pending actions are dropped, so a later sign-in does not run a stale
                // action.
                pendingSuccessAction = null;
                pendingFailureAction = null;
            }

            @Override
            public void onSuccess(final String token) {
                new AsyncTask<Void, Void, Void>(){
                    private LoadingDialog loadingDialog;

                    @Override
                    protected void onPreExecute() {
                        loadingDialog = LoadingDialog.show(ParagraphThoughtsActivity.this,
                            null, getString(R.string.authenticating), true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog cancels the task, so onPostExecute and
                                    // the pending success action do not run.
                                    cancel(true);
                                }
                            });
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Without a bound service the token is not passed on. The task returns
                        // early and leaves pendingFailureAction as it is.
                        if (mService == null){
                            return null;
                        }
                            try {
                                mService.authenticate(token);
                                StatsUtils.reportAuthorizate();
                                // Runs on the background thread, only if sign-in holds after
                                // authenticate. It is cleared whether it ran or the remote call
                                // failed.
                                if (pendingFailureAction != null){
                                    if (authorityManager != null && authorityManager.isFlymeAuthenticated()) {
                                        pendingFailureAction.run();
                                    }
                                }
                            } catch (RemoteException e) {
                                Log.d(TAG, "authenticate error: " + e);
                            }
                        pendingFailureAction = null;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Runs on the main thread after the dialog closes. The action runs only if
                        // sign-in now holds, and is cleared either way.
                        if (pendingSuccessAction != null) {
                            if (authorityManager != null && authorityManager.isFlymeAuthenticated()) {
                                pendingSuccessAction.run();
                            }
                        }
                        pendingSuccessAction = null;
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case BaseActivity.REQUEST_CODE_FLYME:
                // Only a successful login restarts authentication; any other result leaves a
                // pending action stored.
                if(resultCode == Activity.RESULT_OK){
                    startAuthentication();
                }
                break;
        }
    }

    public void authenticate(){
        startAuthentication();
    }

    private Runnable pendingSuccessAction;
    private Runnable pendingFailureAction;

    public void requestAutheticatedAction(Runnable r){
        // With no network, a notice is shown and r is dropped. When signed in, r runs at once on
        // the caller's thread. Otherwise r replaces any earlier pending action and waits for
        // sign-in.
        if (networkManager != null && networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
            EBookUtils.showNetworkNotAvailable(this);
        } else if (authorityManager != null && authorityManager.isFlymeAuthenticated()) {
            r.run();
        } else {
            pendingSuccessAction = r;
            authenticate();
        }
    }

    protected IEBookService mService;

    private MzAuthenticator authenticator ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            try {
                // A remote failure here is only logged, and the service is still unbound.
                mService.greet("TEST END");
            } catch (RemoteException e) {
                Log.d(TAG, "remote call error, " + e);
            }
            EBookUtils.unbindEBookService(this);
            mService = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the close-from-top animation replaces the default
        // exit transition.
        overridePendingTransition(0, R.anim.activity_close_from_top);
    }
}
