package com.brinotro.xdd.yuan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's media store (MediaStore's provider) as an app that targets SDK 22 sees it: rows of
 * images and videos that name their files by path (_data), as the camera and the app itself add
 * them. Robolectric's own provider refuses such paths, as newer phones do for newer apps.
 * AppDriver puts it in place; a test adds the pictures on the phone with add.
 */
public final class PhoneMediaStore extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts a new, empty media store in place of Robolectric's. */
    static void install() {
        PhoneMediaStore store = new PhoneMediaStore();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
    }

    /** Adds a file on the phone to its media store, as the camera would. */
    public static Uri add(Uri table, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows of the uri's table (images or video), or the one row its id names. */
    private List<ContentValues> select(Uri uri) {
        String table = uri.getPathSegments().get(1);
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (row.getAsString("table").equals(table) && (!uri.getLastPathSegment().matches("\\d+")
                    || row.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri))) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("table", uri.getPathSegments().get(1));
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1L);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + rows.size());
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> found = select(uri);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(java.util.Arrays.asList(projection));
        } else {
            for (ContentValues row : found) {
                columns.addAll(row.keySet());
            }
            columns.add(MediaStore.MediaColumns._ID);
            columns.add(MediaStore.MediaColumns.DATA);
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = select(uri);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().get(1).equals("images") ? "image/jpeg" : "video/mp4";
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
