/*
 * Serves the device code that AccountHelper loads as a cursor with one row and one column named
 * deviceCode. onCreate records the package name as the authority and registers the deviceCode path
 * in the static matcher. query ignores the uri, projection, selection and sort order, and builds a
 * fresh cursor on each call. The write methods and getType change nothing and return 0 or null.
 */
package com.torrono.mobile.jszs.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.account.AccountHelper;

public class LTContentProvider extends ContentProvider {

    public static final String[] columns = {"deviceCode"};
    public static String authority = null;
    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName();
        uriMatcher.addURI(authority, columns[0], 1);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Loaded anew on every query, so a changed code is seen at once; a null code yields a row
        // holding null.
        String deviceCode = AccountHelper.getInstance(getContext()).loadDeviceCode();
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[] {deviceCode});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
