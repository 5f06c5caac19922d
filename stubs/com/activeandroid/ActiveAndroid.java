package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement for ActiveAndroid, which no reachable registry serves. It keeps one SQLite database;
 * a Model's table, an Id key and a column for each @Column field, is made the first time the model
 * is used.
 */
public final class ActiveAndroid {
    public static final String DATABASE_NAME = "Application.db";

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        // The name is fixed here, while ActiveAndroid reads it from the manifest's AA_DB_NAME and
        // only falls back to this default.
        sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        sCreated.clear();
    }

    /**
     * The database, with the table of the given model made if it is not there yet.
     */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(getTableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : getColumns(type)) {
                // Every column is INTEGER, unlike ActiveAndroid, which maps strings and other
                // types to their own SQLite types.
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(" INTEGER");
            }
            sDatabase.execSQL(sql.append(")").toString());
        }
        return sDatabase;
    }

    public static String getTableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * The fields marked @Column, made accessible. Every one holds an int, a long or a boolean.
     */
    static List<Field> getColumns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}
