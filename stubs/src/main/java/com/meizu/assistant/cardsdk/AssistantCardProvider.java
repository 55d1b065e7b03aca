// Stand-in for the Meizu assistant card SDK's provider: the assistant app (a Flyme system app) calls it
// to turn this app's card on or off ("enable_card" / "disable_card" with the card id as argument); the
// state is kept for AssistantCardManager.isCardEnabled.
package com.meizu.assistant.cardsdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public abstract class AssistantCardProvider extends ContentProvider {
    public static final String METHOD_ENABLE = "enable_card";
    public static final String METHOD_DISABLE = "disable_card";

    protected abstract void onEnableCard(Context context, String cardId);

    protected abstract void onDisableCard(Context context, String cardId);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (METHOD_ENABLE.equals(method)) {
            AssistantCardManager.setCardEnabled(context, arg, true);
            onEnableCard(context, arg);
        } else if (METHOD_DISABLE.equals(method)) {
            AssistantCardManager.setCardEnabled(context, arg, false);
            onDisableCard(context, arg);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
