package com.solnetor.histopack.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solnetor.histopack.R;
import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.models.ShipmentDao;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The shipper's view of one shipment in transit: its history, and the form to add an entry.
 */
public class Activity_ShipmentShipper extends AppCompatActivity implements Fragment_ShipmentHistory.OnFragmentInteractionListener, Fragment_ShipmentAddEntry.OnFragmentInteractionListener {

    private Shipment shipment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_shipper);

        shipment = getIntent().getParcelableExtra("SHIPMENT_BUNDLE_KEY");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_container, Fragment_ShipmentHistory.newInstance(shipment.getShipmentLabelId()))
                    .add(R.id.add_entry_container, Fragment_ShipmentAddEntry.newInstance(shipment.getShipmentLabelId()))
                    .commit();
        }
    }

    @Override
    public void archiveShipmentLog() {
        archiveShipment(this, shipment.getShipmentLabelId());
    }

    /**
     * Moves the stored shipment to complete (status 2) and closes the screen. The row is read
     * again rather than taken from the intent, so entries logged since the screen opened stay.
     */
    static void archiveShipment(final Activity activity, String shipmentLabelId) {
        final ShipmentDao shipmentDao = AppDatabase.getInstance(activity).ShipmentDao();
        shipmentDao.loadShipmentByLabelId(shipmentLabelId)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Shipment>() {
                    @Override
                    public void accept(Shipment storedShipment) {
                        storedShipment.setShipmentStatus(2);
                        shipmentDao.updateShipment(storedShipment);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                });
    }
}
