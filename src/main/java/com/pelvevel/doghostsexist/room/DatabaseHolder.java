package com.pelvevel.doghostsexist.room;

import a0.i0_2;

import com.pelvevel.doghostsexist.App;

public enum DatabaseHolder {
    INST;

    private final AppDatabase database ;

    DatabaseHolder() {
        // Built once, the first time INST is touched, as the database file "do_ghosts_exist". The
        // callback is attached before build.
        database = i0_2.a(App.Companion.getInstance(), AppDatabase.class, "do_ghosts_exist").a(new AppDatabase.AppDatabaseCallback()).b();
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
