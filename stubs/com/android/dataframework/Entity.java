/*
 * Stand-in for the DataFramework library's Entity (com.android.dataframework), which no registry
 * serves: one row of a table, loaded by its _id, read and written by column name.
 */
package com.android.dataframework;

import android.content.ContentValues;
import android.database.Cursor;

public class Entity {

    private final String table;
    private long id;
    /** Every column as read or set; text values come back as "" rather than null. */
    private final ContentValues values = new ContentValues();
    private final ContentValues changed = new ContentValues();
    private boolean stored;

    /** A new row, inserted by save(). */
    public Entity(String table) {
        this.table = table;
    }

    /** The row with this _id; when there is none, every column reads as "" and save() inserts it. */
    public Entity(String table, long id) {
        this(table);
        this.id = id;
        Cursor c = DataFramework.getInstance().getDB().query(table, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (c.moveToFirst()) {
            read(c);
        }
        c.close();
    }

    public Entity(String table, Long id) {
        this(table, id.longValue());
    }

    Entity(String table, Cursor c) {
        this(table);
        read(c);
    }

    private void read(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            if (c.getColumnName(i).equals("_id")) {
                id = c.getLong(i);
            } else {
                values.put(c.getColumnName(i), c.getString(i));
            }
        }
        stored = true;
    }

    public long getId() {
        return id;
    }

    public String getString(String column) {
        String value = values.getAsString(column);
        return value == null ? "" : value;
    }

    public int getInt(String column) {
        try {
            return Integer.parseInt(getString(column).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setValue(String column, Object value) {
        String text = value == null ? "" : value.toString();
        values.put(column, text);
        changed.put(column, text);
    }

    /** Inserts a new row or updates the loaded one with the values set since. */
    public boolean save() {
        if (stored) {
            if (changed.size() > 0) {
                DataFramework.getInstance().getDB().update(table, changed, "_id = ?",
                        new String[]{String.valueOf(id)});
            }
        } else {
            ContentValues row = new ContentValues(changed);
            if (id > 0) {
                row.put("_id", id);
            }
            long newId = DataFramework.getInstance().getDB().insert(table, null, row);
            if (newId == -1) {
                return false;
            }
            id = newId;
            stored = true;
        }
        changed.clear();
        return true;
    }

    public void delete() {
        DataFramework.getInstance().getDB().delete(table, "_id = ?", new String[]{String.valueOf(id)});
        stored = false;
    }
}
