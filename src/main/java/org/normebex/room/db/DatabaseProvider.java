/*
 * Builds one AppDatabase on the application context; instance() creates the provider lazily and
 * database() hands back that same object.
 */
package org.normebex.room.db;

import androidx.room.Room;

import org.normebex.messenger.ApplicationLoader;

/** The app's Room database, opened once on first use. */
public class DatabaseProvider {
    private static volatile DatabaseProvider instance;
    private final AppDatabase database;

    private DatabaseProvider() {
        database = Room.databaseBuilder(ApplicationLoader.applicationContext, AppDatabase.class, "interior.db").build();
    }

    public static DatabaseProvider instance() {
        if (instance == null) {
            synchronized (DatabaseProvider.class) {
                // Rechecked under the lock so two threads racing on the first call build only one
                // provider; volatile makes the finished object visible to both.
                if (instance == null) {
                    instance = new DatabaseProvider();
                }
            }
        }
        return instance;
    }

    public AppDatabase database() {
        return database;
    }
}
