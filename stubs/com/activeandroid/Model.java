package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

/**
 * Part of the ActiveAndroid replacement (stubs/): a row of the table its subclass names. save()
 * inserts it the first time and updates the same row after that.
 */
public abstract class Model {
    private Long mId;

    /**
     * Returns nothing, unlike ActiveAndroid's save(), which returns the row id.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.getColumns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    // A null field or a field that is not a number fails here with an exception,
                    // whereas ActiveAndroid stores strings, dates and other types.
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase database = ActiveAndroid.getDatabase(getClass());
        String table = ActiveAndroid.getTableName(getClass());
        if (mId == null) {
            mId = database.insert(table, null, values);
        } else {
            database.update(table, values, "Id = ?",
                    new String[] { String.valueOf(mId) });
        }
    }

    /**
     * Fills this model from the cursor's current row.
     */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : ActiveAndroid.getColumns(getClass())) {
                long value = cursor.getLong(cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name()));
                if (field.getType() == boolean.class) {
                    field.setBoolean(this, value != 0);
                } else if (field.getType() == int.class) {
                    field.setInt(this, (int) value);
                } else {
                    field.setLong(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
