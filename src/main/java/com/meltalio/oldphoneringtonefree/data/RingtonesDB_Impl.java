/*
 * Concrete Room implementation of RingtonesDB for schema version 3. createOpenHelper sets up a
 * RoomOpenHelper delegate that creates the ringtones table on a fresh install and forwards create
 * and open events to registered callbacks such as PrefillCallback. After opening or migrating, the
 * delegate checks that the table matches the expected columns. The DAO is built lazily once per
 * database instance, and the invalidation tracker watches only the ringtones table.
 */
package com.meltalio.oldphoneringtonefree.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RingtonesDB_Impl extends RingtonesDB {
  /**
   * Volatile so the double-checked creation in getRingtoneDao publishes a fully built DAO to other
   * threads.
   */
  private volatile RingtoneDao _ringtoneDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 must match the database version, so older files go through the registered
    // migrations. The two hash strings are compared with the value stored in room_master_table to
    // detect a schema that does not belong to this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Fresh installs get the full version 3 layout, length included, so no migration runs for
        // them. The column list must stay in step with onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, `locationOriginal` TEXT, `locationFilesystem` TEXT, `downloadId` INTEGER, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `length` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under a fixed row id so later opens can compare it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8e989fca65524da5305745b876c26ef2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table and then lets each callback react through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `ringtones`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker setup and the callbacks, so both can use the
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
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
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout gives each column's type, not-null flag and primary key position (1 only
        // for id). The two location columns and downloadId are the only nullable ones.
        final HashMap<String, TableInfo.Column> _columnsRingtones = new HashMap<String, TableInfo.Column>(11);
        _columnsRingtones.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("categoryIndex", new TableInfo.Column("categoryIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("locationOriginal", new TableInfo.Column("locationOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("locationFilesystem", new TableInfo.Column("locationFilesystem", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("isRewarded", new TableInfo.Column("isRewarded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRingtones.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRingtones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRingtones = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRingtones = new TableInfo("ringtones", _columnsRingtones, _foreignKeysRingtones, _indicesRingtones);
        final TableInfo _existingRingtones = TableInfo.read(_db, "ringtones");
        // A mismatch, such as a missing length column, returns a failure that prints both layouts,
        // and Room then refuses to open the database.
        if (! _infoRingtones.equals(_existingRingtones)) {
          return new RoomOpenHelper.ValidationResult(false, "ringtones(com.meltalio.oldphoneringtonefree.data.Ringtone).\n"
                  + " Expected:\n" + _infoRingtones + "\n"
                  + " Found:\n" + _existingRingtones);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8e989fca65524da5305745b876c26ef2", "eb35e55243f3e3c5fba59b16f1f9409e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Clearing must run off the main thread, which is checked before a writable handle is taken.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ringtones`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even if the delete failed. VACUUM is skipped
      // while a transaction is still open because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the ringtones table is observed; the empty maps mean there are no shadow or view tables
    // to resolve.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ringtones");
  }

  @Override
  public RingtoneDao getRingtoneDao() {
    if (_ringtoneDao != null) {
      return _ringtoneDao;
    } else {
      // The second null check under the lock stops two threads from each creating a DAO.
      synchronized(this) {
        if(_ringtoneDao == null) {
          _ringtoneDao = new RingtoneDaoImpl(this);
        }
        return _ringtoneDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes RingtoneDaoImpl reports it needs, keyed by the DAO interface.
    _typeConvertersMap.put(RingtoneDao.class, RingtoneDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
