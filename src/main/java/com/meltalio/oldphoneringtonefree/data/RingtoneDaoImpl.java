/*
 * Data access for the ringtones table. Inserts and updates go through prepared-statement adapters
 * inside a transaction. The three list queries become LiveData that query again whenever the
 * ringtones table changes, and getByDownloadId runs one blocking query. bindColumns and read hold
 * the only mapping between Ringtone fields and columns, and all writes and reads share it.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of RingtoneDao, in the form Room generates. The lists are recomputed on the
 * database's query executor whenever the invalidation tracker reports a change to ringtones.
 */
public final class RingtoneDaoImpl implements RingtoneDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Ringtone> __insertionAdapterOfRingtone;

  private final EntityDeletionOrUpdateAdapter<Ringtone> __updateAdapterOfRingtone;

  public RingtoneDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRingtone = new EntityInsertionAdapter<Ringtone>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0, meaning an entry never saved, into NULL instead of key 0. OR
        // REPLACE makes a row with a clashing key overwrite the old one.
        return "INSERT OR REPLACE INTO `ringtones` (`id`,`fileName`,`categoryName`,`categoryIndex`,`locationOriginal`,`locationFilesystem`,`downloadId`,`isRewarded`,`isFavorite`,`isDownloaded`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ringtone value) {
        stmt.bindLong(1, value.getId());
        // Placeholders 2 to 11 take the ten data columns that follow the id.
        bindColumns(stmt, 2, value);
      }
    };
    this.__updateAdapterOfRingtone = new EntityDeletionOrUpdateAdapter<Ringtone>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint conflict. The exception then ends the
        // transaction without a commit.
        return "UPDATE OR ABORT `ringtones` SET `id` = ?,`fileName` = ?,`categoryName` = ?,`categoryIndex` = ?,`locationOriginal` = ?,`locationFilesystem` = ?,`downloadId` = ?,`isRewarded` = ?,`isFavorite` = ?,`isDownloaded` = ?,`length` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ringtone value) {
        // The id is bound twice: slot 1 for SET and slot 12 for WHERE, around the ten columns in
        // slots 2 to 11.
        stmt.bindLong(1, value.getId());
        bindColumns(stmt, 2, value);
        stmt.bindLong(12, value.getId());
      }
    };
  }

  /**
   * Binds ten columns starting at first; with first = 2, name goes to slot 2 and length to slot
   * 11. Name and category name are bound with no null check, so they must be non-null. Url, asset
   * name and download id bind NULL when missing.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, int first, Ringtone value) {
    stmt.bindString(first, value.getName());
    stmt.bindString(first + 1, value.getCategoryName());
    stmt.bindLong(first + 2, value.getCategoryIndex());
    if (value.getUrl() == null) {
      stmt.bindNull(first + 3);
    } else {
      stmt.bindString(first + 3, value.getUrl());
    }
    if (value.getAssetName() == null) {
      stmt.bindNull(first + 4);
    } else {
      stmt.bindString(first + 4, value.getAssetName());
    }
    if (value.getDownloadId() == null) {
      stmt.bindNull(first + 5);
    } else {
      stmt.bindLong(first + 5, value.getDownloadId());
    }
    // Booleans are stored as 1 or 0, and read turns them back with != 0.
    stmt.bindLong(first + 6, value.getOnline() ? 1 : 0);
    stmt.bindLong(first + 7, value.getFavorite() ? 1 : 0);
    stmt.bindLong(first + 8, value.getDownloaded() ? 1 : 0);
    stmt.bindLong(first + 9, value.getLength());
  }

  @Override
  public void insertAll(final List<Ringtone> ringtones) {
    // Without setTransactionSuccessful, endTransaction rolls back. So if the insert fails partway,
    // none of the list's ringtones stay inserted.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRingtone.insert(ringtones);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Ringtone ringtone) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches the row by id. An entry whose id is not in the table changes nothing and raises no
      // error.
      __updateAdapterOfRingtone.handle(ringtone);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Ringtone>> getRingtones() {
    // Each call builds a new LiveData with its own statement.
    return observe(RoomSQLiteQuery.acquire("SELECT * FROM ringtones ORDER BY id", 0));
  }

  @Override
  public LiveData<List<Ringtone>> getPopularRingtones() {
    return observe(RoomSQLiteQuery.acquire("SELECT * FROM ringtones WHERE isFavorite = 1 ORDER BY id", 0));
  }

  @Override
  public LiveData<List<Ringtone>> getNewRingtones() {
    // Descending order puts the highest id first.
    return observe(RoomSQLiteQuery.acquire("SELECT * FROM ringtones ORDER BY id DESC", 0));
  }

  @Override
  public Ringtone getByDownloadId(final long downloadId) {
    // LIMIT 1 means that if several rows share the download id, only the first one the database
    // returns is used.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ringtones WHERE downloadId = ? LIMIT 1", 1);
    _statement.bindLong(1, downloadId);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and blocks it until the cursor has been read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Ringtone> _result = read(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      // The cursor is closed and the statement released on every path, including a failed read.
      _cursor.close();
      _statement.release();
    }
  }

  private LiveData<List<Ringtone>> observe(final RoomSQLiteQuery _statement) {
    // ComputableLiveData calls compute on the query executor when the LiveData becomes active and
    // after each invalidate, then posts the list to observers.
    return new ComputableLiveData<List<Ringtone>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Ringtone> compute() {
        // The table observer is registered on the first compute, once per LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ringtones") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale, so compute runs again with the same statement.
              invalidate();
            }
          };
          // Registered weakly: the tracker does not keep the observer alive, so it lasts only as
          // long as this LiveData holds _observer.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return read(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every recompute reuses the statement, so it is released only when this object is
        // garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  private static List<Ringtone> read(Cursor _cursor) {
    // Column indexes are looked up once by name. A missing column throws IllegalArgumentException
    // before any row is read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
    final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
    final int _cursorIndexOfCategoryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIndex");
    final int _cursorIndexOfLocationOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOriginal");
    final int _cursorIndexOfLocationFilesystem = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFilesystem");
    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
    final int _cursorIndexOfIsRewarded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRewarded");
    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
    final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
    final List<Ringtone> _result = new ArrayList<Ringtone>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Ringtone _item = new Ringtone(
          _cursor.getString(_cursorIndexOfFileName),
          _cursor.getString(_cursorIndexOfCategoryName),
          _cursor.getInt(_cursorIndexOfCategoryIndex),
          _cursor.isNull(_cursorIndexOfLocationOriginal) ? null : _cursor.getString(_cursorIndexOfLocationOriginal),
          _cursor.isNull(_cursorIndexOfLocationFilesystem) ? null : _cursor.getString(_cursorIndexOfLocationFilesystem),
          _cursor.isNull(_cursorIndexOfDownloadId) ? null : _cursor.getLong(_cursorIndexOfDownloadId),
          _cursor.getInt(_cursorIndexOfIsRewarded) != 0,
          _cursor.getInt(_cursorIndexOfIsFavorite) != 0,
          _cursor.getInt(_cursorIndexOfIsDownloaded) != 0,
          _cursor.getInt(_cursorIndexOfLength));
      // The id is not a constructor argument, so it is set after the entry is built.
      _item.setId(_cursor.getLong(_cursorIndexOfId));
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive, a String or a Long.
    return Collections.emptyList();
  }
}
