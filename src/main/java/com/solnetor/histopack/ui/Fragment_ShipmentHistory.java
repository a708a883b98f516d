/*
 * Shows the stored history of one shipment, looked up by its tracking number, as up to five
 * log-entry cards, each with a time, a photo and an optional location with a map image.
 * newInstance puts the tracking number into the fragment arguments, and onAttach records the
 * context and requires the host to implement OnFragmentInteractionListener. onCreateView binds
 * every card view, then subscribes to a database query that runs off the main thread and fills the
 * cards on the main thread. The loaded shipment is kept in a field and the options menu is
 * rebuilt, so the archive and consumer-lookup actions appear only once a shipment with status 1
 * has arrived.
 */
package com.solnetor.histopack.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.solnetor.histopack.R;
import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class Fragment_ShipmentHistory extends Fragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Bundle key shared by newInstance, which writes the tracking number, and by onCreate and
     * onCreateView, which read it back.
     */
    private static final String ARG_TRACKING_NUMBER = "TRACKING_NUMBER";

    /**
     * Host callback, set in onAttach and set to null in onDetach, so menu actions check it before
     * calling.
     */
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    /**
     * Set in onAttach, which the framework runs before onCreateView, so the analytics, database
     * and Picasso calls there get a non-null context.
     */
    private Context mContext;
    /**
     * Holds the database query subscription made in onCreateView.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private AppDatabase mDb;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Views for log entry 1; the four groups below repeat the same set for entries 2 to 5, and the
     * numbered layout ids bind them. Card 1 is never hidden by this code, while cards 2 to 5 are
     * shown or hidden from the event count.
     */
    private CardView cvEntry1;
    private TextView tvTime1;
    private ImageView ivPhoto1;
    private LinearLayout llLocation1;
    private TextView tvLocationNotProvided1;
    private TextView tvLatitude1;
    private TextView tvLongitude1;
    private ImageView mapLocation1;

    private CardView cvEntry2;
    private TextView tvTime2;
    private ImageView ivPhoto2;
    private LinearLayout llLocation2;
    private TextView tvLocationNotProvided2;
    private TextView tvLatitude2;
    private TextView tvLongitude2;
    private ImageView mapLocation2;

    private CardView cvEntry3;
    private TextView tvTime3;
    private ImageView ivPhoto3;
    private LinearLayout llLocation3;
    private TextView tvLocationNotProvided3;
    private TextView tvLatitude3;
    private TextView tvLongitude3;
    private ImageView mapLocation3;

    private CardView cvEntry4;
    private TextView tvTime4;
    private ImageView ivPhoto4;
    private LinearLayout llLocation4;
    private TextView tvLocationNotProvided4;
    private TextView tvLatitude4;
    private TextView tvLongitude4;
    private ImageView mapLocation4;

    private CardView cvEntry5;
    private TextView tvTime5;
    private ImageView ivPhoto5;
    private LinearLayout llLocation5;
    private TextView tvLocationNotProvided5;
    private TextView tvLatitude5;
    private TextView tvLongitude5;
    private ImageView mapLocation5;

    /**
     * Copied from the arguments in onCreateView; it keys the database query and is passed on to
     * the consumer lookup screen.
     */
    private String trackingNumber;
    /**
     * Stays null until the query emits a shipment, so onCreateOptionsMenu and the consumer action
     * both test it before use.
     */
    Shipment shipment;

    /**
     * Shows the shipment's log-event count, the same number that decides how many cards are
     * visible.
     */
    private TextView tvNumLogEvents;

    public Fragment_ShipmentHistory() {
        // Required empty public constructor
    }


    /**
     * Passing the tracking number through setArguments rather than a field lets the framework
     * restore it when it recreates the fragment with the empty constructor.
     */
    public static Fragment_ShipmentHistory newInstance(String trackingNumber) {
        Fragment_ShipmentHistory fragment = new Fragment_ShipmentHistory();
        Bundle args = new Bundle();
        args.putString(ARG_TRACKING_NUMBER, trackingNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built directly with the empty constructor
        // instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_TRACKING_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shipment_history, container, false);
        // The menu items depend on shipment, which is set later by the async query; the menu is
        // built again once it is loaded.
        setHasOptionsMenu(true);

        //Initialize Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        tvNumLogEvents = view.findViewById(R.id.tv_number_of_shipment_log_events);

        cvEntry1 = view.findViewById(R.id.cv_entry1);
        tvTime1 = view.findViewById(R.id.tv_time1);
        ivPhoto1 = view.findViewById(R.id.iv_photo1);
        llLocation1 = view.findViewById(R.id.ll_location1_label);
        tvLocationNotProvided1 = view.findViewById(R.id.tv_location_not_provided1);
        tvLatitude1 = view.findViewById(R.id.tv_latitude1);
        tvLongitude1 = view.findViewById(R.id.tv_longitude1);
        mapLocation1 = view.findViewById(R.id.iv_map_location1);

        cvEntry2 = view.findViewById(R.id.cv_entry2);
        tvTime2 = view.findViewById(R.id.tv_time2);
        ivPhoto2 = view.findViewById(R.id.iv_photo2);
        llLocation2 = view.findViewById(R.id.ll_location2_label);
        tvLocationNotProvided2 = view.findViewById(R.id.tv_location_not_provided2);
        tvLatitude2 = view.findViewById(R.id.tv_latitude2);
        tvLongitude2 = view.findViewById(R.id.tv_longitude2);
        mapLocation2 = view.findViewById(R.id.iv_map_location2);

        cvEntry3 = view.findViewById(R.id.cv_entry3);
        tvTime3 = view.findViewById(R.id.tv_time3);
        ivPhoto3 = view.findViewById(R.id.iv_photo3);
        llLocation3 = view.findViewById(R.id.ll_location3_label);
        tvLocationNotProvided3 = view.findViewById(R.id.tv_location_not_provided3);
        tvLatitude3 = view.findViewById(R.id.tv_latitude3);
        tvLongitude3 = view.findViewById(R.id.tv_longitude3);
        mapLocation3 = view.findViewById(R.id.iv_map_location3);

        cvEntry4 = view.findViewById(R.id.cv_entry4);
        tvTime4 = view.findViewById(R.id.tv_time4);
        ivPhoto4 = view.findViewById(R.id.iv_photo4);
        llLocation4 = view.findViewById(R.id.ll_location4_label);
        tvLocationNotProvided4 = view.findViewById(R.id.tv_location_not_provided4);
        tvLatitude4 = view.findViewById(R.id.tv_latitude4);
        tvLongitude4 = view.findViewById(R.id.tv_longitude4);
        mapLocation4 = view.findViewById(R.id.iv_map_location4);

        cvEntry5 = view.findViewById(R.id.cv_entry5);
        tvTime5 = view.findViewById(R.id.tv_time5);
        ivPhoto5 = view.findViewById(R.id.iv_photo5);
        llLocation5 = view.findViewById(R.id.ll_location5_label);
        tvLocationNotProvided5 = view.findViewById(R.id.tv_location_not_provided5);
        tvLatitude5 = view.findViewById(R.id.tv_latitude5);
        tvLongitude5 = view.findViewById(R.id.tv_longitude5);
        mapLocation5 = view.findViewById(R.id.iv_map_location5);


        // Without a tracking number no query is made, and the cards keep whatever the inflated
        // layout shows.
        if(getArguments() != null && getArguments().containsKey(ARG_TRACKING_NUMBER)){
            trackingNumber = getArguments().getString(ARG_TRACKING_NUMBER);
            mDb = AppDatabase.getInstance(mContext);
            // The query runs on the computation scheduler and its result is delivered on the main
            // thread, which the view setters in the consumer require. Each emitted shipment reruns
            // the whole fill below.
            disposable.add(mDb.ShipmentDao()
                    .loadShipmentByLabelId(trackingNumber).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Shipment>() {
                        @Override
                        public void accept(final Shipment currShipment) throws Exception {
                            // A null result leaves the views and the shipment field unchanged.
                            if(currShipment != null){
                                shipment = currShipment;
                                // The activity may be gone if the result arrives after detachment.
                                // Invalidating makes onCreateOptionsMenu run again, now with
                                // shipment set, so the menu can appear.
                                if (getActivity() != null) {
                                    getActivity().invalidateOptionsMenu();
                                }
                                // Integer.toString is needed because setText with a bare int would
                                // be read as a string resource id.
                                tvNumLogEvents.setText(Integer.toString(shipment.getNumShipmentLogEvents()));

                                // SHIPMENT LOG ENTRY 1

                                // Convert zulu date to local date and format
                                tvTime1.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipment.getLogEntryRequestTime1())));

                                // load photo
                                Picasso.with(mContext).load(GeneralUtilsConstants.getIpfsGatewayUrl() + shipment.getPhotoIpfsHash1())
                                        .fit()
                                        .placeholder(R.drawable.progress_circle)
                                        .error(R.drawable.image_unavailable)
                                        .into(ivPhoto1);

                                // A coordinate of exactly zero counts as missing, and both must be
                                // nonzero. For example, latitude 0.0 with longitude 12.5 takes the
                                // else branch and is shown as not provided.
                                if(shipment.getLatitude1() != 0d && shipment.getLongitude1() != 0d) {

                                    // The two trailing spaces separate the latitude text from the
                                    // longitude text shown beside it.
                                    tvLatitude1.setText(Double.toString(shipment.getLatitude1()) + "  ");
                                    tvLongitude1.setText(Double.toString(shipment.getLongitude1()));
                                    // Both branches set the location row, the not-provided label
                                    // and the map image, so a card ends up consistent whichever
                                    // branch an earlier fill took.
                                    llLocation1.setVisibility(View.VISIBLE);
                                    tvLocationNotProvided1.setVisibility(View.GONE);

                                    // The map image URL is built from the same two coordinates.
                                    // The placeholder shows while it loads and the error drawable
                                    // replaces it if the load fails.
                                    Picasso.with(mContext).load(GeneralUtilsConstants.getMapboxUrl(shipment.getLatitude1(), shipment.getLongitude1()))
                                            .fit()
                                            .placeholder(R.drawable.progress_circle)
                                            .error(R.drawable.image_unavailable)
                                            .into(mapLocation1);

                                    mapLocation1.setVisibility(View.VISIBLE);

                                }else{  // Location estimate not provided

                                    // This text is set even though its row is hidden just below;
                                    // the visible message comes from the separate not-provided
                                    // label.
                                    tvLatitude1.setText("Location not provided");
                                    llLocation1.setVisibility(View.GONE);
                                    tvLocationNotProvided1.setVisibility(View.VISIBLE);
                                    mapLocation1.setVisibility(View.GONE);

                                }


                                // SHIPMENT LOG ENTRY 2

                                if (shipment.getNumShipmentLogEvents() >= 2) {
                                    // Reached only when the count is at least 2. With a count of
                                    // 3, cards 2 and 3 are filled and the else branches for 4 and
                                    // 5 hide those cards.
                                    cvEntry2.setVisibility(View.VISIBLE);

                                    // Convert zulu date to local date and format
                                    tvTime2.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipment.getLogEntryRequestTime2())));

                                    // load photo
                                    Picasso.with(mContext).load(GeneralUtilsConstants.getIpfsGatewayUrl() + shipment.getPhotoIpfsHash2())
                                            .fit()
                                            .placeholder(R.drawable.progress_circle)
                                            .error(R.drawable.image_unavailable)
                                            .into(ivPhoto2);

                                    if(shipment.getLatitude2() != 0d && shipment.getLongitude2() != 0d) {

                                        tvLatitude2.setText(Double.toString(shipment.getLatitude2()) + "  ");
                                        tvLongitude2.setText(Double.toString(shipment.getLongitude2()));
                                        llLocation2.setVisibility(View.VISIBLE);
                                        tvLocationNotProvided2.setVisibility(View.GONE);

                                        Picasso.with(mContext).load(GeneralUtilsConstants.getMapboxUrl(shipment.getLatitude2(), shipment.getLongitude2()))
                                                .fit()
                                                .placeholder(R.drawable.progress_circle)
                                                .error(R.drawable.image_unavailable)
                                                .into(mapLocation2);

                                        mapLocation2.setVisibility(View.VISIBLE);

                                    }else{  // Location estimate not provided

                                        tvLatitude2.setText("Location not provided");
                                        llLocation2.setVisibility(View.GONE);
                                        tvLocationNotProvided2.setVisibility(View.VISIBLE);
                                        mapLocation2.setVisibility(View.GONE);

                                    }


                                } else {
                                    // Hiding the card, rather than leaving it, keeps it invisible
                                    // if a later emission reports fewer events than an earlier
                                    // one.
                                    cvEntry2.setVisibility(View.GONE);
                                }


                                // SHIPMENT LOG ENTRY 3

                                if (shipment.getNumShipmentLogEvents() >= 3) {
                                    // Entry 3 follows the same fill as entry 2, using the third
                                    // set of time, photo and coordinates.
                                    cvEntry3.setVisibility(View.VISIBLE);

                                    // Convert zulu date to local date and format
                                    tvTime3.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipment.getLogEntryRequestTime3())));

                                    // load photo
                                    Picasso.with(mContext).load(GeneralUtilsConstants.getIpfsGatewayUrl() + shipment.getPhotoIpfsHash3())
                                            .fit()
                                            .placeholder(R.drawable.progress_circle)
                                            .error(R.drawable.image_unavailable)
                                            .into(ivPhoto3);

                                    if(shipment.getLatitude3() != 0d && shipment.getLongitude3() != 0d) {

                                        tvLatitude3.setText(Double.toString(shipment.getLatitude3()) + "  ");
                                        tvLongitude3.setText(Double.toString(shipment.getLongitude3()));
                                        llLocation3.setVisibility(View.VISIBLE);
                                        tvLocationNotProvided3.setVisibility(View.GONE);

                                        Picasso.with(mContext).load(GeneralUtilsConstants.getMapboxUrl(shipment.getLatitude3(), shipment.getLongitude3()))
                                                .fit()
                                                .placeholder(R.drawable.progress_circle)
                                                .error(R.drawable.image_unavailable)
                                                .into(mapLocation3);

                                        mapLocation3.setVisibility(View.VISIBLE);

                                    }else{  // Location estimate not provided

                                        tvLatitude3.setText("Location not provided");
                                        llLocation3.setVisibility(View.GONE);
                                        tvLocationNotProvided3.setVisibility(View.VISIBLE);
                                        mapLocation3.setVisibility(View.GONE);

                                    }


                                } else {
                                    // Count below 3, so card 3 is hidden and its views are not
                                    // filled.
                                    cvEntry3.setVisibility(View.GONE);
                                }


                                // SHIPMENT LOG ENTRY 4

                                if (shipment.getNumShipmentLogEvents() >= 4) {
                                    // Entry 4 is filled only when at least four events exist.
                                    cvEntry4.setVisibility(View.VISIBLE);

                                    // Convert zulu date to local date and format
                                    tvTime4.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipment.getLogEntryRequestTime4())));

                                    // load photo
                                    Picasso.with(mContext).load(GeneralUtilsConstants.getIpfsGatewayUrl() + shipment.getPhotoIpfsHash4())
                                            .fit()
                                            .placeholder(R.drawable.progress_circle)
                                            .error(R.drawable.image_unavailable)
                                            .into(ivPhoto4);

                                    if(shipment.getLatitude4() != 0d && shipment.getLongitude4() != 0d) {

                                        tvLatitude4.setText(Double.toString(shipment.getLatitude4()) + "  ");
                                        tvLongitude4.setText(Double.toString(shipment.getLongitude4()));
                                        llLocation4.setVisibility(View.VISIBLE);
                                        tvLocationNotProvided4.setVisibility(View.GONE);

                                        Picasso.with(mContext).load(GeneralUtilsConstants.getMapboxUrl(shipment.getLatitude4(), shipment.getLongitude4()))
                                                .fit()
                                                .placeholder(R.drawable.progress_circle)
                                                .error(R.drawable.image_unavailable)
                                                .into(mapLocation4);

                                        mapLocation4.setVisibility(View.VISIBLE);

                                    }else{  // Location estimate not provided

                                        tvLatitude4.setText("Location not provided");
                                        llLocation4.setVisibility(View.GONE);
                                        tvLocationNotProvided4.setVisibility(View.VISIBLE);
                                        mapLocation4.setVisibility(View.GONE);

                                    }


                                } else {
                                    // Count below 4 hides card 4; cards 1 to 3 keep what the
                                    // branches above set.
                                    cvEntry4.setVisibility(View.GONE);
                                }


                                // SHIPMENT LOG ENTRY 5

                                if (shipment.getNumShipmentLogEvents() >= 5) {
                                    // Entry 5 is the last card; this code never displays events
                                    // beyond the fifth, even when the count is higher.
                                    cvEntry5.setVisibility(View.VISIBLE);

                                    // Convert zulu date to local date and format
                                    tvTime5.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(shipment.getLogEntryRequestTime5())));

                                    // load photo
                                    Picasso.with(mContext).load(GeneralUtilsConstants.getIpfsGatewayUrl() + shipment.getPhotoIpfsHash5())
                                            .fit()
                                            .placeholder(R.drawable.progress_circle)
                                            .error(R.drawable.image_unavailable)
                                            .into(ivPhoto5);

                                    if(shipment.getLatitude5() != 0d && shipment.getLongitude5() != 0d) {

                                        tvLatitude5.setText(Double.toString(shipment.getLatitude5()) + "  ");
                                        tvLongitude5.setText(Double.toString(shipment.getLongitude5()));
                                        llLocation5.setVisibility(View.VISIBLE);
                                        tvLocationNotProvided5.setVisibility(View.GONE);

                                        Picasso.with(mContext).load(GeneralUtilsConstants.getMapboxUrl(shipment.getLatitude5(), shipment.getLongitude5()))
                                                .fit()
                                                .placeholder(R.drawable.progress_circle)
                                                .error(R.drawable.image_unavailable)
                                                .into(mapLocation5);

                                        mapLocation5.setVisibility(View.VISIBLE);

                                    }else{  // Location estimate not provided

                                        tvLatitude5.setText("Location not provided");
                                        llLocation5.setVisibility(View.GONE);
                                        tvLocationNotProvided5.setVisibility(View.VISIBLE);
                                        mapLocation5.setVisibility(View.GONE);

                                    }


                                } else {
                                    // Count below 5 hides the last card.
                                    cvEntry5.setVisibility(View.GONE);
                                }

                            }

                        }

                    }, new Consumer<Throwable>() {
                        // Query errors end here without any action, so the cards stay unfilled,
                        // shipment stays null and no menu is inflated.
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }

                    }));

        }


        // The view returns at once; the cards fill later, when the asynchronous query emits.
        return view;

    }

    /**
     * Throws unless the host activity implements OnFragmentInteractionListener, so only such
     * activities can host this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Adds the items only for a loaded shipment whose status is 1. Before the query returns, or
     * for any other status, the fragment contributes no menu items.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (shipment != null && shipment.getShipmentStatus() == 1) {
            inflater.inflate(R.menu.menu_fragment_shipment_history, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * The archive action is delegated to the host through the listener. The consumer action opens
     * the lookup screen with the tracking number under a literal extra key, which differs from
     * ARG_TRACKING_NUMBER.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_archive_shipment:
                // mListener is null after onDetach, and then the tap is consumed without effect.
                if (mListener != null) {
                    mListener.archiveShipmentLog();
                }
                return true;
            case R.id.action_goto_consumer:
                // The consumer item exists only after shipment is set, but a null shipment still
                // just consumes the tap.
                if(shipment != null) {
                    Intent intent = new Intent(mContext, Activity_ShipmentConsumerLookup.class);
                    intent.putExtra("TRACKING_NUMBER_BUNDLE_KEY", trackingNumber);
                    startActivity(intent);
                }
                return true;
            default:
                // Unhandled items go to the default fragment handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener drops the fragment's reference to the departing activity.
        super.onDetach();
        mListener = null;
    }


    /**
     * Hosts must implement this; archiveShipmentLog is called when the user picks the archive menu
     * item.
     */
    public interface OnFragmentInteractionListener {
        void archiveShipmentLog();
    }
}
