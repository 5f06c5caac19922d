package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the ActiveAndroid replacement (stubs/): reads every row of one model's table, in the
 * given order, into new instances made with its no-argument constructor.
 */
public class Select {
    private Class<? extends Model> mType;
    private String mOrderBy;

    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    public Select orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<T>();
        // No where or limit can be set, so every row is read, unlike ActiveAndroid's From.
        Cursor cursor = ActiveAndroid.getDatabase(mType).query(ActiveAndroid.getTableName(mType),
                null, null, null, null, null, mOrderBy);
        try {
            while (cursor.moveToNext()) {
                T row = (T) mType.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
