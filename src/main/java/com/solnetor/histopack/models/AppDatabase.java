/*
 * Hands out one Room database for the app, built on the first request under a lock from the
 * application context, so it never holds on to an Activity.
 */
package com.solnetor.histopack.models;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database: one table of shipments. One instance is shared by the whole app.
 */
@Database(entities = {Shipment.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "histopack";
    private static AppDatabase sInstance;

    // Every call takes LOCK, even after the instance exists, so two first callers can't build two
    // databases.
    public static AppDatabase getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
            }
            return sInstance;
        }
    }

    public abstract ShipmentDao ShipmentDao();
}
