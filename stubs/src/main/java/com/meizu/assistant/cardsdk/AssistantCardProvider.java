package com.meizu.assistant.cardsdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/* Stand-in for the Meizu assistant card SDK (not served): no card host, so no card is enabled. */
public abstract class AssistantCardProvider extends ContentProvider {
    protected abstract void onEnableCard(Context context, String cardId);

    protected abstract void onDisableCard(Context context, String cardId);

    @Override
    public boolean onCreate() { return true; }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
    @Override
    public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
