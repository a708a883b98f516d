/*
 * Persists and queries `Shipment` rows in a Room `RoomDatabase` through a fixed set of reusable
 * SQL statements built once in the constructor. Writes go through insert, delete-by-id and update
 * adapters, or through shared statements that delete by label id or clear the table. Each write
 * runs inside its own transaction on the one shared `__db`. Reads return RxJava `Flowable`s that
 * rerun their query whenever Room reports a change to the `Shipment` table. Every read maps cursor
 * columns by name into the 27-argument `Shipment` constructor and then sets the id separately. The
 * bind positions, column lists and constructor argument order must all stay in step with one
 * another.
 */
package com.solnetor.histopack.models;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements `ShipmentDao` on top of Room's adapter and statement classes. The adapter fields are
 * declared with raw types, so calls such as `insert(shipment)` are unchecked, and the annotation
 * silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public final class ShipmentDao_Impl implements ShipmentDao {
  /**
   * The one database that every adapter, shared statement, transaction and query in this class
   * runs against. It is passed in once and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and knows how to bind a `Shipment` into its 28 placeholders;
   * `insertShipment` is its only caller.
   */
  private final EntityInsertionAdapter __insertionAdapterOfShipment;

  /**
   * Deletes a single row matched by the entity's id alone, so every other field of the passed
   * `Shipment` is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfShipment;

  /**
   * Rewrites every column of the row whose id matches the entity's id; used only by
   * `updateShipment`.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfShipment;

  /**
   * A compiled `DELETE ... WHERE shipmentLabelId = ?` that `deleteShipmentByLabelId` borrows with
   * `acquire` and returns with `release`.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteShipmentByLabelId;

  /**
   * A compiled, parameterless statement that empties the `Shipment` table, borrowed the same way
   * by `deleteAllShipments`.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllShipments;

  /**
   * Builds all five write statements up front, each tied to `__db`. Only their SQL text and
   * binding logic are fixed here; the read methods build their own queries per call instead.
   */
  public ShipmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 28 below follow the column list of the INSERT, and a shift in either one
    // would silently store values in the wrong columns.
    this.__insertionAdapterOfShipment = new EntityInsertionAdapter<Shipment>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` sends an id of 0 as NULL rather than 0, so a fresh entity with id 0 does
        // not store a literal 0 key. `OR ABORT` makes any constraint conflict throw, which then
        // aborts the caller's transaction.
        return "INSERT OR ABORT INTO `Shipment`(`id`,`shipperEthereumAddress`,`shipmentLabelId`,`shipmentTitle`,`shipmentNotes`,`shipmentStatus`,`numShipmentLogEvents`,`contractVersionNum`,`logEntryRequestTime1`,`photoIpfsHash1`,`latitude1`,`longitude1`,`logEntryRequestTime2`,`photoIpfsHash2`,`latitude2`,`longitude2`,`logEntryRequestTime3`,`photoIpfsHash3`,`latitude3`,`longitude3`,`logEntryRequestTime4`,`photoIpfsHash4`,`latitude4`,`longitude4`,`logEntryRequestTime5`,`photoIpfsHash5`,`latitude5`,`longitude5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shipment value) {
        // The id is always bound, even when it is 0, because `nullif` in the SQL is what turns 0
        // into NULL.
        stmt.bindLong(1, value.getId());
        // Strings are the only fields that can be null here. Each one is checked because binding a
        // null string directly is not allowed, so null becomes SQL NULL through `bindNull`.
        if (value.getShipperEthereumAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShipperEthereumAddress());
        }
        if (value.getShipmentLabelId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShipmentLabelId());
        }
        if (value.getShipmentTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShipmentTitle());
        }
        if (value.getShipmentNotes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShipmentNotes());
        }
        // Status, event count and contract version are primitives, so they bind directly with no
        // null check.
        stmt.bindLong(6, value.getShipmentStatus());
        stmt.bindLong(7, value.getNumShipmentLogEvents());
        stmt.bindLong(8, value.getContractVersionNum());
        // The five log slots repeat the same four-column pattern: a time as a long, a photo hash
        // string, a latitude and a longitude. Slot 1 uses positions 9 to 12, slot 2 uses 13 to 16,
        // and slot 5 ends at 28.
        stmt.bindLong(9, value.getLogEntryRequestTime1());
        if (value.getPhotoIpfsHash1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhotoIpfsHash1());
        }
        // Coordinates are stored as doubles; each slot's latitude and longitude sit at consecutive
        // positions.
        stmt.bindDouble(11, value.getLatitude1());
        stmt.bindDouble(12, value.getLongitude1());
        stmt.bindLong(13, value.getLogEntryRequestTime2());
        if (value.getPhotoIpfsHash2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPhotoIpfsHash2());
        }
        stmt.bindDouble(15, value.getLatitude2());
        stmt.bindDouble(16, value.getLongitude2());
        stmt.bindLong(17, value.getLogEntryRequestTime3());
        if (value.getPhotoIpfsHash3() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhotoIpfsHash3());
        }
        stmt.bindDouble(19, value.getLatitude3());
        stmt.bindDouble(20, value.getLongitude3());
        stmt.bindLong(21, value.getLogEntryRequestTime4());
        if (value.getPhotoIpfsHash4() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPhotoIpfsHash4());
        }
        stmt.bindDouble(23, value.getLatitude4());
        stmt.bindDouble(24, value.getLongitude4());
        stmt.bindLong(25, value.getLogEntryRequestTime5());
        if (value.getPhotoIpfsHash5() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPhotoIpfsHash5());
        }
        stmt.bindDouble(27, value.getLatitude5());
        stmt.bindDouble(28, value.getLongitude5());
      }
    };
    // Reuses Room's delete-or-update adapter, whose `handle` binds the entity and returns how many
    // rows changed.
    this.__deletionAdapterOfShipment = new EntityDeletionOrUpdateAdapter<Shipment>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Shipment` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shipment value) {
        // Only the id is bound, so a `Shipment` whose id matches no row deletes nothing and raises
        // no error.
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds the same 28 values as the insert and then the id once more for the WHERE clause, 29
    // placeholders in all.
    this.__updateAdapterOfShipment = new EntityDeletionOrUpdateAdapter<Shipment>(__db) {
      @Override
      public String createQuery() {
        // `OR REPLACE` means a uniqueness conflict caused by the new values deletes the
        // conflicting other row instead of failing. Setting `id` to itself keeps the key
        // unchanged.
        return "UPDATE OR REPLACE `Shipment` SET `id` = ?,`shipperEthereumAddress` = ?,`shipmentLabelId` = ?,`shipmentTitle` = ?,`shipmentNotes` = ?,`shipmentStatus` = ?,`numShipmentLogEvents` = ?,`contractVersionNum` = ?,`logEntryRequestTime1` = ?,`photoIpfsHash1` = ?,`latitude1` = ?,`longitude1` = ?,`logEntryRequestTime2` = ?,`photoIpfsHash2` = ?,`latitude2` = ?,`longitude2` = ?,`logEntryRequestTime3` = ?,`photoIpfsHash3` = ?,`latitude3` = ?,`longitude3` = ?,`logEntryRequestTime4` = ?,`photoIpfsHash4` = ?,`latitude4` = ?,`longitude4` = ?,`logEntryRequestTime5` = ?,`photoIpfsHash5` = ?,`latitude5` = ?,`longitude5` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shipment value) {
        // Position 1 is the SET value for `id`. It equals the WHERE value at position 29, so the
        // row keeps its key.
        stmt.bindLong(1, value.getId());
        if (value.getShipperEthereumAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShipperEthereumAddress());
        }
        if (value.getShipmentLabelId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShipmentLabelId());
        }
        if (value.getShipmentTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShipmentTitle());
        }
        if (value.getShipmentNotes() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShipmentNotes());
        }
        stmt.bindLong(6, value.getShipmentStatus());
        stmt.bindLong(7, value.getNumShipmentLogEvents());
        stmt.bindLong(8, value.getContractVersionNum());
        stmt.bindLong(9, value.getLogEntryRequestTime1());
        if (value.getPhotoIpfsHash1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhotoIpfsHash1());
        }
        stmt.bindDouble(11, value.getLatitude1());
        stmt.bindDouble(12, value.getLongitude1());
        stmt.bindLong(13, value.getLogEntryRequestTime2());
        if (value.getPhotoIpfsHash2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPhotoIpfsHash2());
        }
        stmt.bindDouble(15, value.getLatitude2());
        stmt.bindDouble(16, value.getLongitude2());
        stmt.bindLong(17, value.getLogEntryRequestTime3());
        if (value.getPhotoIpfsHash3() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhotoIpfsHash3());
        }
        stmt.bindDouble(19, value.getLatitude3());
        stmt.bindDouble(20, value.getLongitude3());
        stmt.bindLong(21, value.getLogEntryRequestTime4());
        if (value.getPhotoIpfsHash4() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPhotoIpfsHash4());
        }
        stmt.bindDouble(23, value.getLatitude4());
        stmt.bindDouble(24, value.getLongitude4());
        stmt.bindLong(25, value.getLogEntryRequestTime5());
        if (value.getPhotoIpfsHash5() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPhotoIpfsHash5());
        }
        stmt.bindDouble(27, value.getLatitude5());
        stmt.bindDouble(28, value.getLongitude5());
        // The WHERE id at position 29 picks the row to rewrite. If no row has this id, the update
        // changes nothing.
        stmt.bindLong(29, value.getId());
      }
    };
    // Matches on the label id column, so every row that shares one label is removed together, not
    // just the first.
    this.__preparedStmtOfDeleteShipmentByLabelId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Shipment WHERE shipmentLabelId = ?";
        return _query;
      }
    };
    // Carries no WHERE clause and no placeholders, so nothing is ever bound before it runs.
    this.__preparedStmtOfDeleteAllShipments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Shipment";
        return _query;
      }
    };
  }

  /**
   * Inserts one row inside its own transaction. The passed object's id is not updated afterwards,
   * because the assigned key is not read back.
   */
  @Override
  public void insertShipment(Shipment shipment) {
    // The transaction makes the insert all-or-nothing and lets Room notify open `Flowable` queries
    // once it commits.
    __db.beginTransaction();
    try {
      // A conflict under `OR ABORT` throws here, which skips the success mark below.
      __insertionAdapterOfShipment.insert(shipment);
      // Must come after the insert succeeds; without this mark, `endTransaction` rolls the work
      // back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when the insert throws. It commits only if the success mark was set and
      // otherwise rolls back, and the exception still reaches the caller.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the same id as the argument. The affected-row count from `handle` is
   * discarded, so callers cannot tell whether a row was actually removed.
   */
  @Override
  public void deleteShipment(Shipment shipment) {
    __db.beginTransaction();
    try {
      // Binds only `getId()` and executes the DELETE; a missing row simply affects 0 rows.
      __deletionAdapterOfShipment.handle(shipment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces all stored columns of the matching row with the object's current values, inside its
   * own transaction.
   */
  @Override
  public void updateShipment(Shipment shipment) {
    __db.beginTransaction();
    try {
      // The row count from `handle` is dropped here, just as it is in `deleteShipment`.
      __updateAdapterOfShipment.handle(shipment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed. For example, two stored rows sharing the label give 2, and
   * an unknown label gives 0.
   */
  @Override
  public int deleteShipmentByLabelId(String shipmentLabelId) {
    // The shared statement is borrowed before the transaction begins and handed back in the
    // finally block, so it is returned even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShipmentByLabelId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null label binds SQL NULL, and `= NULL` never matches under SQL's NULL comparison, so a
      // null argument deletes nothing and returns 0.
      if (shipmentLabelId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, shipmentLabelId);
      }
      // `executeUpdateDelete` reports the number of rows changed, and that count becomes the
      // return value once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing after `endTransaction` lets the next caller reuse the compiled statement;
      // skipping the release would keep it marked as in use.
      __preparedStmtOfDeleteShipmentByLabelId.release(_stmt);
    }
  }

  /**
   * Empties the table in one transaction. Room then notifies every open read `Flowable`, and the
   * list queries emit an empty list.
   */
  @Override
  public void deleteAllShipments() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllShipments.acquire();
    __db.beginTransaction();
    try {
      // The deleted-row count is ignored because the method returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the borrowed statement to `__preparedStmtOfDeleteAllShipments` on both the success
      // and the failure path.
      __preparedStmtOfDeleteAllShipments.release(_stmt);
    }
  }

  /**
   * Streams the whole table, reloading and emitting a fresh list each time any write to `Shipment`
   * commits.
   */
  @Override
  public Flowable<List<Shipment>> loadAllShipments() {
    // Rows come back with the largest `logEntryRequestTime1` first. Rows with equal times have no
    // defined relative order.
    final String _sql = "SELECT * FROM Shipment ORDER BY logEntryRequestTime1 DESC";
    // Takes a query object from Room's shared pool, sized for zero bind arguments. The same object
    // is reused for every rerun of `call()`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `RxRoom.createFlowable` runs `call()` when the stream is subscribed and again after each
    // committed change to the listed `Shipment` table. Each run emits one new list.
    return RxRoom.createFlowable(__db, new String[]{"Shipment"}, new Callable<List<Shipment>>() {
      // Returns the pooled query when the callable itself is garbage-collected. The query cannot
      // be released after a single run, because `call()` may run many more times.
      @Override
      protected void finalize() {
        _statement.release();
      }

      // Runs the query once and converts every row into a `Shipment`. An empty table yields an
      // empty list, not null.
      @Override
      public List<Shipment> call() throws Exception {
        // Runs the statement on `__db` and returns a cursor positioned before the first row.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per run, not once per row. A column
          // missing from the result makes `getColumnIndexOrThrow` throw, and that error reaches
          // the subscriber.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfShipperEthereumAddress = _cursor.getColumnIndexOrThrow("shipperEthereumAddress");
          final int _cursorIndexOfShipmentLabelId = _cursor.getColumnIndexOrThrow("shipmentLabelId");
          final int _cursorIndexOfShipmentTitle = _cursor.getColumnIndexOrThrow("shipmentTitle");
          final int _cursorIndexOfShipmentNotes = _cursor.getColumnIndexOrThrow("shipmentNotes");
          final int _cursorIndexOfShipmentStatus = _cursor.getColumnIndexOrThrow("shipmentStatus");
          final int _cursorIndexOfNumShipmentLogEvents = _cursor.getColumnIndexOrThrow("numShipmentLogEvents");
          final int _cursorIndexOfContractVersionNum = _cursor.getColumnIndexOrThrow("contractVersionNum");
          final int _cursorIndexOfLogEntryRequestTime1 = _cursor.getColumnIndexOrThrow("logEntryRequestTime1");
          final int _cursorIndexOfPhotoIpfsHash1 = _cursor.getColumnIndexOrThrow("photoIpfsHash1");
          final int _cursorIndexOfLatitude1 = _cursor.getColumnIndexOrThrow("latitude1");
          final int _cursorIndexOfLongitude1 = _cursor.getColumnIndexOrThrow("longitude1");
          final int _cursorIndexOfLogEntryRequestTime2 = _cursor.getColumnIndexOrThrow("logEntryRequestTime2");
          final int _cursorIndexOfPhotoIpfsHash2 = _cursor.getColumnIndexOrThrow("photoIpfsHash2");
          final int _cursorIndexOfLatitude2 = _cursor.getColumnIndexOrThrow("latitude2");
          final int _cursorIndexOfLongitude2 = _cursor.getColumnIndexOrThrow("longitude2");
          final int _cursorIndexOfLogEntryRequestTime3 = _cursor.getColumnIndexOrThrow("logEntryRequestTime3");
          final int _cursorIndexOfPhotoIpfsHash3 = _cursor.getColumnIndexOrThrow("photoIpfsHash3");
          final int _cursorIndexOfLatitude3 = _cursor.getColumnIndexOrThrow("latitude3");
          final int _cursorIndexOfLongitude3 = _cursor.getColumnIndexOrThrow("longitude3");
          final int _cursorIndexOfLogEntryRequestTime4 = _cursor.getColumnIndexOrThrow("logEntryRequestTime4");
          final int _cursorIndexOfPhotoIpfsHash4 = _cursor.getColumnIndexOrThrow("photoIpfsHash4");
          final int _cursorIndexOfLatitude4 = _cursor.getColumnIndexOrThrow("latitude4");
          final int _cursorIndexOfLongitude4 = _cursor.getColumnIndexOrThrow("longitude4");
          final int _cursorIndexOfLogEntryRequestTime5 = _cursor.getColumnIndexOrThrow("logEntryRequestTime5");
          final int _cursorIndexOfPhotoIpfsHash5 = _cursor.getColumnIndexOrThrow("photoIpfsHash5");
          final int _cursorIndexOfLatitude5 = _cursor.getColumnIndexOrThrow("latitude5");
          final int _cursorIndexOfLongitude5 = _cursor.getColumnIndexOrThrow("longitude5");
          // Presizing with `getCount()` means the loop below adds exactly that many items without
          // the list having to grow.
          final List<Shipment> _result = new ArrayList<Shipment>(_cursor.getCount());
          // `moveToNext` starts from the position before the first row, so the first call lands on
          // row one and the loop ends after the last row.
          while(_cursor.moveToNext()) {
            final Shipment _item;
            final String _tmpShipperEthereumAddress;
            // `getString` yields null for a NULL column, which matches the null checks used when
            // binding strings for the writes.
            _tmpShipperEthereumAddress = _cursor.getString(_cursorIndexOfShipperEthereumAddress);
            final String _tmpShipmentLabelId;
            _tmpShipmentLabelId = _cursor.getString(_cursorIndexOfShipmentLabelId);
            final String _tmpShipmentTitle;
            _tmpShipmentTitle = _cursor.getString(_cursorIndexOfShipmentTitle);
            final String _tmpShipmentNotes;
            _tmpShipmentNotes = _cursor.getString(_cursorIndexOfShipmentNotes);
            final int _tmpShipmentStatus;
            _tmpShipmentStatus = _cursor.getInt(_cursorIndexOfShipmentStatus);
            final int _tmpNumShipmentLogEvents;
            _tmpNumShipmentLogEvents = _cursor.getInt(_cursorIndexOfNumShipmentLogEvents);
            final int _tmpContractVersionNum;
            _tmpContractVersionNum = _cursor.getInt(_cursorIndexOfContractVersionNum);
            final long _tmpLogEntryRequestTime1;
            _tmpLogEntryRequestTime1 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime1);
            final String _tmpPhotoIpfsHash1;
            _tmpPhotoIpfsHash1 = _cursor.getString(_cursorIndexOfPhotoIpfsHash1);
            final double _tmpLatitude1;
            _tmpLatitude1 = _cursor.getDouble(_cursorIndexOfLatitude1);
            final double _tmpLongitude1;
            _tmpLongitude1 = _cursor.getDouble(_cursorIndexOfLongitude1);
            final long _tmpLogEntryRequestTime2;
            _tmpLogEntryRequestTime2 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime2);
            final String _tmpPhotoIpfsHash2;
            _tmpPhotoIpfsHash2 = _cursor.getString(_cursorIndexOfPhotoIpfsHash2);
            final double _tmpLatitude2;
            _tmpLatitude2 = _cursor.getDouble(_cursorIndexOfLatitude2);
            final double _tmpLongitude2;
            _tmpLongitude2 = _cursor.getDouble(_cursorIndexOfLongitude2);
            final long _tmpLogEntryRequestTime3;
            _tmpLogEntryRequestTime3 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime3);
            final String _tmpPhotoIpfsHash3;
            _tmpPhotoIpfsHash3 = _cursor.getString(_cursorIndexOfPhotoIpfsHash3);
            final double _tmpLatitude3;
            _tmpLatitude3 = _cursor.getDouble(_cursorIndexOfLatitude3);
            final double _tmpLongitude3;
            _tmpLongitude3 = _cursor.getDouble(_cursorIndexOfLongitude3);
            final long _tmpLogEntryRequestTime4;
            _tmpLogEntryRequestTime4 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime4);
            final String _tmpPhotoIpfsHash4;
            _tmpPhotoIpfsHash4 = _cursor.getString(_cursorIndexOfPhotoIpfsHash4);
            final double _tmpLatitude4;
            _tmpLatitude4 = _cursor.getDouble(_cursorIndexOfLatitude4);
            final double _tmpLongitude4;
            _tmpLongitude4 = _cursor.getDouble(_cursorIndexOfLongitude4);
            final long _tmpLogEntryRequestTime5;
            _tmpLogEntryRequestTime5 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime5);
            final String _tmpPhotoIpfsHash5;
            _tmpPhotoIpfsHash5 = _cursor.getString(_cursorIndexOfPhotoIpfsHash5);
            final double _tmpLatitude5;
            _tmpLatitude5 = _cursor.getDouble(_cursorIndexOfLatitude5);
            final double _tmpLongitude5;
            _tmpLongitude5 = _cursor.getDouble(_cursorIndexOfLongitude5);
            // The constructor takes the 27 non-id fields in this exact order. Swapping two
            // same-typed arguments, such as a latitude and its longitude, would still compile but
            // would mix up values.
            _item = new Shipment(_tmpShipperEthereumAddress,_tmpShipmentLabelId,_tmpShipmentTitle,_tmpShipmentNotes,_tmpShipmentStatus,_tmpNumShipmentLogEvents,_tmpContractVersionNum,_tmpLogEntryRequestTime1,_tmpPhotoIpfsHash1,_tmpLatitude1,_tmpLongitude1,_tmpLogEntryRequestTime2,_tmpPhotoIpfsHash2,_tmpLatitude2,_tmpLongitude2,_tmpLogEntryRequestTime3,_tmpPhotoIpfsHash3,_tmpLatitude3,_tmpLongitude3,_tmpLogEntryRequestTime4,_tmpPhotoIpfsHash4,_tmpLatitude4,_tmpLongitude4,_tmpLogEntryRequestTime5,_tmpPhotoIpfsHash5,_tmpLatitude5,_tmpLongitude5);
            // The id is not a constructor argument, so it is set afterwards; without this step the
            // emitted object would not carry its row key for later updates or deletes.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws, so each
          // rerun frees its result set.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Streams only the rows whose `shipmentStatus` is 1, newest `logEntryRequestTime1` first, and
   * re-emits after any change to the table.
   */
  @Override
  public Flowable<List<Shipment>> loadShipmentsInTransit() {
    // The status value is fixed in the SQL, so this query needs no bind arguments.
    final String _sql = "SELECT * FROM Shipment WHERE shipmentStatus = 1 ORDER BY logEntryRequestTime1 DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // It listens on the whole `Shipment` table, so a write to a row with any status triggers a
    // rerun and a new emission.
    return RxRoom.createFlowable(__db, new String[]{"Shipment"}, new Callable<List<Shipment>>() {
      // Hands the pooled query back once the callable is collected, because every rerun needs the
      // same query object.
      @Override
      protected void finalize() {
        _statement.release();
      }

      // Builds a list of the matching rows using the same row mapping as `loadAllShipments`; no
      // match gives an empty list.
      @Override
      public List<Shipment> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfShipperEthereumAddress = _cursor.getColumnIndexOrThrow("shipperEthereumAddress");
          final int _cursorIndexOfShipmentLabelId = _cursor.getColumnIndexOrThrow("shipmentLabelId");
          final int _cursorIndexOfShipmentTitle = _cursor.getColumnIndexOrThrow("shipmentTitle");
          final int _cursorIndexOfShipmentNotes = _cursor.getColumnIndexOrThrow("shipmentNotes");
          final int _cursorIndexOfShipmentStatus = _cursor.getColumnIndexOrThrow("shipmentStatus");
          final int _cursorIndexOfNumShipmentLogEvents = _cursor.getColumnIndexOrThrow("numShipmentLogEvents");
          final int _cursorIndexOfContractVersionNum = _cursor.getColumnIndexOrThrow("contractVersionNum");
          final int _cursorIndexOfLogEntryRequestTime1 = _cursor.getColumnIndexOrThrow("logEntryRequestTime1");
          final int _cursorIndexOfPhotoIpfsHash1 = _cursor.getColumnIndexOrThrow("photoIpfsHash1");
          final int _cursorIndexOfLatitude1 = _cursor.getColumnIndexOrThrow("latitude1");
          final int _cursorIndexOfLongitude1 = _cursor.getColumnIndexOrThrow("longitude1");
          final int _cursorIndexOfLogEntryRequestTime2 = _cursor.getColumnIndexOrThrow("logEntryRequestTime2");
          final int _cursorIndexOfPhotoIpfsHash2 = _cursor.getColumnIndexOrThrow("photoIpfsHash2");
          final int _cursorIndexOfLatitude2 = _cursor.getColumnIndexOrThrow("latitude2");
          final int _cursorIndexOfLongitude2 = _cursor.getColumnIndexOrThrow("longitude2");
          final int _cursorIndexOfLogEntryRequestTime3 = _cursor.getColumnIndexOrThrow("logEntryRequestTime3");
          final int _cursorIndexOfPhotoIpfsHash3 = _cursor.getColumnIndexOrThrow("photoIpfsHash3");
          final int _cursorIndexOfLatitude3 = _cursor.getColumnIndexOrThrow("latitude3");
          final int _cursorIndexOfLongitude3 = _cursor.getColumnIndexOrThrow("longitude3");
          final int _cursorIndexOfLogEntryRequestTime4 = _cursor.getColumnIndexOrThrow("logEntryRequestTime4");
          final int _cursorIndexOfPhotoIpfsHash4 = _cursor.getColumnIndexOrThrow("photoIpfsHash4");
          final int _cursorIndexOfLatitude4 = _cursor.getColumnIndexOrThrow("latitude4");
          final int _cursorIndexOfLongitude4 = _cursor.getColumnIndexOrThrow("longitude4");
          final int _cursorIndexOfLogEntryRequestTime5 = _cursor.getColumnIndexOrThrow("logEntryRequestTime5");
          final int _cursorIndexOfPhotoIpfsHash5 = _cursor.getColumnIndexOrThrow("photoIpfsHash5");
          final int _cursorIndexOfLatitude5 = _cursor.getColumnIndexOrThrow("latitude5");
          final int _cursorIndexOfLongitude5 = _cursor.getColumnIndexOrThrow("longitude5");
          // The capacity equals the filtered row count, not the size of the whole table.
          final List<Shipment> _result = new ArrayList<Shipment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Shipment _item;
            final String _tmpShipperEthereumAddress;
            _tmpShipperEthereumAddress = _cursor.getString(_cursorIndexOfShipperEthereumAddress);
            final String _tmpShipmentLabelId;
            _tmpShipmentLabelId = _cursor.getString(_cursorIndexOfShipmentLabelId);
            final String _tmpShipmentTitle;
            _tmpShipmentTitle = _cursor.getString(_cursorIndexOfShipmentTitle);
            final String _tmpShipmentNotes;
            _tmpShipmentNotes = _cursor.getString(_cursorIndexOfShipmentNotes);
            final int _tmpShipmentStatus;
            _tmpShipmentStatus = _cursor.getInt(_cursorIndexOfShipmentStatus);
            final int _tmpNumShipmentLogEvents;
            _tmpNumShipmentLogEvents = _cursor.getInt(_cursorIndexOfNumShipmentLogEvents);
            final int _tmpContractVersionNum;
            _tmpContractVersionNum = _cursor.getInt(_cursorIndexOfContractVersionNum);
            final long _tmpLogEntryRequestTime1;
            _tmpLogEntryRequestTime1 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime1);
            final String _tmpPhotoIpfsHash1;
            _tmpPhotoIpfsHash1 = _cursor.getString(_cursorIndexOfPhotoIpfsHash1);
            final double _tmpLatitude1;
            _tmpLatitude1 = _cursor.getDouble(_cursorIndexOfLatitude1);
            final double _tmpLongitude1;
            _tmpLongitude1 = _cursor.getDouble(_cursorIndexOfLongitude1);
            final long _tmpLogEntryRequestTime2;
            _tmpLogEntryRequestTime2 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime2);
            final String _tmpPhotoIpfsHash2;
            _tmpPhotoIpfsHash2 = _cursor.getString(_cursorIndexOfPhotoIpfsHash2);
            final double _tmpLatitude2;
            _tmpLatitude2 = _cursor.getDouble(_cursorIndexOfLatitude2);
            final double _tmpLongitude2;
            _tmpLongitude2 = _cursor.getDouble(_cursorIndexOfLongitude2);
            final long _tmpLogEntryRequestTime3;
            _tmpLogEntryRequestTime3 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime3);
            final String _tmpPhotoIpfsHash3;
            _tmpPhotoIpfsHash3 = _cursor.getString(_cursorIndexOfPhotoIpfsHash3);
            final double _tmpLatitude3;
            _tmpLatitude3 = _cursor.getDouble(_cursorIndexOfLatitude3);
            final double _tmpLongitude3;
            _tmpLongitude3 = _cursor.getDouble(_cursorIndexOfLongitude3);
            final long _tmpLogEntryRequestTime4;
            _tmpLogEntryRequestTime4 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime4);
            final String _tmpPhotoIpfsHash4;
            _tmpPhotoIpfsHash4 = _cursor.getString(_cursorIndexOfPhotoIpfsHash4);
            final double _tmpLatitude4;
            _tmpLatitude4 = _cursor.getDouble(_cursorIndexOfLatitude4);
            final double _tmpLongitude4;
            _tmpLongitude4 = _cursor.getDouble(_cursorIndexOfLongitude4);
            final long _tmpLogEntryRequestTime5;
            _tmpLogEntryRequestTime5 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime5);
            final String _tmpPhotoIpfsHash5;
            _tmpPhotoIpfsHash5 = _cursor.getString(_cursorIndexOfPhotoIpfsHash5);
            final double _tmpLatitude5;
            _tmpLatitude5 = _cursor.getDouble(_cursorIndexOfLatitude5);
            final double _tmpLongitude5;
            _tmpLongitude5 = _cursor.getDouble(_cursorIndexOfLongitude5);
            // The status passed into the object comes from the stored column, so here it is always
            // 1.
            _item = new Shipment(_tmpShipperEthereumAddress,_tmpShipmentLabelId,_tmpShipmentTitle,_tmpShipmentNotes,_tmpShipmentStatus,_tmpNumShipmentLogEvents,_tmpContractVersionNum,_tmpLogEntryRequestTime1,_tmpPhotoIpfsHash1,_tmpLatitude1,_tmpLongitude1,_tmpLogEntryRequestTime2,_tmpPhotoIpfsHash2,_tmpLatitude2,_tmpLongitude2,_tmpLogEntryRequestTime3,_tmpPhotoIpfsHash3,_tmpLatitude3,_tmpLongitude3,_tmpLogEntryRequestTime4,_tmpPhotoIpfsHash4,_tmpLatitude4,_tmpLongitude4,_tmpLogEntryRequestTime5,_tmpPhotoIpfsHash5,_tmpLatitude5,_tmpLongitude5);
            // Sets the row key here because the constructor does not take it.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if the mapping fails partway through the rows.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Streams only the rows whose `shipmentStatus` is 2, ordered and refreshed the same way as the
   * other list queries.
   */
  @Override
  public Flowable<List<Shipment>> loadShipmentsComplete() {
    // Differs from the previous query only in the constant 2; rows with other status values appear
    // in neither of these two filtered lists.
    final String _sql = "SELECT * FROM Shipment WHERE shipmentStatus = 2 ORDER BY logEntryRequestTime1 DESC";
    // Zero bind arguments again, because the status is a literal in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any committed write to `Shipment` reruns this query, even when no row with status 2 has
    // changed.
    return RxRoom.createFlowable(__db, new String[]{"Shipment"}, new Callable<List<Shipment>>() {
      // Releases the pooled query only once the callable can no longer run again.
      @Override
      protected void finalize() {
        _statement.release();
      }

      // Returns a fresh list on each run, so previously emitted lists are not changed by later
      // runs.
      @Override
      public List<Shipment> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfShipperEthereumAddress = _cursor.getColumnIndexOrThrow("shipperEthereumAddress");
          final int _cursorIndexOfShipmentLabelId = _cursor.getColumnIndexOrThrow("shipmentLabelId");
          final int _cursorIndexOfShipmentTitle = _cursor.getColumnIndexOrThrow("shipmentTitle");
          final int _cursorIndexOfShipmentNotes = _cursor.getColumnIndexOrThrow("shipmentNotes");
          final int _cursorIndexOfShipmentStatus = _cursor.getColumnIndexOrThrow("shipmentStatus");
          final int _cursorIndexOfNumShipmentLogEvents = _cursor.getColumnIndexOrThrow("numShipmentLogEvents");
          final int _cursorIndexOfContractVersionNum = _cursor.getColumnIndexOrThrow("contractVersionNum");
          final int _cursorIndexOfLogEntryRequestTime1 = _cursor.getColumnIndexOrThrow("logEntryRequestTime1");
          final int _cursorIndexOfPhotoIpfsHash1 = _cursor.getColumnIndexOrThrow("photoIpfsHash1");
          final int _cursorIndexOfLatitude1 = _cursor.getColumnIndexOrThrow("latitude1");
          final int _cursorIndexOfLongitude1 = _cursor.getColumnIndexOrThrow("longitude1");
          final int _cursorIndexOfLogEntryRequestTime2 = _cursor.getColumnIndexOrThrow("logEntryRequestTime2");
          final int _cursorIndexOfPhotoIpfsHash2 = _cursor.getColumnIndexOrThrow("photoIpfsHash2");
          final int _cursorIndexOfLatitude2 = _cursor.getColumnIndexOrThrow("latitude2");
          final int _cursorIndexOfLongitude2 = _cursor.getColumnIndexOrThrow("longitude2");
          final int _cursorIndexOfLogEntryRequestTime3 = _cursor.getColumnIndexOrThrow("logEntryRequestTime3");
          final int _cursorIndexOfPhotoIpfsHash3 = _cursor.getColumnIndexOrThrow("photoIpfsHash3");
          final int _cursorIndexOfLatitude3 = _cursor.getColumnIndexOrThrow("latitude3");
          final int _cursorIndexOfLongitude3 = _cursor.getColumnIndexOrThrow("longitude3");
          final int _cursorIndexOfLogEntryRequestTime4 = _cursor.getColumnIndexOrThrow("logEntryRequestTime4");
          final int _cursorIndexOfPhotoIpfsHash4 = _cursor.getColumnIndexOrThrow("photoIpfsHash4");
          final int _cursorIndexOfLatitude4 = _cursor.getColumnIndexOrThrow("latitude4");
          final int _cursorIndexOfLongitude4 = _cursor.getColumnIndexOrThrow("longitude4");
          final int _cursorIndexOfLogEntryRequestTime5 = _cursor.getColumnIndexOrThrow("logEntryRequestTime5");
          final int _cursorIndexOfPhotoIpfsHash5 = _cursor.getColumnIndexOrThrow("photoIpfsHash5");
          final int _cursorIndexOfLatitude5 = _cursor.getColumnIndexOrThrow("latitude5");
          final int _cursorIndexOfLongitude5 = _cursor.getColumnIndexOrThrow("longitude5");
          // The list starts sized to the number of rows whose status is 2.
          final List<Shipment> _result = new ArrayList<Shipment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Shipment _item;
            final String _tmpShipperEthereumAddress;
            _tmpShipperEthereumAddress = _cursor.getString(_cursorIndexOfShipperEthereumAddress);
            final String _tmpShipmentLabelId;
            _tmpShipmentLabelId = _cursor.getString(_cursorIndexOfShipmentLabelId);
            final String _tmpShipmentTitle;
            _tmpShipmentTitle = _cursor.getString(_cursorIndexOfShipmentTitle);
            final String _tmpShipmentNotes;
            _tmpShipmentNotes = _cursor.getString(_cursorIndexOfShipmentNotes);
            final int _tmpShipmentStatus;
            _tmpShipmentStatus = _cursor.getInt(_cursorIndexOfShipmentStatus);
            final int _tmpNumShipmentLogEvents;
            _tmpNumShipmentLogEvents = _cursor.getInt(_cursorIndexOfNumShipmentLogEvents);
            final int _tmpContractVersionNum;
            _tmpContractVersionNum = _cursor.getInt(_cursorIndexOfContractVersionNum);
            final long _tmpLogEntryRequestTime1;
            _tmpLogEntryRequestTime1 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime1);
            final String _tmpPhotoIpfsHash1;
            _tmpPhotoIpfsHash1 = _cursor.getString(_cursorIndexOfPhotoIpfsHash1);
            final double _tmpLatitude1;
            _tmpLatitude1 = _cursor.getDouble(_cursorIndexOfLatitude1);
            final double _tmpLongitude1;
            _tmpLongitude1 = _cursor.getDouble(_cursorIndexOfLongitude1);
            final long _tmpLogEntryRequestTime2;
            _tmpLogEntryRequestTime2 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime2);
            final String _tmpPhotoIpfsHash2;
            _tmpPhotoIpfsHash2 = _cursor.getString(_cursorIndexOfPhotoIpfsHash2);
            final double _tmpLatitude2;
            _tmpLatitude2 = _cursor.getDouble(_cursorIndexOfLatitude2);
            final double _tmpLongitude2;
            _tmpLongitude2 = _cursor.getDouble(_cursorIndexOfLongitude2);
            final long _tmpLogEntryRequestTime3;
            _tmpLogEntryRequestTime3 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime3);
            final String _tmpPhotoIpfsHash3;
            _tmpPhotoIpfsHash3 = _cursor.getString(_cursorIndexOfPhotoIpfsHash3);
            final double _tmpLatitude3;
            _tmpLatitude3 = _cursor.getDouble(_cursorIndexOfLatitude3);
            final double _tmpLongitude3;
            _tmpLongitude3 = _cursor.getDouble(_cursorIndexOfLongitude3);
            final long _tmpLogEntryRequestTime4;
            _tmpLogEntryRequestTime4 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime4);
            final String _tmpPhotoIpfsHash4;
            _tmpPhotoIpfsHash4 = _cursor.getString(_cursorIndexOfPhotoIpfsHash4);
            final double _tmpLatitude4;
            _tmpLatitude4 = _cursor.getDouble(_cursorIndexOfLatitude4);
            final double _tmpLongitude4;
            _tmpLongitude4 = _cursor.getDouble(_cursorIndexOfLongitude4);
            final long _tmpLogEntryRequestTime5;
            _tmpLogEntryRequestTime5 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime5);
            final String _tmpPhotoIpfsHash5;
            _tmpPhotoIpfsHash5 = _cursor.getString(_cursorIndexOfPhotoIpfsHash5);
            final double _tmpLatitude5;
            _tmpLatitude5 = _cursor.getDouble(_cursorIndexOfLatitude5);
            final double _tmpLongitude5;
            _tmpLongitude5 = _cursor.getDouble(_cursorIndexOfLongitude5);
            // Each object is built from the same 27 columns in the same order as the other
            // readers, so any change to the constructor must be made in all four readers.
            _item = new Shipment(_tmpShipperEthereumAddress,_tmpShipmentLabelId,_tmpShipmentTitle,_tmpShipmentNotes,_tmpShipmentStatus,_tmpNumShipmentLogEvents,_tmpContractVersionNum,_tmpLogEntryRequestTime1,_tmpPhotoIpfsHash1,_tmpLatitude1,_tmpLongitude1,_tmpLogEntryRequestTime2,_tmpPhotoIpfsHash2,_tmpLatitude2,_tmpLongitude2,_tmpLogEntryRequestTime3,_tmpPhotoIpfsHash3,_tmpLatitude3,_tmpLongitude3,_tmpLogEntryRequestTime4,_tmpPhotoIpfsHash4,_tmpLatitude4,_tmpLongitude4,_tmpLogEntryRequestTime5,_tmpPhotoIpfsHash5,_tmpLatitude5,_tmpLongitude5);
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing here releases the cursor before the list is emitted.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Streams the row for one label id and emits it again whenever the table changes. At most one
   * row is read per run.
   */
  @Override
  public Flowable<Shipment> loadShipmentByLabelId(String shipmentLabelId) {
    // `LIMIT 1` keeps a single row. When several rows share the label, ordering by that same
    // column does not decide which one is kept.
    final String _sql = "SELECT * FROM Shipment WHERE shipmentLabelId = ? ORDER BY shipmentLabelId LIMIT 1";
    // This query is sized for one bind argument, filled in below before the stream is created.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once, up front, so every rerun of `call()` looks up the same label. A
    // null label binds NULL, which matches no row.
    if (shipmentLabelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shipmentLabelId);
    }
    // Room runs this callable through a Maybe, so a run that finds no row emits nothing rather
    // than a null item.
    return RxRoom.createFlowable(__db, new String[]{"Shipment"}, new Callable<Shipment>() {
      // Ties the pooled query's release to the callable's collection, as the list queries do.
      @Override
      protected void finalize() {
        _statement.release();
      }

      // Returns the first matching row as a `Shipment`, or null when the query finds none.
      @Override
      public Shipment call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfShipperEthereumAddress = _cursor.getColumnIndexOrThrow("shipperEthereumAddress");
          final int _cursorIndexOfShipmentLabelId = _cursor.getColumnIndexOrThrow("shipmentLabelId");
          final int _cursorIndexOfShipmentTitle = _cursor.getColumnIndexOrThrow("shipmentTitle");
          final int _cursorIndexOfShipmentNotes = _cursor.getColumnIndexOrThrow("shipmentNotes");
          final int _cursorIndexOfShipmentStatus = _cursor.getColumnIndexOrThrow("shipmentStatus");
          final int _cursorIndexOfNumShipmentLogEvents = _cursor.getColumnIndexOrThrow("numShipmentLogEvents");
          final int _cursorIndexOfContractVersionNum = _cursor.getColumnIndexOrThrow("contractVersionNum");
          final int _cursorIndexOfLogEntryRequestTime1 = _cursor.getColumnIndexOrThrow("logEntryRequestTime1");
          final int _cursorIndexOfPhotoIpfsHash1 = _cursor.getColumnIndexOrThrow("photoIpfsHash1");
          final int _cursorIndexOfLatitude1 = _cursor.getColumnIndexOrThrow("latitude1");
          final int _cursorIndexOfLongitude1 = _cursor.getColumnIndexOrThrow("longitude1");
          final int _cursorIndexOfLogEntryRequestTime2 = _cursor.getColumnIndexOrThrow("logEntryRequestTime2");
          final int _cursorIndexOfPhotoIpfsHash2 = _cursor.getColumnIndexOrThrow("photoIpfsHash2");
          final int _cursorIndexOfLatitude2 = _cursor.getColumnIndexOrThrow("latitude2");
          final int _cursorIndexOfLongitude2 = _cursor.getColumnIndexOrThrow("longitude2");
          final int _cursorIndexOfLogEntryRequestTime3 = _cursor.getColumnIndexOrThrow("logEntryRequestTime3");
          final int _cursorIndexOfPhotoIpfsHash3 = _cursor.getColumnIndexOrThrow("photoIpfsHash3");
          final int _cursorIndexOfLatitude3 = _cursor.getColumnIndexOrThrow("latitude3");
          final int _cursorIndexOfLongitude3 = _cursor.getColumnIndexOrThrow("longitude3");
          final int _cursorIndexOfLogEntryRequestTime4 = _cursor.getColumnIndexOrThrow("logEntryRequestTime4");
          final int _cursorIndexOfPhotoIpfsHash4 = _cursor.getColumnIndexOrThrow("photoIpfsHash4");
          final int _cursorIndexOfLatitude4 = _cursor.getColumnIndexOrThrow("latitude4");
          final int _cursorIndexOfLongitude4 = _cursor.getColumnIndexOrThrow("longitude4");
          final int _cursorIndexOfLogEntryRequestTime5 = _cursor.getColumnIndexOrThrow("logEntryRequestTime5");
          final int _cursorIndexOfPhotoIpfsHash5 = _cursor.getColumnIndexOrThrow("photoIpfsHash5");
          final int _cursorIndexOfLatitude5 = _cursor.getColumnIndexOrThrow("latitude5");
          final int _cursorIndexOfLongitude5 = _cursor.getColumnIndexOrThrow("longitude5");
          final Shipment _result;
          // `moveToFirst` returns false on an empty result, which sends the method to the null
          // branch.
          if(_cursor.moveToFirst()) {
            final String _tmpShipperEthereumAddress;
            _tmpShipperEthereumAddress = _cursor.getString(_cursorIndexOfShipperEthereumAddress);
            final String _tmpShipmentLabelId;
            _tmpShipmentLabelId = _cursor.getString(_cursorIndexOfShipmentLabelId);
            final String _tmpShipmentTitle;
            _tmpShipmentTitle = _cursor.getString(_cursorIndexOfShipmentTitle);
            final String _tmpShipmentNotes;
            _tmpShipmentNotes = _cursor.getString(_cursorIndexOfShipmentNotes);
            final int _tmpShipmentStatus;
            _tmpShipmentStatus = _cursor.getInt(_cursorIndexOfShipmentStatus);
            final int _tmpNumShipmentLogEvents;
            _tmpNumShipmentLogEvents = _cursor.getInt(_cursorIndexOfNumShipmentLogEvents);
            final int _tmpContractVersionNum;
            _tmpContractVersionNum = _cursor.getInt(_cursorIndexOfContractVersionNum);
            final long _tmpLogEntryRequestTime1;
            _tmpLogEntryRequestTime1 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime1);
            final String _tmpPhotoIpfsHash1;
            _tmpPhotoIpfsHash1 = _cursor.getString(_cursorIndexOfPhotoIpfsHash1);
            final double _tmpLatitude1;
            _tmpLatitude1 = _cursor.getDouble(_cursorIndexOfLatitude1);
            final double _tmpLongitude1;
            _tmpLongitude1 = _cursor.getDouble(_cursorIndexOfLongitude1);
            final long _tmpLogEntryRequestTime2;
            _tmpLogEntryRequestTime2 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime2);
            final String _tmpPhotoIpfsHash2;
            _tmpPhotoIpfsHash2 = _cursor.getString(_cursorIndexOfPhotoIpfsHash2);
            final double _tmpLatitude2;
            _tmpLatitude2 = _cursor.getDouble(_cursorIndexOfLatitude2);
            final double _tmpLongitude2;
            _tmpLongitude2 = _cursor.getDouble(_cursorIndexOfLongitude2);
            final long _tmpLogEntryRequestTime3;
            _tmpLogEntryRequestTime3 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime3);
            final String _tmpPhotoIpfsHash3;
            _tmpPhotoIpfsHash3 = _cursor.getString(_cursorIndexOfPhotoIpfsHash3);
            final double _tmpLatitude3;
            _tmpLatitude3 = _cursor.getDouble(_cursorIndexOfLatitude3);
            final double _tmpLongitude3;
            _tmpLongitude3 = _cursor.getDouble(_cursorIndexOfLongitude3);
            final long _tmpLogEntryRequestTime4;
            _tmpLogEntryRequestTime4 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime4);
            final String _tmpPhotoIpfsHash4;
            _tmpPhotoIpfsHash4 = _cursor.getString(_cursorIndexOfPhotoIpfsHash4);
            final double _tmpLatitude4;
            _tmpLatitude4 = _cursor.getDouble(_cursorIndexOfLatitude4);
            final double _tmpLongitude4;
            _tmpLongitude4 = _cursor.getDouble(_cursorIndexOfLongitude4);
            final long _tmpLogEntryRequestTime5;
            _tmpLogEntryRequestTime5 = _cursor.getLong(_cursorIndexOfLogEntryRequestTime5);
            final String _tmpPhotoIpfsHash5;
            _tmpPhotoIpfsHash5 = _cursor.getString(_cursorIndexOfPhotoIpfsHash5);
            final double _tmpLatitude5;
            _tmpLatitude5 = _cursor.getDouble(_cursorIndexOfLatitude5);
            final double _tmpLongitude5;
            _tmpLongitude5 = _cursor.getDouble(_cursorIndexOfLongitude5);
            // The row is mapped with the same argument order used by the list queries.
            _result = new Shipment(_tmpShipperEthereumAddress,_tmpShipmentLabelId,_tmpShipmentTitle,_tmpShipmentNotes,_tmpShipmentStatus,_tmpNumShipmentLogEvents,_tmpContractVersionNum,_tmpLogEntryRequestTime1,_tmpPhotoIpfsHash1,_tmpLatitude1,_tmpLongitude1,_tmpLogEntryRequestTime2,_tmpPhotoIpfsHash2,_tmpLatitude2,_tmpLongitude2,_tmpLogEntryRequestTime3,_tmpPhotoIpfsHash3,_tmpLatitude3,_tmpLongitude3,_tmpLogEntryRequestTime4,_tmpPhotoIpfsHash4,_tmpLatitude4,_tmpLongitude4,_tmpLogEntryRequestTime5,_tmpPhotoIpfsHash5,_tmpLatitude5,_tmpLongitude5);
            // The key is set after construction, as in the other readers.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          } else {
            // An unknown label, or a null argument, ends here with no row.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the result or null is returned, even if reading a column
          // throws.
          _cursor.close();
        }
      }
    });
  }
}
