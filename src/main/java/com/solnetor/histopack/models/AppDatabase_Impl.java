/*
 * Implements AppDatabase for Room. createOpenHelper supplies the Shipment table's schema and the
 * create and open callbacks. createInvalidationTracker names the table whose changes wake
 * observing queries, and ShipmentDao hands out one lazily built ShipmentDao_Impl. Room calls the
 * first two itself while the database is built, and onOpen must run before any DAO query is sent.
 */
package com.solnetor.histopack.models;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in the form Room's compiler gives (the compiler would also write a second
 * ShipmentDao_Impl). The schema is the one the SQL of ShipmentDao_Impl runs on: table `Shipment`,
 * NOT NULL where Shipment's fields are @NonNull.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Passed twice below, as both the identity and the legacy identity, so a file carrying any other
   * value is refused.
   */
  private static final String IDENTITY_HASH = "5d1f0b8e3c2a4f6e9b7d1c0a8e6f4b2d";

  /**
   * Volatile so the unlocked read in ShipmentDao() sees a fully built instance.
   */
  private volatile ShipmentDao _shipmentDao;

  /**
   * RoomOpenHelper itself records IDENTITY_HASH in room_master_table when it creates the database
   * and checks it on every open.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and must match @Database(version = 1).
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names and order must match the SQL in ShipmentDao_Impl; AUTOINCREMENT keeps ids
        // of deleted rows from being handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Shipment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shipperEthereumAddress` TEXT NOT NULL, `shipmentLabelId` TEXT NOT NULL, `shipmentTitle` TEXT NOT NULL, `shipmentNotes` TEXT NOT NULL, `shipmentStatus` INTEGER NOT NULL, `numShipmentLogEvents` INTEGER NOT NULL, `contractVersionNum` INTEGER NOT NULL, `logEntryRequestTime1` INTEGER NOT NULL, `photoIpfsHash1` TEXT NOT NULL, `latitude1` REAL NOT NULL, `longitude1` REAL NOT NULL, `logEntryRequestTime2` INTEGER NOT NULL, `photoIpfsHash2` TEXT NOT NULL, `latitude2` REAL NOT NULL, `longitude2` REAL NOT NULL, `logEntryRequestTime3` INTEGER NOT NULL, `photoIpfsHash3` TEXT NOT NULL, `latitude3` REAL NOT NULL, `longitude3` REAL NOT NULL, `logEntryRequestTime4` INTEGER NOT NULL, `photoIpfsHash4` TEXT NOT NULL, `latitude4` REAL NOT NULL, `longitude4` REAL NOT NULL, `logEntryRequestTime5` INTEGER NOT NULL, `photoIpfsHash5` TEXT NOT NULL, `latitude5` REAL NOT NULL, `longitude5` REAL NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Shipment`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added through the builder; getInstance adds none, so the list
        // may be null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts, since the tracker works on this connection
        // to follow table changes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // After a migration the table must still hold Shipment's 28 columns.
        final TableInfo _existingShipment = TableInfo.read(_db, "Shipment");
        // Only the count is compared: a migrated table left with 27 columns throws here.
        if (_existingShipment.columns.size() != 28) {
          throw new IllegalStateException("Migration didn't properly handle Shipment.\n Found:\n" + _existingShipment);
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Shipment is the only table followed, so every DAO Flowable re-emits after any write to it.
    return new InvalidationTracker(this, "Shipment");
  }

  @Override
  public void clearAllTables() {
    // Room's check throws when this runs on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction so observers are notified once, when it ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Shipment`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file; VACUUM can't run inside
      // a transaction, so it is skipped while one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ShipmentDao ShipmentDao() {
    // Fast path without the lock once the DAO exists; the second null check inside the lock keeps
    // two threads from building two instances.
    if (_shipmentDao != null) {
      return _shipmentDao;
    }
    synchronized(this) {
      if(_shipmentDao == null) {
        _shipmentDao = new ShipmentDao_Impl(this);
      }
      return _shipmentDao;
    }
  }
}
