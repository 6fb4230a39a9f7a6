/*
 * Enum singleton that builds the Room database file do_ghosts_exist, with AppDatabaseCallback
 * attached, once on first access, and always returns that instance.
 */
package com.pelvevel.doghostsexist.room;

import androidx.room.Room;

import com.pelvevel.doghostsexist.App;

public enum DatabaseHolder {
    INST;

    private final AppDatabase database ;

    DatabaseHolder() {
        database = Room.databaseBuilder(App.Companion.getInstance(), AppDatabase.class, "do_ghosts_exist").addCallback(new AppDatabase.AppDatabaseCallback()).build();
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
