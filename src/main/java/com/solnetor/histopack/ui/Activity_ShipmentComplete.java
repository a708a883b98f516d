/*
 * Shows the stored history of one complete shipment, read as a Parcelable from the launching
 * intent, in a Fragment_ShipmentHistory. Archiving from that fragment goes through
 * Activity_ShipmentShipper.archiveShipment.
 */
package com.solnetor.histopack.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solnetor.histopack.R;
import com.solnetor.histopack.models.Shipment;

/**
 * The history of one complete shipment.
 */
public class Activity_ShipmentComplete extends AppCompatActivity implements Fragment_ShipmentHistory.OnFragmentInteractionListener {

    private Shipment shipment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_history);

        shipment = getIntent().getParcelableExtra("SHIPMENT_BUNDLE_KEY");
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_container, Fragment_ShipmentHistory.newInstance(shipment.getShipmentLabelId()))
                    .commit();
        }
    }

    @Override
    public void archiveShipmentLog() {
        Activity_ShipmentShipper.archiveShipment(this, shipment.getShipmentLabelId());
    }
}
