package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for LitePal's DataSupport: stores a model class in its own table (simple class name,
 * lower-cased), one column per declared non-static, non-transient field under the field's name,
 * plus the row id. A Date is kept as epoch ms and a boolean as 0/1. Rows are read back by
 * reflection into new instances made with the no-arg constructor.
 */
public class DataSupport {

    private long id;

    /** Inserts the row, or updates it when it was saved or read before. */
    public boolean save() {
        Class<?> cls = getClass();
        SQLiteDatabase db = table(cls);
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(cls)) {
                put(values, f.getName(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (id > 0) {
            return db.update(tableName(cls), values, "id = ?", new String[]{"" + id}) > 0;
        }
        long row = db.insert(tableName(cls), null, values);
        if (row > 0) {
            id = row;
        }
        return row > 0;
    }

    public int delete() {
        if (id <= 0) {
            return 0;
        }
        int count = table(getClass()).delete(tableName(getClass()), "id = ?", new String[]{"" + id});
        id = 0;
        return count;
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null, null);
    }

    public static <T> T findFirst(Class<T> cls) {
        return first(query(cls, null, "id asc", "1"));
    }

    public static <T> T findLast(Class<T> cls) {
        return first(query(cls, null, "id desc", "1"));
    }

    /** conditions[0] is the WHERE clause, the rest are its parameters. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String[] conditions;
        private String order;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public Query order(String order) {
            this.order = order;
            return this;
        }

        public <T> List<T> find(Class<T> cls) {
            return query(cls, conditions, order, null);
        }

        public <T> T findFirst(Class<T> cls) {
            return first(query(cls, conditions, order, "1"));
        }
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static <T> List<T> query(Class<T> cls, String[] conditions, String order, String limit) {
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = table(cls).query(tableName(cls), null, selection, args, null, null,
                order == null ? "id asc" : order, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor, cls));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static <T> T read(Cursor cursor, Class<T> cls) throws ReflectiveOperationException {
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        T object = constructor.newInstance();
        ((DataSupport) object).id = cursor.getLong(cursor.getColumnIndex("id"));
        for (Field f : fields(cls)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0 || cursor.isNull(i)) continue;
            Class<?> t = f.getType();
            Object value;
            if (t == String.class) value = cursor.getString(i);
            else if (t == boolean.class || t == Boolean.class) value = cursor.getLong(i) != 0;
            else if (t == Date.class) value = new Date(cursor.getLong(i));
            else if (t == byte[].class) value = cursor.getBlob(i);
            else if (t == int.class || t == Integer.class) value = cursor.getInt(i);
            else if (t == long.class || t == Long.class) value = cursor.getLong(i);
            else if (t == double.class || t == Double.class) value = cursor.getDouble(i);
            else value = cursor.getFloat(i);
            f.set(object, value);
        }
        return object;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) values.putNull(name);
        else if (value instanceof String) values.put(name, (String) value);
        else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
        else if (value instanceof Date) values.put(name, ((Date) value).getTime());
        else if (value instanceof byte[]) values.put(name, (byte[]) value);
        else if (value instanceof Double || value instanceof Float) values.put(name, ((Number) value).doubleValue());
        else values.put(name, ((Number) value).longValue());
    }

    /**
     * Types with no column type here, such as short, byte or char, give null, so such fields are
     * left out of the table and never saved, though LitePal stores them.
     */
    private static String columnType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    /** The stored fields of a model class: declared, non-static, non-transient, of a column type. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // A field named id, in any letter case, is left out, so a model's own id field is
                // never written or filled from the row; LitePal instead puts the row id into a
                // declared id field.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || columnType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    // 第一次使用时建表
    private static SQLiteDatabase table(Class<?> cls) {
        // CREATE TABLE IF NOT EXISTS runs before every save, delete and query, whereas LitePal
        // builds its tables from litepal.xml when the database opens; a table that already exists
        // keeps its columns here, even if the model class gains fields.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(cls))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cls)) {
            sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
