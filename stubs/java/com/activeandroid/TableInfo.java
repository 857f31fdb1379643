/*
 * Part of the ActiveAndroid stand-in (see ActiveAndroid.java): what the annotations of a Model
 * class say about its table, and the conversions between field values and SQLite values.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    public final String name;
    final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> type) {
        // A Model class without @Table makes this line throw a NullPointerException in this stub,
        // while ActiveAndroid falls back to the class's simple name.
        name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<?> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            // Every non-String field gets an INTEGER column in this stub, and toValues writes any
            // Number as a long, so a float or double keeps no fraction; ActiveAndroid gives
            // floating-point fields a REAL column.
            sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        return sql.append(")").toString();
    }

    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String column = field.getAnnotation(Column.class).name();
            Object value = field.get(model);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(column, ((Date) value).getTime());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    private void load(Model model, Cursor cursor) throws IllegalAccessException {
        model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : fields) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) field.set(model, null);
            } else if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == Date.class) {
                field.set(model, new Date(cursor.getLong(index)));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else {
                field.set(model, cursor.getInt(index));
            }
        }
    }

    /**
     * The rows that a SELECT of all columns of this table gives, as models.
     */
    public static <T extends Model> List<T> select(Class<T> type, String sql, String[] arguments) {
        TableInfo info = of(type);
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery(sql, arguments);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                info.load(model, cursor);
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * A query argument as SQLite compares it with the stored values.
     */
    public static String toSqlArgument(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        return String.valueOf(value);
    }
}
