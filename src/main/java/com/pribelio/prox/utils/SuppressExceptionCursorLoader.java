package com.pribelio.prox.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.os.OperationCanceledException;
import androidx.loader.content.CursorLoader;

/** A CursorLoader whose failed query (no permission, a bad column) gives a null cursor instead of a crash. */
public class SuppressExceptionCursorLoader extends CursorLoader {

    public SuppressExceptionCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (OperationCanceledException e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
