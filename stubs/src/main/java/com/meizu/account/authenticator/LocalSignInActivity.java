// Stand-in for the Flyme account app's sign-in screen: the user enters a name and signs in; that adds a
// local "com.meizu.account" account with a fresh token and answers the waiting token request.
package com.meizu.account.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class LocalSignInActivity extends Activity {
    private AccountAuthenticatorResponse mResponse;
    private Bundle mResult;
    EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mResponse != null) mResponse.onRequestContinued();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mName = new EditText(this);
        mName.setSingleLine(true);
        int hint = getResources().getIdentifier("mc_sign_in_name_hint", "string", getPackageName());
        if (hint != 0) mName.setHint(hint);
        Button signIn = new Button(this);
        int label = getResources().getIdentifier("mc_sign_in", "string", getPackageName());
        signIn.setText(label != 0 ? label : android.R.string.ok);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(mName.getText().toString().trim());
            }
        });
        layout.addView(mName);
        layout.addView(signIn);
        setContentView(layout);
    }

    void signIn(String name) {
        if (TextUtils.isEmpty(name)) return;
        Account account = new Account(name, LocalAccountAuthenticator.ACCOUNT_TYPE);
        String token = UUID.randomUUID().toString();
        AccountManager am = AccountManager.get(this);
        if (!am.addAccountExplicitly(account, token, null)) am.setPassword(account, token);
        mResult = new Bundle();
        mResult.putString(AccountManager.KEY_ACCOUNT_NAME, name);
        mResult.putString(AccountManager.KEY_ACCOUNT_TYPE, LocalAccountAuthenticator.ACCOUNT_TYPE);
        mResult.putString(AccountManager.KEY_AUTHTOKEN, token);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        if (mResponse != null) {
            if (mResult != null) mResponse.onResult(mResult);
            else mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            mResponse = null;
        }
        super.finish();
    }
}
