/*
 * Shows the log of a shipment known only by the tracking number in the intent. That number serves
 * as the label id given to Fragment_ShipmentHistory and to archiveShipment.
 */
package com.solnetor.histopack.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solnetor.histopack.R;

/**
 * What a consumer sees for a tracking number: the stored log of that shipment.
 */
public class Activity_ShipmentConsumerLookup extends AppCompatActivity implements Fragment_ShipmentHistory.OnFragmentInteractionListener {

    private String trackingNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_history);

        trackingNumber = getIntent().getStringExtra("TRACKING_NUMBER_BUNDLE_KEY");
        // Skipped on recreation, because the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_container, Fragment_ShipmentHistory.newInstance(trackingNumber))
                    .commit();
        }
    }

    @Override
    public void archiveShipmentLog() {
        // The tracking number is the label id by which archiveShipment finds the stored row.
        Activity_ShipmentShipper.archiveShipment(this, trackingNumber);
    }
}
