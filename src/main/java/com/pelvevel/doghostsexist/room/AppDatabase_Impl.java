package com.pelvevel.doghostsexist.room;

import a0.f_2;
import a0.j0_2;
import a0.l0_2;
import a0.o_2;

import c0.d_2;

import e0.g_2;
import e0.h_2;

import scopes.WordDao;
import scopes.WordDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation with the single table `words`.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile WordDao wordDao;

  @Override
  protected h_2 h(f_2 config) {
    final l0_2 _openCallback = new l0_2(config, new l0_2.b_2(1) {
      @Override
      public void a(g_2 _db) {
        // This schema and the identity hash written below must match the hash passed with the open
        // callback. Changing one without the others makes the open check fail.
        _db.r("CREATE TABLE IF NOT EXISTS `words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT, `hasBeenUsed` INTEGER NOT NULL)");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps exactly one identity row.
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9f28fd61789b3e6568345114caefce9')");
      }

      @Override
      public void b(g_2 _db) {
        // Drops `words` and all its rows before the registered callbacks run.
        _db.r("DROP TABLE IF EXISTS `words`");
        if (AppDatabase_Impl.this.h_4 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
            ((j0_2.b_2) AppDatabase_Impl.this.h_4.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (AppDatabase_Impl.this.h_4 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
            ((j0_2.b_2) AppDatabase_Impl.this.h_4.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The database is stored before v(_db) and the open callbacks run, so they see it already
        // set.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.v(_db);
        if (AppDatabase_Impl.this.h_4 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
            ((j0_2.b_2) AppDatabase_Impl.this.h_4.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void f(g_2 _db) {
        c0.b_2.a(_db);
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public l0_2.c_2 g(g_2 _db) {
        // Expected column layout of `words`. It is compared with what is actually on disk.
        final HashMap<String, d_2.a_2> _columnsWords = new HashMap<String, d_2.a_2>(3);
        _columnsWords.put("id", new d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsWords.put("word", new d_2.a_2("word", "TEXT", false, 0, null, 1));
        _columnsWords.put("hasBeenUsed", new d_2.a_2("hasBeenUsed", "INTEGER", true, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysWords = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesWords = new HashSet<d_2.e_2>(0);
        final d_2 _infoWords = new d_2("words", _columnsWords, _foreignKeysWords, _indicesWords);
        final d_2 _existingWords = d_2.a(_db, "words");
        // Any difference in columns fails validation. The message lists both layouts.
        if (! _infoWords.equals(_existingWords)) {
          return new l0_2.c_2(false, "words(com.pelvevel.doghostsexist.room.Word).\n"
                  + " Expected:\n" + _infoWords + "\n"
                  + " Found:\n" + _existingWords);
        }
        return new l0_2.c_2(true, null);
      }
    }, "d9f28fd61789b3e6568345114caefce9", "d8605166c9d73fc6a1250945b46f648c");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected o_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Table "words" is the only one tracked for invalidation; there are no shadow tables or views.
    return new o_2(this, _shadowTablesMap, _viewTables, "words");
  }

  @Override
  public List<b0.a_2> j(final Map<Class<Object>, Object> autoMigrationSpecs) {
    // No automatic migrations are declared.
    return Arrays.asList();
  }

  @Override
  public Set<Class<Object>> o() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // WordDao's required type converters are registered under its class.
    _typeConvertersMap.put(WordDao.class, WordDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public WordDao getWordDao() {
    // Double-checked locking: the volatile field makes one WordDaoImpl visible to all threads, and
    // only one is ever created.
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
