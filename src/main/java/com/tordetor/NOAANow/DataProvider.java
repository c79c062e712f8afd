/*
 * Lets other apps read files from this app's private files directory by name through openFile,
 * while every other provider operation does nothing and returns null or 0.
 */
package com.tordetor.NOAANow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the snapshots that the screens write to getFilesDir(), read-only, so that the share
 * targets can open them as CONTENT_URI + file name.
 */
public class DataProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tordetor.NOAANow.DataProvider/");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName() drops any directory part of the decoded last segment, so a segment of
        // "x/y.png" opens y.png directly in getFilesDir(); the requested mode is ignored.
        final File file = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every served file is labelled PNG, whatever its name.
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
