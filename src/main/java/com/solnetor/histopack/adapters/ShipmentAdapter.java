package com.solnetor.histopack.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.ui.Activity_ShipmentShipper;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import java.util.List;

/**
 * Lists shipments. Tapping a row opens Activity_ShipmentShipper with the shipment at that row.
 */
public class ShipmentAdapter extends RecyclerView.Adapter<ShipmentAdapter.ViewHolder> {

    /**
     * May be null if the constructor gets null. getItemCount then reports 0 until replaceShipments
     * supplies a list.
     */
    List<Shipment> shipments;

    Context mContext;

    //create public constructor
    public ShipmentAdapter(Context context, List<Shipment> shipments) {
        this.mContext = context;
        this.shipments = shipments;
    }


    //create View Holder View
    public static class ViewHolder extends RecyclerView.ViewHolder {

        //store your view on the view holder
        View view;
        public TextView tvShipmentTitle;
        public TextView tvShipmentTrackingNumberRequestTimeFormatted;
        public TextView tvNumShipmentLogEvents;

        //create contructor
        public ViewHolder(View itemView) {
            super(itemView);

            tvShipmentTitle = itemView.findViewById(R.id.tv_item_shipment_title);
            tvShipmentTrackingNumberRequestTimeFormatted = itemView.findViewById(R.id.tv_item_shipment_tracking_number_request_time_formatted);
            tvNumShipmentLogEvents = itemView.findViewById(R.id.tv_item_shipment_number_of_shipment_log_events);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //Create inflater that will create the layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        //Use inflater to inflate the layout
        View view = inflater.inflate(R.layout.shipment_item, parent, false);
        //Create new view holder
        ShipmentAdapter.ViewHolder vh = new ShipmentAdapter.ViewHolder(view);

        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        //get the shipment at the position and set the respective textview texts
        holder.tvShipmentTitle.setText(shipments.get(position).getShipmentTitle());
        //show which product when clicked when setting values
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchShipmentActivity(position);
            }
        });
        // The count is appended straight after the number_of_entries string. This line adds no
        // separator.
        holder.tvNumShipmentLogEvents.setText(mContext.getString(R.string.number_of_entries) + Integer.toString(shipments.get(position).getNumShipmentLogEvents()));
        // The stored request time is shifted from GMT to local time before it is formatted.
        holder.tvShipmentTrackingNumberRequestTimeFormatted.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipments.get(position).getLogEntryRequestTime1())));

    }

    private void launchShipmentActivity(int position){

        Intent intent = new Intent(mContext, Activity_ShipmentShipper.class);
        // Activity_ShipmentShipper must read the shipment under the same "SHIPMENT_BUNDLE_KEY".
        // For this putExtra, Shipment must be Parcelable or Serializable.
        intent.putExtra("SHIPMENT_BUNDLE_KEY" ,shipments.get(position)); //method to pass data to a new activity
        mContext.startActivity(intent);
    }

    //Create method to replace Shipments in the list with a new list
    public void replaceShipments(List<Shipment> listShipment)
    {
        // A null list is ignored and the current rows stay. Any other list is kept as given, not
        // copied, and every row is redrawn.
        if (listShipment != null)
        {
            this.shipments = listShipment;
            notifyDataSetChanged();
        }
    }


    //gives total number of items that will be shown on RecylerView
    @Override
    public int getItemCount() {
        if(shipments != null)
        {
            return shipments.size();
        }
        return 0; //if no Shipment has been set
    }

}
