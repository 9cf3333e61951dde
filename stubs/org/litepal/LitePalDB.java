// Stand-in for LitePal (org.litepal), the ORM library, which no registry here serves: a database
// setting (name, version, mapped classes) that LitePal.use() switches to.
package org.litepal;

import java.util.ArrayList;
import java.util.List;

public class LitePalDB {
    final String dbName;
    final int version;
    final List<String> classNames = new ArrayList<>();

    public LitePalDB(String dbName, int version) {
        this.dbName = dbName;
        this.version = version;
    }

    /** A database with the version and mapped classes of litepal.xml under another name. */
    public static LitePalDB fromDefault(String dbName) {
        LitePalDB def = LitePal.defaultDb();
        LitePalDB db = new LitePalDB(dbName, def.version);
        db.classNames.addAll(def.classNames);
        return db;
    }
}
