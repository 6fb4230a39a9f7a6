/*
 * Implements WordDao on a RoomDatabase. The constructor builds an insert adapter, an update
 * adapter and a shared statement for the reset query, and each write method runs inside a
 * transaction. getAll returns LiveData that reruns the unused-words query whenever the words table
 * changes. hasBeenUsed maps to WordEntry.state, so saving state 1 hides a word from getAll, and
 * populate brings every word back.
 */
package scopes;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * WordDao in the form Room's compiler gives it.
 */
public final class WordDaoImpl implements WordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WordEntry> __insertionAdapterOfWordEntry;

  private final EntityDeletionOrUpdateAdapter<WordEntry> __updateAdapterOfWordEntry;

  private final SharedSQLiteStatement __preparedStmtOfPopulate;

  public WordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordEntry = new EntityInsertionAdapter<WordEntry>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new WordEntry with the default id 0 gets a
        // generated key; a nonzero id is kept as given, and a duplicate aborts the insert.
        return "INSERT OR ABORT INTO `words` (`id`,`word`,`hasBeenUsed`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, WordEntry entity) {
        statement.bindLong(1, entity.id);
        if (entity.word == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.word);
        }
        statement.bindLong(3, entity.state);
      }
    };
    this.__updateAdapterOfWordEntry = new EntityDeletionOrUpdateAdapter<WordEntry>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `words` SET `id` = ?,`word` = ?,`hasBeenUsed` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, WordEntry entity) {
        statement.bindLong(1, entity.id);
        if (entity.word == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.word);
        }
        statement.bindLong(3, entity.state);
        // The id is bound twice, as the new value and in WHERE, so the row is rewritten in place;
        // an id that matches no row changes nothing.
        statement.bindLong(4, entity.id);
      }
    };
    this.__preparedStmtOfPopulate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE words SET hasBeenUsed = 0";
      }
    };
  }

  @Override
  public void insertAll(final List<WordEntry> words) {
    // All the inserts share one transaction, so one failing row rolls back the whole list.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWordEntry.insert(words);
      // Skipped when insert throws, so endTransaction below rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final WordEntry word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWordEntry.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void populate() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the outer finally even when the transaction fails, so
    // later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfPopulate.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfPopulate.release(_stmt);
    }
  }

  @Override
  public LiveData<List<WordEntry>> getAll() {
    final String _sql = "SELECT * FROM words WHERE hasBeenUsed = 0";
    // The query has no arguments, hence 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the words table: any write to it makes the LiveData rerun the callable while it has
    // observers. The false flag means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"words"}, false, new Callable<List<WordEntry>>() {
      @Override
      public List<WordEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBeenUsed");
          final List<WordEntry> _result = new ArrayList<WordEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WordEntry _item;
            final String _tmpWord;
            if (_cursor.isNull(_cursorIndexOfWord)) {
              _tmpWord = null;
            } else {
              _tmpWord = _cursor.getString(_cursorIndexOfWord);
            }
            // WordEntry's only constructor takes the word, so id and state are set afterwards as
            // fields.
            _item = new WordEntry(_tmpWord);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.state = _cursor.getInt(_cursorIndexOfState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is collected, since the LiveData may
        // rerun it many times.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
