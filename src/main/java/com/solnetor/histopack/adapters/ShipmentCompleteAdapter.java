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
import com.solnetor.histopack.ui.Activity_ShipmentComplete;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import java.util.List;

/**
 * Same rows and layout as ShipmentAdapter. A tap opens Activity_ShipmentComplete instead.
 */
public class ShipmentCompleteAdapter extends RecyclerView.Adapter<ShipmentCompleteAdapter.ViewHolder> {

    /**
     * May be null if the constructor gets null. getItemCount then returns 0 until replaceShipments
     * is called with a list.
     */
    List<Shipment> shipments;

    Context mContext;

    //create public constructor
    public ShipmentCompleteAdapter(Context context, List<Shipment> shipments) {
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
        ShipmentCompleteAdapter.ViewHolder vh = new ShipmentCompleteAdapter.ViewHolder(view);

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
                launchShipmentCompleteActivity(position);
            }
        });
        // The count follows the number_of_entries string directly, with no separator added here.
        holder.tvNumShipmentLogEvents.setText(mContext.getString(R.string.number_of_entries) + Integer.toString(shipments.get(position).getNumShipmentLogEvents()));
        // The request time is converted from GMT to local time first, then formatted as a date.
        holder.tvShipmentTrackingNumberRequestTimeFormatted.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipments.get(position).getLogEntryRequestTime1())));

    }

    private void launchShipmentCompleteActivity(int position){

        Intent intent = new Intent(mContext, Activity_ShipmentComplete.class);
        // The key must match what Activity_ShipmentComplete reads. Shipment must be Parcelable or
        // Serializable for this putExtra.
        intent.putExtra("SHIPMENT_BUNDLE_KEY" ,shipments.get(position)); //method to pass data to a new activity
        mContext.startActivity(intent);
    }

    //Create method to replace Shipments in the list with a new list
    public void replaceShipments(List<Shipment> listShipment)
    {
        // Passing null keeps the old list and skips the refresh. A new list is stored by
        // reference, and the whole list is rebound.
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
