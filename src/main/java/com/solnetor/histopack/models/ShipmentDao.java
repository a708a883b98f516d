/*
 * Room generates the implementation of these shipment queries. Each Flowable query emits its
 * current result and emits again whenever the shipments table changes. The write methods run
 * synchronously, and Room rejects them on the main thread by default.
 */
package com.solnetor.histopack.models;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface ShipmentDao {

    @Query("SELECT * FROM shipments ORDER BY shipmentLabelId DESC")
    Flowable<List<Shipment>> loadAllShipments();

    //Load shipments that are in transit (shipmentStatus 0 or 5)
    @Query("SELECT * FROM shipments WHERE shipmentStatus==0 OR shipmentStatus==5 ORDER BY shipmentLabelId DESC")
    Flowable<List<Shipment>> loadShipmentsInTransit();

    //Load shipments that are complete (shipmentStatus 10 or 15)
    @Query("SELECT * FROM shipments WHERE shipmentStatus==10 OR shipmentStatus==15 ORDER BY shipmentLabelId DESC")
    Flowable<List<Shipment>> loadShipmentsComplete();

    @Query("SELECT * FROM shipments WHERE shipmentLabelId=:shipmentLabelId")
    Flowable<Shipment> loadShipmentByLabelId(String shipmentLabelId);

    /**
     * REPLACE deletes any row whose primary key clashes and inserts the new one. A Shipment with
     * id 0 gets a fresh key instead.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertShipment(Shipment shipment);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateShipment(Shipment shipment);

    @Delete
    void deleteShipment(Shipment shipment);

    @Query("DELETE FROM shipments")
    void deleteAllShipments();

    /**
     * This returns how many rows were deleted, which can be more than one because labels are not
     * unique keys.
     */
    @Query("DELETE FROM shipments where shipmentLabelId = :shipmentLabelId")
    int deleteShipmentByLabelId(String shipmentLabelId);
}
