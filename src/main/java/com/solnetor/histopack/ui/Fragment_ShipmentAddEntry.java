/*
 * Shows a screen for adding one log entry to an existing shipment. It loads the shipment by
 * tracking number from the app database and gathers a camera photo and, optionally, a live
 * location. When the photo and any location are recent enough, it starts CreateShipmentService
 * with an update action, a temporary identifier and the chosen coordinates. A local broadcast
 * receiver matches that identifier to show progress and to take back the updated shipment. The
 * submit button is enabled or disabled by a wallet-address and ether-balance check on each resume.
 * Entry controls are hidden once the shipment has five log events.
 */
package com.solnetor.histopack.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solnetor.histopack.R;
import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.AppExecutors;
import com.solnetor.histopack.utils.CreateShipmentService;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws. The instance
 * is retained across configuration changes, so fields such as shipment, photoFile, mLastLocation
 * and tempUniqueIdentifier outlive a rebuilt view.
 */
public class Fragment_ShipmentAddEntry extends Fragment {
    public static final String SHIPMENT_BUNDLE_KEY = "SHIPMENT_BUNDLE_KEY";
    /**
     * Written by newInstance and read in both onCreate and onCreateView.
     */
    private static final String ARG_TRACKING_NUMBER = "TRACKING_NUMBER";
    /**
     * Keys for the two values saved in onSaveInstanceState and restored near the end of
     * onCreateView.
     */
    private static final String PRESERVE_TEMP_UNIQUE_IDENTIFIER = "PRESERVE_TEMP_UNIQUE_IDENTIFIER";
    private static final String PRESERVE_ADD_LOCATION_AT_ADD_ENTRY = "PRESERVE_ADD_LOCATION_AT_ADD_ENTRY";
    /**
     * The 1000, 1010 and 1020 codes are routed by the switch in onRequestPermissionsResult, and
     * 2000 marks the camera result in onActivityResult, so these values must stay distinct.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1000;
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1010;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1020;
    public static final int ALL_PERMISSION_REQUEST_CODE = 1030;
    public static final int PHOTO_INTENT_REQUEST_CODE = 2000;

    /**
     * Requested interval in milliseconds; the fastest interval is derived as 75% of it, so 1000
     * gives 750 ms.
     */
    private static final int LOCATION_CAPTURE_FREQUENCY = 1000;
    /**
     * 15000 ms, so the displayed time refreshes every 15 seconds.
     */
    private static final int TIME_DISPLAY_UPDATE_FREQUENCY = 15000;

    /**
     * Null until the database load emits, and replaced by the copy a successful service broadcast
     * carries; setUi does nothing while it is null.
     */
    Shipment shipment;
    private final String TAG = getClass().getSimpleName();
    private CompositeDisposable disposable = new CompositeDisposable();
    private OnFragmentInteractionListener mListener;

    private FirebaseAnalytics firebaseAnalytics;

    private AppDatabase mDb;
    private String mParam1;
    private String trackingNumber;
    private Context mContext;
    private TextView tvTimeAtAddEntry;
    private ImageView ivPhotoAtAddEntry;
    private ImageView btnTakePhotoAtAddEntry;
    private Bitmap bitmapPhotoAtAddEntry;
    private File photoFile;

    private LinearLayout llLocationAtAddEntry;
    private ImageView btnAddLocation;
    private ImageView btnRemoveLocation;
    /**
     * Wall-clock time of the last successful camera result. It is 0 until then and is compared
     * with now minus THRESHOLD_IN_MILLIS when submitting.
     */
    private long bitmapPhotoAtAddEntryTimeInMillis;
    private LinearLayout llAddEntry;
    /**
     * Drives setLocationUi, the location part of the recency check, the coordinates sent to the
     * service, and the saved state.
     */
    private boolean addLocationAtAddEntry;
    private TextView tvLatitudeAtAddEntry;
    private TextView tvLongitudeAtAddEntry;
    /**
     * Latest fix from the location callback; its getTime is what the recency check compares.
     */
    private Location mLastLocation;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private Handler handler;
    private Button btnSubmitAddEntry;
    /**
     * Empty until the first submit, then set once and never cleared here, so later submits reuse
     * it. It is saved across recreation so broadcasts for an earlier submit still match.
     */
    private String tempUniqueIdentifier = "";

    private TextView tvUserStatusMessage;
    private ProgressBar progressBar;
    private String currentPhotoPath;
    private TextView tvLogEntryLimit;
    /**
     * Set on each submit: the fix's coordinates when location is on, otherwise "0.0".
     */
    private String latitudeString;
    private String longitudeString;

    public Fragment_ShipmentAddEntry() {
    }

    /**
     * Builds the fragment with the tracking number as its only argument; onCreateView needs it to
     * load the shipment.
     */
    public static Fragment_ShipmentAddEntry newInstance(String trackingNumber) {
        Fragment_ShipmentAddEntry fragment = new Fragment_ShipmentAddEntry();
        Bundle args = new Bundle();
        args.putString(ARG_TRACKING_NUMBER, trackingNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_TRACKING_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must define every id looked up below; a missing one yields null and a crash
        // at the first call on it.
        View view = inflater.inflate(R.layout.fragment_shipment_add_entry, container, false);

        // Lets onCreateOptionsMenu add the archive action.
        setHasOptionsMenu(true);

        // mContext was set in onAttach, which runs before onCreateView.
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        ivPhotoAtAddEntry = view.findViewById(R.id.iv_photo_add_entry);

        btnTakePhotoAtAddEntry = view.findViewById(R.id.btn_take_photo_add_entry);
        // Stays disabled until camera access is confirmed, by isCameraPermissionGranted or a grant
        // at the prompt.
        btnTakePhotoAtAddEntry.setEnabled(false);

        btnTakePhotoAtAddEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                takePhotoAtAddEntry();
            }
        });

        // Reset on every view creation, so after rotation the earlier photo no longer counts and a
        // new one has to be taken.
        bitmapPhotoAtAddEntryTimeInMillis = 0;

        // Starts off each time the view is built; a saved true value is applied further down.
        addLocationAtAddEntry = false;
        btnAddLocation = view.findViewById(R.id.btn_add_location_add_entry);
        btnAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass before the flag, panel and updates change. A missing
                // permission makes isLocationPermissionGranted request it as a side effect and
                // return false, so this tap changes nothing.
                if(isLocationPermissionGranted() && isLocationEnabled(mContext)){
                    addLocationAtAddEntry = true;
                    setLocationUi();
                    initializeLocationServices();

                }

            }
        });

        btnAddLocation.setVisibility(View.VISIBLE);

        btnRemoveLocation = view.findViewById(R.id.btn_remove_location_add_entry);
        btnRemoveLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Hides the panel and removes location updates; mLastLocation keeps its value
                    // but is ignored while the flag is false.
                    addLocationAtAddEntry = false;
                    setLocationUi();
                    stopLocationServices();

            }
        });
        btnRemoveLocation.setVisibility(View.GONE);

        llLocationAtAddEntry = view.findViewById(R.id.ll_location_add_entry);
        llLocationAtAddEntry.setVisibility(View.GONE);

        tvLatitudeAtAddEntry = view.findViewById(R.id.tv_latitude_at_shipment_complete);
        tvLongitudeAtAddEntry = view.findViewById(R.id.tv_longitude_at_shipment_complete);

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so timer ticks can touch views.
        handler = new Handler();
        tvTimeAtAddEntry = view.findViewById(R.id.tv_time_at_add_entry);

        btnSubmitAddEntry = view.findViewById(R.id.btn_submit_close_shipment);
        btnSubmitAddEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged on every press, before validation and the network
                // check.
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 5);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "pressBtnSubmitAddEntry");
                firebaseAnalytics.logEvent("pressBtnSubmitAddEntry", bundle);
                // Validation shows its own toast on failure. Only after it passes is connectivity
                // checked, and only then is the service started.
                if(allShipmentFieldsEnteredAndRecent()){
                    if(GeneralUtilsConstants.isConnectedToNetwork(mContext)){
                        submitPhotoToIpfsAndSubmitShipmentService();

                    }else{
                        Toast.makeText(mContext, "Please check your network connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        tvUserStatusMessage = view.findViewById(R.id.tv_complete_shipment_user_submission_status);
        progressBar = view.findViewById(R.id.progressbar_complete_shipment);
        tvLogEntryLimit = view.findViewById(R.id.tv_log_entry_limit_reached_notice);
        llAddEntry = view.findViewById(R.id.ll_add_entry);

        if (getArguments() != null && getArguments().containsKey(ARG_TRACKING_NUMBER)) {
            // Each emitted shipment is observed on the main thread and replaces the field, then
            // setUi applies the log-entry limit. A null emission leaves the current value in
            // place.
            trackingNumber = getArguments().getString(ARG_TRACKING_NUMBER);
            mDb = AppDatabase.getInstance(mContext);
            disposable.add(mDb.ShipmentDao().loadShipmentByLabelId(trackingNumber)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Shipment>() {
                        @Override
                        public void accept(Shipment currShipment) throws Exception {
                            if (currShipment != null) {
                                shipment = currShipment;
                                setUi();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    } ));
        }

        // Both may show permission prompts at creation. The camera check also sets the photo
        // button's enabled state from the current grant.
        isCameraPermissionGranted();
        isStoragePermissionGranted();
        // On first creation shipment is still null, so this changes nothing. After rotation the
        // retained shipment reapplies the limit straight away.
        setUi();

        // Only broadcasts with exactly this action string reach updateShipmentLogReceiver.
        IntentFilter updateShipmentLogFilter = new IntentFilter(
                "BROADCAST_SHIPMENT_CREATE_OR_UPDATE_LOG_STATUS");

        // Registered here and unregistered in onDestroy. It listens only for this app's local
        // broadcasts about creating or updating shipment logs. The kept instance rebuilds its view
        // after rotation, so the earlier registration is removed first.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateShipmentLogReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                updateShipmentLogReceiver, updateShipmentLogFilter);

        // Restores the submit identifier after the process or activity is recreated, so status
        // broadcasts for a submit already under way are still accepted.
        if(savedInstanceState != null && savedInstanceState.containsKey(PRESERVE_TEMP_UNIQUE_IDENTIFIER)){
            tempUniqueIdentifier = savedInstanceState.getString(PRESERVE_TEMP_UNIQUE_IDENTIFIER);
        }

        // A saved true value re-runs the same checks as the add-location button before turning
        // location back on.
        if(savedInstanceState != null && savedInstanceState.containsKey(PRESERVE_ADD_LOCATION_AT_ADD_ENTRY)) {
            if(savedInstanceState.getBoolean(PRESERVE_ADD_LOCATION_AT_ADD_ENTRY)){
                if(isLocationPermissionGranted() && isLocationEnabled(mContext)){
                    addLocationAtAddEntry = true;
                    setLocationUi();
                    initializeLocationServices();

                }
            }
        }

        // Keeps this instance across configuration changes. onDestroy then runs only when the
        // fragment is really finished.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on every resume, since the wallet address or balance may have changed while
        // the screen was away.
        checkForMinimumEther();
        // The first tick runs at once and then reschedules itself. onPause removes it, so only one
        // chain runs at a time.
        handler.post(timeDisplayUpdateTimer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_add_entry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The archive action goes to the host activity; mListener is null after onDetach, hence
        // the guard.
        switch (item.getItemId()) {
            case R.id.action_archive_shipment:
                if (mListener != null) {
                    mListener.archiveShipmentLog();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(PRESERVE_TEMP_UNIQUE_IDENTIFIER, tempUniqueIdentifier);
        outState.putBoolean(PRESERVE_ADD_LOCATION_AT_ADD_ENTRY, addLocationAtAddEntry);
    }

    public interface OnFragmentInteractionListener {

        public void archiveShipmentLog();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request asks for one permission, so only the first grant result is examined. An
        // empty array, as after a cancelled prompt, counts as denied.
        switch (requestCode) {

            case STORAGE_PERMISSION_REQUEST_CODE: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(mContext, "Please grant storage permission", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case LOCATION_PERMISSION_REQUEST_CODE: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(mContext, "Please grant location permission", Toast.LENGTH_LONG).show();
                }else{
                    // A grant starts updates if location is switched on, but leaves
                    // addLocationAtAddEntry and the location panel as they were.
                    if(isLocationEnabled(mContext)){
                        initializeLocationServices();
                    }
                }
                break;
            }
            case CAMERA_PERMISSION_REQUEST_CODE: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(mContext, "Please grant camera permission", Toast.LENGTH_LONG).show();
                }else{
                    // Undoes the disabling done in onCreateView once the user grants camera access
                    // at the prompt.
                    btnTakePhotoAtAddEntry.setEnabled(true);
                }
                break;
            }
        }
    }

    /**
     * Returns true at once when granted. Otherwise it requests the permission and returns false,
     * so any caller can trigger a prompt. Below API 23 permissions are granted at install time.
     */
    public boolean isLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},LOCATION_PERMISSION_REQUEST_CODE);
                return false;
            }
            else{
                return true;
            }
        }
        else{
            return true;
        }
    }

    /**
     * Reads the system location-mode setting. If the setting is missing, locationMode stays 0,
     * which equals LOCATION_MODE_OFF, so location is then reported as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Only delegates; startLocationServices repeats the permission and location-mode checks
     * itself.
     */
    public void initializeLocationServices() {
        startLocationServices();
    }

    /**
     * The lint warning is suppressed because the permission is checked at run time on the next
     * line.
     */
    @SuppressWarnings("MissingPermission")
    public void startLocationServices() {
        if(isLocationPermissionGranted() && isLocationEnabled(mContext)){

            try{

                // Updates from an earlier start are removed first, so only one callback is live.
                stopLocationServices();
                // A new high-accuracy request asking for a fix every 1000 ms, and accepting one as
                // often as every 750 ms.
                locationRequest = new LocationRequest();
                locationRequest.setInterval(LOCATION_CAPTURE_FREQUENCY);
                locationRequest.setFastestInterval((long) (LOCATION_CAPTURE_FREQUENCY * .75));
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
                // The callback runs on Looper.myLooper(), the caller's looper. Every caller here
                // is on the main thread, so the TextViews can be set directly.
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // getLastLocation can be null, and then the previous fix and displayed
                        // values are kept.
                        mLastLocation = locationResult.getLastLocation();
                        if(mLastLocation != null){
                            tvLatitudeAtAddEntry.setText(Double.toString(mLastLocation.getLatitude()) + "  ");
                            tvLongitudeAtAddEntry.setText(Double.toString(mLastLocation.getLongitude()) + "  ");

                        }

                    }
                };

                mFusedLocationClient.requestLocationUpdates(locationRequest,
                        locationCallback,
                        Looper.myLooper());
            }catch(SecurityException e){

            }
        }else{
            // Shown when permission is missing or location is off; a missing permission also
            // triggers a prompt.
            Toast.makeText(mContext, mContext.getString(R.string.please_enable_location), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Nothing is removed until a request has been built, so the call at the start of
     * startLocationServices does nothing the first time. It also goes through the permission
     * check, which can prompt.
     */
    public void stopLocationServices() {
        if (isLocationPermissionGranted()) {
            if(locationRequest != null){
                if(mFusedLocationClient != null){
                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                }
            }
        }
    }

    /**
     * A denial at the prompt only produces a toast. Nothing in this class waits on this result.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION_REQUEST_CODE);
                return false;
            } else {
                return true;
            }
        }else {
            return true;
        }
    }

    /**
     * The button's enabled state is always set to the result, so a missing permission disables it
     * while the request is shown.
     */
    public boolean isCameraPermissionGranted() {
        boolean cameraPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_REQUEST_CODE);
            }else{
                cameraPermission = true;
            }
        }else {
            cameraPermission = true;
        }

        btnTakePhotoAtAddEntry.setEnabled(cameraPermission);

        return cameraPermission;
    }

    /**
     * Enforces the five-entry limit. With four log events the entry form and submit button are
     * shown; with five or more both are hidden and the limit notice appears.
     */
    private void setUi() {
        if(shipment != null){
            if(shipment.getNumShipmentLogEvents() >= 5){
                btnSubmitAddEntry.setVisibility(View.GONE);
                llAddEntry.setVisibility(View.GONE);
                tvLogEntryLimit.setVisibility(View.VISIBLE);
            }else{
                btnSubmitAddEntry.setVisibility(View.VISIBLE);
                llAddEntry.setVisibility(View.VISIBLE);
                tvLogEntryLimit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty wallet address disables submit at once on the main thread. Otherwise a
     * network-thread balance check enables or disables the button, and until it returns the button
     * keeps its previous state.
     */
    private void checkForMinimumEther() {
        String userEthereumAddress = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");

        if (!userEthereumAddress.equals("")) {

            // Taken here, as getActivity() is null on the worker once the screen has been left.
            final Activity activity = getActivity();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // The balance is checked for the address retrieveUserEthereumAddress returns.
                    // The preference value read above only decides whether a check is made at all.
                    if (GeneralUtilsConstants.hasMinimumEtherBalance(GeneralUtilsConstants.retrieveUserEthereumAddress(mContext))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnSubmitAddEntry.setEnabled(true);
                            }

                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnSubmitAddEntry.setEnabled(false);
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.insufficient_ether_logging_disabled_add_ether),
                                        Toast.LENGTH_LONG).show();

                            }
                        });
                    }
                }
            });

        } else {
            //set logging to off until the user has at least filled in their ethereum wallet address
            btnSubmitAddEntry.setEnabled(false);
            Toast.makeText(mContext,
                    mContext.getString(R.string.wallet_address_logging_disable_add_ether),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The add and remove buttons are always shown one at a time, and the coordinates panel appears
     * only with the remove button.
     */
    private void setLocationUi(){
        if(addLocationAtAddEntry){
            btnAddLocation.setVisibility(View.GONE);
            btnRemoveLocation.setVisibility(View.VISIBLE);
            llLocationAtAddEntry.setVisibility(View.VISIBLE);
        }else{
            btnAddLocation.setVisibility(View.VISIBLE);
            btnRemoveLocation.setVisibility(View.GONE);
            llLocationAtAddEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Needs camera permission, a camera feature and an app that handles the capture intent. If
     * none handles it, or the file can't be created, nothing is launched and no message is shown.
     */
    private void takePhotoAtAddEntry() {
        final PackageManager packageManager = mContext.getPackageManager();
        if ((isCameraPermissionGranted()) && (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                // Cleared first, so a failed creation leaves it null and the guard below skips
                // launching the camera.
                photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    Log.d(TAG, "takePhotoAtAddEntry ioexception: " + e.getMessage());
                } catch (Exception e) {
                    Log.d(TAG, "takePhotoAtAddEntry exception: " + e.getMessage());
                }

                if (photoFile != null) {
                    // The camera app writes the full-size image into this content URI. The
                    // authority string must match the FileProvider declared in the app manifest,
                    // or getUriForFile throws.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext,
                            "com.solnetor.histopack",
                            photoFile));
                    startActivityForResult(takePictureIntent, PHOTO_INTENT_REQUEST_CODE);
                }
            }
        }else{
            Toast.makeText(mContext,
                    mContext.getString(R.string.camera_permission_not_granted_or_no_camera),
                    Toast.LENGTH_LONG).show();
        }
    }

    private File createImageFile() throws IOException {

        // App-private internal storage. The FileProvider path configuration must include this
        // directory for getUriForFile to accept the file.
        File storageDir = new File(mContext.getFilesDir() + "/images");
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        // Names have one-second resolution in the default locale, so two photos taken in the same
        // second share a name and the later one overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "histopack_" + timeStamp + ".jpg";
        File image = new File(storageDir, imageFileName);

        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo is shown and stamped on a successful result. The camera app writes it to
        // photoFile and usually returns no intent. The stamp is taken when the result arrives,
        // and that time is what the recency check uses.
        if (requestCode == PHOTO_INTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (photoFile != null) {
                ivPhotoAtAddEntry.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                bitmapPhotoAtAddEntryTimeInMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Both checks run so all problems are reported together in one toast and each failing view
     * gets a red outline; background 0 clears an earlier outline. With a threshold of 300000 ms, a
     * photo stamped 400000 ms before the press fails and one stamped 200000 ms before passes.
     */
    private boolean allShipmentFieldsEnteredAndRecent() {
        boolean allShipmentFieldsEntered = true;
        long thresholdTimeInMillis = System.currentTimeMillis() - GeneralUtilsConstants.THRESHOLD_IN_MILLIS;

        String missingFieldErrorAlertString = "";

        if (bitmapPhotoAtAddEntryTimeInMillis < thresholdTimeInMillis) {
            missingFieldErrorAlertString += mContext.getString(R.string.take_recent_photo) + "\n";
            allShipmentFieldsEntered = false;
            ivPhotoAtAddEntry.setBackgroundResource(R.drawable.red_error_rectangle);
        } else {
            ivPhotoAtAddEntry.setBackgroundResource(0);
        }

        if(addLocationAtAddEntry){
            // Location.getTime is the fix's wall-clock time, so it is compared on the same scale
            // as the threshold.
            if((mLastLocation == null) || (mLastLocation.getTime() < thresholdTimeInMillis)){
                allShipmentFieldsEntered = false;
                missingFieldErrorAlertString += mContext.getString(R.string.allow_recent_location) + "\n";
                llLocationAtAddEntry.setBackgroundResource(R.drawable.red_error_rectangle);
            } else {
                llLocationAtAddEntry.setBackgroundResource(0);
            }
        } else {
            // With location not requested, any outline from an earlier failed check is removed.
            llLocationAtAddEntry.setBackgroundResource(0);
        }

        if (!allShipmentFieldsEntered) {
            Toast.makeText(mContext, missingFieldErrorAlertString, Toast.LENGTH_LONG).show();
        }

        return allShipmentFieldsEntered;
    }

    private void submitPhotoToIpfsAndSubmitShipmentService() {
        // Only reached after allShipmentFieldsEnteredAndRecent passed, which with location on
        // guarantees mLastLocation is non-null.
        if(addLocationAtAddEntry){
            latitudeString = Double.toString(mLastLocation.getLatitude());
            longitudeString = Double.toString(mLastLocation.getLongitude());
        }else{
            latitudeString = "0.0";
            longitudeString = "0.0";
        }

        // Created once from the current time in milliseconds; the receiver uses it to pick out
        // broadcasts for this screen's submissions.
        if (tempUniqueIdentifier.equals("")) {
            tempUniqueIdentifier = Long.toString(System.currentTimeMillis());
        }

        Intent createShipmentServiceIntent = new Intent(mContext, CreateShipmentService.class);
        createShipmentServiceIntent.setAction("ACTION_UPDATE_SHIPMENT");
        createShipmentServiceIntent.putExtra("SHIPMENT_IDENTIFIER_KEY", tempUniqueIdentifier);
        createShipmentServiceIntent.putExtra("SHIPMENT_IMAGE_FILENAME_KEY", photoFile != null ? photoFile.getAbsolutePath() : null);
        createShipmentServiceIntent.putExtra("SHIPMENT_LATITUDE_KEY", latitudeString);
        createShipmentServiceIntent.putExtra("SHIPMENT_LONGITUDE_KEY", longitudeString);
        // Shipment goes in as an extra, and the receiver reads the updated one back with
        // getParcelableExtra.
        createShipmentServiceIntent.putExtra("SHIPMENT_OBJECT_KEY", shipment);

        if (photoFile != null) {
            mContext.startService(createShipmentServiceIntent);
        }

        // Clears the last status and shows the spinner; updateShipmentLogReceiver hides it when a
        // matching broadcast reports completion.
        tvUserStatusMessage.setText("");
        progressBar.setVisibility(View.VISIBLE);

    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////Broadcast receivers and updates////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////

    private BroadcastReceiver updateShipmentLogReceiver = new BroadcastReceiver() {
        // Broadcasts carrying another identifier are ignored. A matching one always updates the
        // status text, hides the spinner only when complete, and on success replaces shipment so
        // setUi re-applies the five-entry limit.
        @Override
        public void onReceive(Context context, Intent intent) {
            String identifier = intent.getStringExtra("SHIPMENT_IDENTIFIER_KEY");
            if(identifier.equals(tempUniqueIdentifier)){
                tvUserStatusMessage.setText(intent.getStringExtra("BROADCAST_USER_MESSAGE_KEY"));
                boolean isComplete = intent.getBooleanExtra("BROADCAST_IS_COMPLETE_KEY", false);

                if(isComplete){
                    progressBar.setVisibility(View.GONE);
                    boolean successfullyComplete = intent.getBooleanExtra("BROADCAST_SUCCESSFULLY_COMPLETE_KEY", false);
                    if(successfullyComplete){
                        shipment = intent.getParcelableExtra("BROADCAST_SHIPMENT_OBJECT");
                        setUi();
                    }
                }
            }
        }
    };

    /**
     * Shows the current formatted time, then posts itself again after
     * TIME_DISPLAY_UPDATE_FREQUENCY.
     */
    private final Runnable timeDisplayUpdateTimer = new Runnable() {
        public void run() {
            tvTimeAtAddEntry.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(System.currentTimeMillis()));
            handler.postDelayed(this, TIME_DISPLAY_UPDATE_FREQUENCY);
        }

    };


    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-posting chain so it does not run while the screen is in the background;
        // onResume starts it again.
        handler.removeCallbacks(timeDisplayUpdateTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Because the instance is retained, this runs only when the fragment is finished for good.
        // That ends location updates and removes the receiver registered in onCreateView.
        stopLocationServices();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateShipmentLogReceiver);
    }


}
