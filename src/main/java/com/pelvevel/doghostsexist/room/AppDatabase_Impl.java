/*
 * Room database implementation for one words table at schema version 1. createOpenHelper wires a
 * delegate that creates, drops, validates and opens the schema, then returns the open helper built
 * from Room's configuration. The invalidation tracker watches words so that observers learn of
 * changes. clearAllTables wipes the table and compacts the file, and getWordDao hands out one
 * lazily built DAO shared by all callers.
 */
package com.pelvevel.doghostsexist.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import scopes.WordDao;
import scopes.WordDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so a DAO built under the lock in getWordDao is seen fully built by threads that read
   * it without the lock.
   */
  private volatile WordDao wordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id auto-increments and is not null, word may be null, and hasBeenUsed is stored as a
        // not-null integer; IF NOT EXISTS lets a repeat run pass.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT, `hasBeenUsed` INTEGER NOT NULL)");
        // The master table holds the identity hash that Room checks on open to detect a schema
        // mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9f28fd61789b3e6568345114caefce9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Destructive path: the table is dropped and each registered callback is told through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `words`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // Runs when the database is first created and forwards to each registered callback, such as
      // the AppDatabaseCallback that DatabaseHolder adds.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before internalInitInvalidationTracker(_db) and the open callbacks run, so they see it already
        // set.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of words and compares it with the table read from disk. Column
        // arguments are name, type, not-null flag, primary key position, default and origin; for
        // example, id is INTEGER, not null, first key column, and word is TEXT and nullable. Any
        // difference returns false with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsWords = new HashMap<String, TableInfo.Column>(3);
        _columnsWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsWords.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, 1));
        _columnsWords.put("hasBeenUsed", new TableInfo.Column("hasBeenUsed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWords = new TableInfo("words", _columnsWords, _foreignKeysWords, _indicesWords);
        final TableInfo _existingWords = TableInfo.read(_db, "words");
        if (! _infoWords.equals(_existingWords)) {
          return new RoomOpenHelper.ValidationResult(false, "words(com.pelvevel.doghostsexist.room.Word).\n"
                  + " Expected:\n" + _infoWords + "\n"
                  + " Found:\n" + _existingWords);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d9f28fd61789b3e6568345114caefce9", "d8605166c9d73fc6a1250945b46f648c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The configuration's helper factory builds the actual SQLite helper from this callback and
    // the configured file name.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only words is watched; no shadow tables or views are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "words");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `words`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if the delete throws. The checkpoint then flushes the write-ahead
      // log, and VACUUM is skipped while an outer transaction stays open, since SQLite rejects it
      // inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Declares the converters WordDaoImpl reports for WordDao so Room can check that they were
    // supplied.
    _typeConvertersMap.put(WordDao.class, WordDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public WordDao getWordDao() {
    // Double-checked lazy creation: the unlocked read covers the common case, and the re-check
    // under the lock stops two threads from each building a WordDaoImpl.
    if (wordDao != null) {
      return wordDao;
    } else {
      synchronized(this) {
        if(wordDao == null) {
          wordDao = new WordDaoImpl(this);
        }
        return wordDao;
      }
    }
  }
}
