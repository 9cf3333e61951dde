// Stand-in for LitePal (org.litepal), the ORM library, which no registry here serves: maps a class
// onto its table by reflection (fields of plain types become columns, a field named id holds the
// key, a List of another mapped class is a one-to-many link through "<this table>_id" in the child
// table) and runs the SQL, values always as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableMapper {
    private static final Map<Class<?>, TableMapper> mappers = new ConcurrentHashMap<>();

    public final String table;
    private final Class<?> type;
    private final List<Field> columns = new ArrayList<>();
    private final List<Field> children = new ArrayList<>();
    private Field idField;

    public static TableMapper of(Class<?> type) {
        TableMapper mapper = mappers.get(type);
        if (mapper == null) {
            mapper = new TableMapper(type);
            mappers.put(type, mapper);
        }
        return mapper;
    }

    private TableMapper(Class<?> type) {
        this.type = type;
        this.table = type.getSimpleName().toLowerCase();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only static, transient and synthetic fields are skipped and no annotation is
                // read, so a field marked @Column(ignore = true) still becomes a column here, and
                // the unique, nullable and defaultValue settings of @Column never reach the table;
                // LitePal itself honours all of these.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getName().equalsIgnoreCase("id") || field.getName().equalsIgnoreCase("_id")) {
                    idField = field;
                } else if (sqlType(field.getType()) != null) {
                    columns.add(field);
                } else if (childType(field) != null) {
                    children.add(field);
                }
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** The mapped class of a List field's items, or null. */
    private static Class<?> childType(Field field) {
        if (!Collection.class.isAssignableFrom(field.getType())) {
            return null;
        }
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (arg instanceof java.lang.reflect.WildcardType) {
                arg = ((java.lang.reflect.WildcardType) arg).getUpperBounds()[0];
            }
            if (arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg)) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private String foreignKey() {
        return table + "_id";
    }

    public void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(quote(table))
                .append(" (id integer primary key autoincrement");
        for (Field field : columns) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        for (Class<?> parent : parentsOf(type)) {
            sql.append(", ").append(quote(of(parent).foreignKey())).append(" integer");
        }
        db.execSQL(sql.append(')').toString());
    }

    /** The mapped classes already known to hold a List of this class. */
    private static List<Class<?>> parentsOf(Class<?> child) {
        List<Class<?>> parents = new ArrayList<>();
        for (TableMapper mapper : mappers.values()) {
            for (Field field : mapper.children) {
                if (childType(field) == child) {
                    parents.add(mapper.type);
                }
            }
        }
        return parents;
    }

    SQLiteDatabase database() {
        LitePal.ensureTable(this);
        for (Field field : children) {
            TableMapper child = of(childType(field));
            LitePal.ensureTable(child);
            addColumnIfMissing(LitePal.getDatabase(), child.table, foreignKey());
        }
        return LitePal.getDatabase();
    }

    private static void addColumnIfMissing(SQLiteDatabase db, String table, String column) {
        try (Cursor cursor = db.rawQuery("pragma table_info(" + quote(table) + ")", null)) {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(1))) {
                    return;
                }
            }
        }
        db.execSQL("alter table " + quote(table) + " add column " + quote(column) + " integer");
    }

    ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                Object value = field.get(model);
                String key = field.getName();
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(key, ((Date) value).getTime());
                } else if (value instanceof Character) {
                    values.put(key, value.toString());
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (idField != null) {
            try {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    idField.set(model, (int) id);
                } else if (t == long.class || t == Long.class) {
                    idField.set(model, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Points the saved items of each List field at this object's row. */
    void linkChildren(LitePalSupport model) {
        SQLiteDatabase db = LitePal.getDatabase();
        try {
            for (Field field : children) {
                Collection<?> items = (Collection<?>) field.get(model);
                if (items == null) {
                    continue;
                }
                String childTable = of(childType(field)).table;
                for (Object item : items) {
                    LitePalSupport child = (LitePalSupport) item;
                    if (child.isSaved()) {
                        ContentValues values = new ContentValues();
                        values.put(foreignKey(), model.baseObjId);
                        db.update(childTable, values, "id = ?", new String[]{String.valueOf(child.baseObjId)});
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public int deleteWhere(String where, String[] args) {
        return database().delete(table, where, args);
    }

    public <T> List<T> find(Class<T> modelClass, String where, String[] args, String orderBy,
                            String limit, String offset, boolean isEager) {
        String limitClause = limit;
        if (offset != null) {
            limitClause = (limit != null ? limit : "-1") + " offset " + offset;
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database().query(table, null, where, args, null, null, orderBy, limitClause)) {
            while (cursor.moveToNext()) {
                result.add(read(modelClass, cursor, isEager));
            }
        }
        return result;
    }

    public <T> T findFirst(Class<T> modelClass, String where, String[] args, String orderBy, boolean isEager) {
        List<T> list = find(modelClass, where, args, orderBy, "1", null, isEager);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Class<T> modelClass, Cursor cursor, boolean isEager) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (t == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    if (!s.isEmpty()) field.set(model, s.charAt(0));
                } else if (t == byte[].class) {
                    field.set(model, cursor.getBlob(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            assignId((LitePalSupport) model, id);
            if (isEager) {
                for (Field field : children) {
                    Class<?> childClass = childType(field);
                    List<?> items = of(childClass).find(childClass, quote(foreignKey()) + " = ?",
                            new String[]{String.valueOf(id)}, "id", null, null, false);
                    Collection<Object> target = (Collection<Object>) field.get(model);
                    if (target == null) {
                        field.set(model, new ArrayList<>(items));
                    } else {
                        target.clear();
                        target.addAll(items);
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't build " + modelClass.getName(), e);
        }
    }
}
