/*
 * Keeps media rows in memory, one list per URI path, so that rows a test inserts are seen by the
 * app's queries and deletes. Insert copies the values and adds an "_id" from one counter shared by
 * all tables. Query returns every row of the table with the requested columns and ignores where,
 * args and order. Delete removes the rows whose named column equals the first argument.
 */
package com.app.gallerylock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's media store, as a test registers it for MediaStore.AUTHORITY: each table a list of
 * rows in memory, filtered by one "column=?" where clause.
 */
public class MediaProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    /**
     * Creates an empty table on first use, so a query or delete on a path never inserted gives no
     * rows instead of failing.
     */
    public List<ContentValues> table(Uri uri) {
        List<ContentValues> table = tables.get(uri.getPath());
        if (table == null) {
            tables.put(uri.getPath(), table = new ArrayList<>());
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", nextId);
        table(uri).add(row);
        // Post-increment puts the id just stored into the returned URI: the first insert returns
        // .../1 and leaves the counter at 2.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : table(uri)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        // The column is the text before the first "=", so "_id=?" gives "_id"; where must contain
        // "=" and args must hold at least one value.
        String column = where.substring(0, where.indexOf('='));
        List<ContentValues> table = table(uri);
        int before = table.size();
        // Iterates over a copy so that removing from the table does not disturb the loop;
        // getAsString turns a numeric _id into its decimal text, so args "3" matches id 3.
        for (ContentValues row : new ArrayList<>(table)) {
            if (args[0].equals(row.getAsString(column))) {
                table.remove(row);
            }
        }
        return before - table.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
