// Stand-in for LitePal (org.litepal), the ORM library, which no registry here serves. It maps
// LitePalSupport classes onto android.database.sqlite tables: one table a class, named after it,
// an "id" key column, a column for each field of a plain type, and a "<parent>_id" column in the
// child table for a List of another mapped class. assets/litepal.xml gives the default database's
// name, version and mapped classes. Conditions are SQL with '?' placeholders; values go in as
// parameters.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.TableMapper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static LitePalDB defaultDb;
    private static LitePalDB currentDb;
    private static SQLiteDatabase database;
    private static final Set<String> createdTables = new HashSet<>();

    public static synchronized void initialize(Context ctx) {
        closeDatabase();
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        defaultDb = null;
        currentDb = null;
    }

    static synchronized LitePalDB defaultDb() {
        if (defaultDb == null) {
            defaultDb = readConfig();
        }
        return defaultDb;
    }

    private static LitePalDB readConfig() {
        // A litepal.xml without dbname gives the database the name litepal in this stub. LitePal
        // rejects a configuration that names no database.
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        try (InputStream in = requireContext().getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "dbname":
                        name = parser.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        break;
                    case "mapping":
                        classes.add(parser.getAttributeValue(null, "class"));
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml can't be read", e);
        }
        LitePalDB db = new LitePalDB(name, version);
        db.classNames.addAll(classes);
        return db;
    }

    private static Context requireContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        return context;
    }

    public static synchronized void use(LitePalDB db) {
        if (currentDb != db) {
            closeDatabase();
            currentDb = db;
        }
    }

    public static synchronized void useDefault() {
        use(defaultDb());
    }

    /** The database of the current setting, opened and given the tables of its mapped classes. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            LitePalDB db = currentDb != null ? currentDb : defaultDb();
            String file = db.dbName.endsWith(".db") ? db.dbName : db.dbName + ".db";
            database = requireContext().openOrCreateDatabase(file, Context.MODE_PRIVATE, null);
            createdTables.clear();
            // A new version in litepal.xml only sets the file's version number here. LitePal
            // upgrades the tables to match the mapped classes when the version rises.
            if (database.getVersion() != db.version) {
                database.setVersion(db.version);
            }
            for (String className : db.classNames) {
                try {
                    // A mapped class that can't be loaded is skipped in this stub. LitePal instead
                    // stops creating the tables and throws an exception naming the class.
                    TableMapper.of(Class.forName(className)).createTable(database);
                } catch (ClassNotFoundException e) {
                    // a mapped class this build doesn't hold gets no table
                }
            }
        }
        return database;
    }

    /** Creates the table of a class on its first use in the open database. */
    public static synchronized void ensureTable(TableMapper mapper) {
        SQLiteDatabase db = getDatabase();
        if (createdTables.add(mapper.table)) {
            mapper.createTable(db);
        }
    }

    private static void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
            createdTables.clear();
        }
    }

    public static synchronized boolean deleteDatabase(String dbName) {
        LitePalDB db = currentDb != null ? currentDb : defaultDb;
        if (db != null && db.dbName.equals(dbName)) {
            closeDatabase();
        }
        String file = dbName.endsWith(".db") ? dbName : dbName + ".db";
        return requireContext().deleteDatabase(file);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return TableMapper.of(modelClass).findFirst(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, false);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new FluentQuery().findLast(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return findAll(modelClass, false, ids);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager, long... ids) {
        TableMapper mapper = TableMapper.of(modelClass);
        if (ids == null || ids.length == 0) {
            return mapper.find(modelClass, null, null, "id", null, null, isEager);
        }
        StringBuilder where = new StringBuilder("id in (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return mapper.find(modelClass, where.append(')').toString(), args, "id", null, null, isEager);
    }

    /** Deletes the rows that match the condition (conditions[0], its arguments after it), or all. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return TableMapper.of(modelClass).deleteWhere(FluentQuery.clause(conditions), FluentQuery.args(conditions));
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T item : collection) {
                if (!item.save()) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
