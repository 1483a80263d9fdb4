// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: an object store over SQLite.
// One table per entity class (full class name, '.' -> '_'), created on first use, with a column
// per non-static, non-transient field of a simple type (superclass fields included); the id is
// the @Id field or a field named id/_id, auto-increment when it is an int or long. All values go
// in as bound parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
    private static final int K_STRING = 0, K_INT = 1, K_LONG = 2, K_BOOL = 3, K_FLOAT = 4, K_DOUBLE = 5, K_DATE = 6;
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    private final Context context;
    private final String dbName;
    private final Set<Class<?>> created = new HashSet<Class<?>>();
    private SQLiteDatabase db;

    private static final class Column {
        final Field field;
        final String name;
        final int kind;

        Column(Field field, String name, int kind) {
            this.field = field;
            this.name = name;
            this.kind = kind;
        }
    }

    private static final class Table {
        String name;
        final List<Column> columns = new ArrayList<Column>();
        Column id;
        boolean autoId;
    }

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    /** One instance per database file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils utils = INSTANCES.get(path);
        if (utils == null) {
            Context app = context.getApplicationContext();
            utils = new DbUtils(app != null ? app : context, dbName);
            INSTANCES.put(path, utils);
        }
        return utils;
    }

    public synchronized void save(Object entity) throws DbException {
        insert(ensure(entity.getClass()), entity);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        for (Object entity : entities) {
            ensure(entity.getClass());
        }
        SQLiteDatabase d = db();
        d.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(table(entity.getClass()), entity);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** Updates the named columns (all but the id when none are named) of the row with the entity's id. */
    public synchronized void update(Object entity, String... columnNames) throws DbException {
        Table t = ensure(entity.getClass());
        requireId(t);
        List<Column> cols = new ArrayList<Column>();
        if (columnNames == null || columnNames.length == 0) {
            for (Column c : t.columns) {
                if (c != t.id) {
                    cols.add(c);
                }
            }
        } else {
            for (String name : columnNames) {
                cols.add(column(t, name));
            }
        }
        if (cols.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(t.name)).append(" SET ");
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(cols.get(i).name)).append(" = ?");
        }
        sql.append(" WHERE ").append(quote(t.id.name)).append(" = ?");
        List<Object> args = new ArrayList<Object>();
        for (Column c : cols) {
            args.add(get(c, entity));
        }
        args.add(get(t.id, entity));
        execute(sql.toString(), args);
    }

    public synchronized void delete(Object entity) throws DbException {
        Table t = ensure(entity.getClass());
        requireId(t);
        deleteById(entity.getClass(), get(t.id, entity));
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table t = ensure(entityType);
        List<Object> args = new ArrayList<Object>();
        String sql = "DELETE FROM " + quote(t.name);
        if (whereBuilder != null) {
            sql += " WHERE " + whereBuilder.getSql();
            for (String a : whereBuilder.getArgs()) {
                args.add(a);
            }
        }
        execute(sql, args);
    }

    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table t = ensure(entityType);
        requireId(t);
        List<Object> args = new ArrayList<Object>();
        args.add(idValue);
        execute("DELETE FROM " + quote(t.name) + " WHERE " + quote(t.id.name) + " = ?", args);
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM " + quote(ensure(entityType).name), new ArrayList<Object>());
    }

    /** The entity with that id, or null. */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table t = ensure(entityType);
        requireId(t);
        List<T> found = query(entityType, t, "SELECT * FROM " + quote(t.name) + " WHERE " + quote(t.id.name)
                + " = ? LIMIT 1", new String[] {WhereBuilder.toArg(idValue)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** All rows, an empty list when there are none. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching rows, an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        // ensure creates a missing table, so this gives an empty list where xUtils returns null
        // for a table that does not exist yet.
        Table t = ensure(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(t.name));
        String[] args = new String[0];
        WhereBuilder where = selector.getWhereBuilder();
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        return query(type, t, sql.toString(), args);
    }

    private SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            created.clear();
        }
        return db;
    }

    /**
     * Every public method, reads and deletes included, creates the entity's table on first use;
     * xUtils creates tables only on saving and returns null or does nothing when the table is
     * missing.
     */
    private Table ensure(Class<?> type) throws DbException {
        Table t = table(type);
        SQLiteDatabase d = db();
        if (!created.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
            for (int i = 0; i < t.columns.size(); i++) {
                Column c = t.columns.get(i);
                sql.append(i > 0 ? ", " : "").append(quote(c.name)).append(' ').append(sqlType(c.kind));
                if (c == t.id) {
                    sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            sql.append(')');
            try {
                d.execSQL(sql.toString());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            created.add(type);
        }
        return t;
    }

    private static Table table(Class<?> type) throws DbException {
        Table t = TABLES.get(type);
        if (t != null) {
            return t;
        }
        t = new Table();
        // A @Table annotation is not consulted here: the name always comes from the class name,
        // unlike xUtils, which takes the name given in @Table when there is one.
        t.name = type.getName().replace('.', '_').replace('$', '_');
        Column namedId = null;
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null && !c.getName().startsWith("java.") && !c.getName().startsWith("android.");
                c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                int kind = kindOf(f.getType());
                // Only String, Date and primitive or boxed int, long, boolean, float and double
                // fields become columns; other types are skipped without notice, and the xUtils
                // @Transient annotation is not honoured, only the Java transient modifier.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || kind < 0) {
                    continue;
                }
                Id id = f.getAnnotation(Id.class);
                // @Column is ignored, so a non-id field always keeps its field name as its column
                // name; xUtils uses the name given in @Column.
                String name = id != null && id.column().length() > 0 ? id.column() : f.getName();
                if (!seen.add(name.toLowerCase(Locale.ROOT))) {
                    continue; // shadowed by a subclass field of the same name
                }
                f.setAccessible(true);
                Column column = new Column(f, name, kind);
                t.columns.add(column);
                if (id != null && t.id == null) {
                    t.id = column;
                }
                if (namedId == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                    namedId = column;
                }
            }
        }
        if (t.columns.isEmpty()) {
            throw new DbException("no storable fields in " + type.getName());
        }
        if (t.id == null) {
            t.id = namedId;
        }
        t.autoId = t.id != null && (t.id.kind == K_INT || t.id.kind == K_LONG);
        TABLES.put(type, t);
        return t;
    }

    private static int kindOf(Class<?> type) {
        if (type == String.class) {
            return K_STRING;
        } else if (type == int.class || type == Integer.class) {
            return K_INT;
        } else if (type == long.class || type == Long.class) {
            return K_LONG;
        } else if (type == boolean.class || type == Boolean.class) {
            return K_BOOL;
        } else if (type == float.class || type == Float.class) {
            return K_FLOAT;
        } else if (type == double.class || type == Double.class) {
            return K_DOUBLE;
        } else if (Date.class.isAssignableFrom(type)) {
            return K_DATE;
        }
        return -1;
    }

    private static String sqlType(int kind) {
        switch (kind) {
            case K_STRING:
                return "TEXT";
            case K_FLOAT:
            case K_DOUBLE:
                return "REAL";
            default:
                return "INTEGER";
        }
    }

    private void insert(Table t, Object entity) throws DbException {
        Object idValue = t.id == null ? null : get(t.id, entity);
        boolean generateId = t.autoId && (idValue == null || ((Number) idValue).longValue() == 0);
        List<Column> cols = new ArrayList<Column>();
        for (Column c : t.columns) {
            if (!(generateId && c == t.id)) {
                cols.add(c);
            }
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Column c : cols) {
            names.append(names.length() > 0 ? ", " : "").append(quote(c.name));
            marks.append(marks.length() > 0 ? ", " : "").append('?');
            args.add(get(c, entity));
        }
        SQLiteStatement st = compile("INSERT INTO " + quote(t.name) + " (" + names + ") VALUES (" + marks + ")", args);
        try {
            long rowId = st.executeInsert();
            if (generateId) {
                // The generated id is written back into the entity on every insert, save and
                // saveAll alike, whereas xUtils save leaves the entity unchanged and only
                // saveBindingId sets the id.
                t.id.field.set(entity, t.id.kind == K_INT ? (Object) Integer.valueOf((int) rowId) : Long.valueOf(rowId));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            st.close();
        }
    }

    private void execute(String sql, List<Object> args) throws DbException {
        SQLiteStatement st = compile(sql, args);
        try {
            st.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            st.close();
        }
    }

    private SQLiteStatement compile(String sql, List<Object> args) throws DbException {
        SQLiteStatement st;
        try {
            st = db().compileStatement(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            int index = i + 1;
            if (v == null) {
                st.bindNull(index);
            } else if (v instanceof Float || v instanceof Double) {
                st.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(index, ((Number) v).longValue());
            } else if (v instanceof Boolean) {
                st.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                st.bindLong(index, ((Date) v).getTime());
            } else {
                st.bindString(index, v.toString());
            }
        }
        return st;
    }

    private <T> List<T> query(Class<T> type, Table t, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor;
        try {
            cursor = db().rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Column c : t.columns) {
                    int i = cursor.getColumnIndex(c.name);
                    if (i < 0 || cursor.isNull(i)) {
                        continue; // a null leaves the field's default
                    }
                    c.field.set(entity, read(cursor, i, c.kind));
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Object read(Cursor cursor, int i, int kind) {
        switch (kind) {
            case K_STRING:
                return cursor.getString(i);
            case K_INT:
                return cursor.getInt(i);
            case K_LONG:
                return cursor.getLong(i);
            case K_BOOL:
                return cursor.getInt(i) != 0;
            case K_FLOAT:
                return cursor.getFloat(i);
            case K_DOUBLE:
                return cursor.getDouble(i);
            default:
                return new Date(cursor.getLong(i));
        }
    }

    private static Object get(Column c, Object entity) throws DbException {
        try {
            return c.field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Column column(Table t, String name) throws DbException {
        for (Column c : t.columns) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new DbException("no column " + name + " in " + t.name);
    }

    private static void requireId(Table t) throws DbException {
        if (t.id == null) {
            throw new DbException(t.name + " has no id column");
        }
    }

    private static String quote(String name) {
        return WhereBuilder.quote(name);
    }
}
