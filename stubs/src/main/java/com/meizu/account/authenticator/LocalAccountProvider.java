// Stand-in for the Flyme account app's profile provider (content://com.meizu.account/account): answers
// the profile row (userId, nickName, flyme, icon, phone) of a signed-in local "com.meizu.account"
// account, looked up by account name; nothing for a name with no such account.
package com.meizu.account.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class LocalAccountProvider extends ContentProvider {
    private static final String[] COLUMNS = {"userId", "nickName", "flyme", "icon", "phone"};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A numeric account name is the user id; any other name gets a fixed positive id from its text. */
    static long userId(String name) {
        return name.matches("\\d{1,18}") ? Long.parseLong(name) : (name.hashCode() & 0x7fffffffL) + 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String name = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
        for (Account account : AccountManager.get(getContext()).getAccountsByType("com.meizu.account")) {
            if (account.name.equals(name)) {
                cursor.addRow(new Object[]{userId(name), name, name, "", ""});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
