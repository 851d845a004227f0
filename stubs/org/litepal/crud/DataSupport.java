/*
 * Stand-in for LitePal's DataSupport (LitePal is not served): a small ORM over Android's own
 * SQLite. One table per model class, named after it, with a column per instance field; the
 * model's "long id" is the row id, filled in on save and on load. Values go as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {
    private static SQLiteDatabase database;
    private static Context openedFor;
    private static final Set<Class<?>> created = new HashSet<>();

    public synchronized boolean save() {
        Class<?> type = getClass();
        SQLiteDatabase db = open(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                put(values, field.getName(), field.get(this));
            }
            // Reads and writes id as a long, so an int id field fails at setLong, while LitePal
            // accepts an int or long id.
            Field idField = idField(type);
            long id = idField.getLong(this);
            if (id > 0 && db.update(table(type), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = db.insert(table(type), null, values);
            if (id == -1) {
                return false;
            }
            idField.setLong(this, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized <T> List<T> findAll(Class<T> type) {
        return query(type, null, null);
    }

    public static synchronized <T> T find(Class<T> type, long id) {
        List<T> rows = query(type, "id = ?", new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static synchronized int update(Class<?> type, ContentValues values, long id) {
        ContentValues quoted = new ContentValues();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            put(quoted, entry.getKey(), entry.getValue());
        }
        return open(type).update(table(type), quoted, "id = ?", new String[]{String.valueOf(id)});
    }

    public static synchronized int delete(Class<?> type, long id) {
        return open(type).delete(table(type), "id = ?", new String[]{String.valueOf(id)});
    }

    private static <T> List<T> query(Class<T> type, String where, String[] args) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = open(type).query(table(type), null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                idField(type).setLong(row, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : columns(type)) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (!cursor.isNull(column)) {
                        field.set(row, read(cursor, column, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Column names are quoted, since some (index, when) are SQL keywords. */
    private static void put(ContentValues values, String column, Object value) {
        String key = "\"" + column + "\"";
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static Object read(Cursor cursor, int column, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(column);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(column);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(column) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(column);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(column);
        }
        return cursor.getString(column);
    }

    private static SQLiteDatabase open(Class<?> type) {
        if (database == null || openedFor != LitePal.getContext()) {
            openedFor = LitePal.getContext();
            // Always opens a file named litepal.db, while LitePal takes the database name and
            // version from litepal.xml.
            database = openedFor.openOrCreateDatabase("litepal.db", 0, null);
            created.clear();
        }
        // Tables are made on first use and never altered, so a field added later gets no column,
        // while LitePal creates tables from its mapping list and upgrades them when the configured
        // version rises.
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type)
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> fieldType = field.getType();
                String sqlType = fieldType == String.class ? "TEXT"
                        : fieldType == double.class || fieldType == float.class
                        || fieldType == Double.class || fieldType == Float.class ? "REAL" : "INTEGER";
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType);
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    private static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    private static Field idField(Class<?> type) {
        try {
            Field field = type.getDeclaredField("id");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(type + " has no id field", e);
        }
    }

    /**
     * Every non-static, non-transient field but id becomes a column, whatever its type, while
     * LitePal maps only the types it supports.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !field.isSynthetic() && !field.getName().equals("id")) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
