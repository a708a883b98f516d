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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.location.LocationAvailability;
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

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.web3j.crypto.Credentials;

public class Fragment_ShipmentCreate extends Fragment {

    private final String TAG = getClass().getSimpleName();
    // keys for the fragment arguments
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // PERMISSION request codes
    private static final int ALL_PERMISSION_REQUEST_CODE = 1030;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1000;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1010;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1020;
    // Activity result codes
    private static final int PHOTO_INTENT_REQUEST_CODE = 2000;
    // preserve instance states
    private static final String PRESERVE_TEMP_UNIQUE_IDENTIFIER = "PRESERVE_TEMP_UNIQUE_IDENTIFIER";
    private static final String PRESERVE_ADD_LOCATION_AT_TRACKING_NUMBER_REQUEST = "PRESERVE_ADD_LOCATION_AT_TRACKING_NUMBER_REQUEST";
    // the database
    private AppDatabase mDb;

    // User's Provider Information
    private String ethereumPrivateKey;
    private String shipmentContractAddress;
    private String photoAtTrackingNumberRequestIpfsHash;
    private String latitudeStringAtTrackingNumberRequest;
    private String longitudeStringAtTrackingNumberRequest;

    // map tools
    private static final int TIME_DISPLAY_UPDATE_FREQUENCY = 15000;  // Milliseconds in 15 seconds
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private Location mLastLocation;
    private LocationRequest locationRequest;

    // param1 and param2 are for the fragment initial bundle
    private String mParam1;
    private String mParam2;

    // listener and context for the implementing activity
    private Context mContext;
    private OnFragmentInteractionListener mListener;

    private FirebaseAnalytics firebaseAnalytics;

    // Layout displays
    // progress bar shown when a new shipment is being uploaded
    private ProgressBar progressBar;
    private TextView tvShipmentStatus;
    private TextView tvShipperEthereumAddress;
    private TextView tvUserStatusMessage;
    private EditText etShipmentTitle;
    private EditText etShipmentNotes;

    private Button btnSubmitNewShipment;
    boolean successfullyPosted;

    private ImageView ivQrCode;
    private ImageView ivPhotoAtLabelRequest;
    private String shipmentTitle;
    private String shipmentNotes;

    private ImageView btnTakePhotoAtLabelRequest;
    private Bitmap bitmapPhotoAtLabelRequest;
    private long bitmapPhotoAtLabelRequestTimeInMillis;

    private boolean addLocationAtTrackingNumberRequest;
    private ImageView btnAddLocationAtTrackingNumberRequest;
    private ImageView btnRemoveLocationAtTrackingNumberRequest;

    private LinearLayout llLocationAtTrackingNumberRequest;
    private TextView tvLatitudeAtLabelRequest;
    private TextView tvLongitudeAtLabelRequest;

    private Handler handler;
    // check if user has permissions granted
    private boolean allPermissionsGranted;
    // check if the user has enough ether for a MINIMUM number of transactions
    private boolean hasMinimumEther;
    // current time display
    private TextView tvTimeAtLabelRequest;

    /**
     * An empty string means no submission has been made yet.
     */
    private String tempUniqueIdentifier = "";
    private String currentPhotoPath;

    private Credentials credentials;
    private BigInteger gasPrice;
    private BigInteger gasLimit;
    private BigInteger trackingNumberRequestTime;
    private File photoFile;

    public Fragment_ShipmentCreate() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Fragment_ShipmentCreate.
     */
    public static Fragment_ShipmentCreate newInstance(String param1, String param2) {
        Fragment_ShipmentCreate fragment = new Fragment_ShipmentCreate();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and the params stay null without them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shipment_create, container, false);

        // Obtain the Firebase Analytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        tvShipmentStatus = rootView.findViewById(R.id.tv_shipment_status);
        etShipmentTitle = rootView.findViewById(R.id.et_shipment_title);
        etShipmentNotes = rootView.findViewById(R.id.et_shipment_notes);

        // set tracking number request notes and take photo at tracking number request
        ivPhotoAtLabelRequest = rootView.findViewById(R.id.iv_photo_at_label_request);
        btnTakePhotoAtLabelRequest = rootView.findViewById(R.id.btn_take_photo_at_label_request);
        btnTakePhotoAtLabelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoAtLabelRequest();
            }
        });
        // 0 marks "no photo yet".
        bitmapPhotoAtLabelRequestTimeInMillis = 0;

        // set add location at tracking number request
        addLocationAtTrackingNumberRequest = false;

        btnAddLocationAtTrackingNumberRequest = rootView.findViewById(R.id.btn_add_location_at_label_request);
        btnAddLocationAtTrackingNumberRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add location at parcel submission if permission granted and GPS is enabled
                if (isLocationPermissionGranted()){
                    // Both runtime permission and the device location setting are needed. Failing
                    // either leaves location off and shows a toast.
                    if (isLocationEnabled(mContext)){
                        // The flag must be set before setLocationUi, which chooses the visible
                        // views from it.
                        addLocationAtTrackingNumberRequest = true;
                        setLocationUi();
                        initializeLocationServices();
                    } else {
                        Toast.makeText(mContext,"Location not enabled",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext,"Location permission not granted",Toast.LENGTH_LONG).show();
                }

            }
        });
        btnAddLocationAtTrackingNumberRequest.setVisibility(View.VISIBLE);

        btnRemoveLocationAtTrackingNumberRequest = rootView.findViewById(R.id.btn_remove_location_at_label_request);
        btnRemoveLocationAtTrackingNumberRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove location at parcel submission and stop the location updates
                addLocationAtTrackingNumberRequest = false;
                setLocationUi();
                stopLocationServices();
            }
        });
        btnRemoveLocationAtTrackingNumberRequest.setVisibility(View.GONE);

        llLocationAtTrackingNumberRequest = rootView.findViewById(R.id.ll_location_at_label_request_label);
        llLocationAtTrackingNumberRequest.setVisibility(View.GONE);

        tvLatitudeAtLabelRequest = rootView.findViewById(R.id.tv_latitude_at_label_request);
        tvLongitudeAtLabelRequest = rootView.findViewById(R.id.tv_longitude_at_label_request);

        // tracking number request and lat lng request updates
        handler = new Handler();
        tvTimeAtLabelRequest = rootView.findViewById(R.id.tv_time_at_label_request);

        btnSubmitNewShipment = rootView.findViewById(R.id.btn_submit_new_shipment);
        btnSubmitNewShipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log analytics
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 4);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "pressBtnSubmitNewShipment");
                firebaseAnalytics.logEvent("pressBtnSubmitNewShipment", bundle);

                // verify all shipment details have been entered and are recent
                if (allShipmentFieldsEnteredAndRecent()) {
                    // check the network is connected to upload data
                    if (GeneralUtilsConstants.isConnectedToNetwork(mContext)) {

                        submitPhotoToIpfsAndSubmitShipmentService();

                    } else {
                        // alert user needs internet connection for validation
                        Toast.makeText(mContext,mContext.getString(R.string.please_check_your_network_connection),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        successfullyPosted = false;

        tvShipperEthereumAddress = rootView.findViewById(R.id.tv_shipment_shipper_ethereum_address);
        tvUserStatusMessage= rootView.findViewById(R.id.tv_shipment_user_submission_status);
        progressBar = rootView.findViewById(R.id.progressbar_submit_new_shipment);
        ivQrCode = rootView.findViewById(R.id.iv_qr_code);

        // register to receive status messages from the shipment service
        IntentFilter mShipmentCreateFilter = new IntentFilter("BROADCAST_SHIPMENT_CREATE_OR_UPDATE_LOG_STATUS");
        // Registered here and unregistered in onDestroy. The receiver must outlive view changes to
        // hear from the running service. The kept instance rebuilds its view after rotation, so
        // the earlier registration is removed first.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(createShipmentLogReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(createShipmentLogReceiver, mShipmentCreateFilter);

        // restore instance state
        if (savedInstanceState != null && savedInstanceState.containsKey(PRESERVE_TEMP_UNIQUE_IDENTIFIER)) {
            tempUniqueIdentifier = savedInstanceState.getString(PRESERVE_TEMP_UNIQUE_IDENTIFIER);
        }

        // restore state from screen rotation
        if (savedInstanceState != null && savedInstanceState.containsKey(PRESERVE_ADD_LOCATION_AT_TRACKING_NUMBER_REQUEST)){
            if(savedInstanceState.getBoolean(PRESERVE_ADD_LOCATION_AT_TRACKING_NUMBER_REQUEST)){
                // set UI
                if (isLocationPermissionGranted()){
                    if (isLocationEnabled(mContext)){
                        addLocationAtTrackingNumberRequest = true;
                        setLocationUi();
                        initializeLocationServices();
                    }
                }
            }
        }

        // Both flags reset on every view creation, so submit stays disabled until the checks below
        // pass.
        allPermissionsGranted = false;
        hasMinimumEther = false;
        allPermissionsGranted = checkAllPermissions();

        checkForMinimumEther();
        // The fragment instance is kept across configuration changes, so fields such as photoFile,
        // mLastLocation and the flags survive rotation. onCreateView still runs again to rebuild
        // the views.
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBtnSubmitNewShipment();
        // The clock runnable reschedules itself every TIME_DISPLAY_UPDATE_FREQUENCY ms. It is
        // posted here and removed in onPause so it runs only while the fragment is visible.
        handler.post(timeDisplayUpdateTimer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the context and its interface belong to the activity to implement
        mContext = context;
        // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
        // throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Checks API versions and OS.  Finally checks if the application has all permissions granted
     * by the user or requests the permissions it is missing.
     * @return returns true if the application has all permissions.  false if not.
     */
    private boolean checkAllPermissions(){

        // All four permissions must be granted. If any is missing, all four are requested together
        // under ALL_PERMISSION_REQUEST_CODE and false is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if ( (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (mContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
                            && (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) ) {
                // the app has all necessary permissions
                return true;

            } else {
                // request the missing permissions from the user
                requestPermissions( new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                ALL_PERMISSION_REQUEST_CODE);
                return false;
            }
        } else {
            // because the permissions are granted upon app install before API marshmallow this is true
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Every single-permission case re-runs checkAllPermissions and refreshes the submit
        // button. checkAllPermissions asks again for any permission still missing.
        switch (requestCode) {

            case ALL_PERMISSION_REQUEST_CODE: {
                // The combined request: all of it must be granted. It is not asked again here.
                allPermissionsGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    allPermissionsGranted = allPermissionsGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
                setBtnSubmitNewShipment();
                return;
            }

            case STORAGE_PERMISSION_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, nothing else to do

                } else {

                    // show notification to permit this feature
                    Toast.makeText(mContext,mContext.getString(R.string.please_grant_storage_permission),Toast.LENGTH_LONG).show();

                }
                allPermissionsGranted = checkAllPermissions();
                setBtnSubmitNewShipment();
                return;
            }
            case LOCATION_PERMISSION_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // check if location is enabled and initialize the location service
                    if (isLocationEnabled(mContext)){
                        // initialize the location services
                        initializeLocationServices();
                    }
                } else {

                    // show notification to permit this feature
                    Toast.makeText(mContext,mContext.getString(R.string.please_grant_location_permission),Toast.LENGTH_LONG).show();
                }
                allPermissionsGranted = checkAllPermissions();
                setBtnSubmitNewShipment();
                return;
            }
            case CAMERA_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, nothing else to do

                } else {

                    // show notification to permit this feature
                    Toast.makeText(mContext,mContext.getString(R.string.please_grant_camera_permission),Toast.LENGTH_LONG).show();

                }
                allPermissionsGranted = checkAllPermissions();
                setBtnSubmitNewShipment();
                return;
            }
        }

    }

    /**
     * checks if the application has permission for location and if not asks for it
     * @return a boolean if location permissions are granted or not
     */
    public boolean isLocationPermissionGranted(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Do not have permissions, request them now
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if Location Services are enabled
     * @param context = current Activity Context
     * @return boolean locationEnabled
     */

    public static boolean isLocationEnabled(Context context)  {
        int locationMode = 0;

        try {
            // get the location mode
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // If the setting is not found, locationMode stays 0, which equals LOCATION_MODE_OFF, so
        // location is reported as disabled.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF; // location enabled if not off (has one or more on)
    }


    /**
     * Sets up the location services.
     */
    public void initializeLocationServices(){
        startLocationServices();
    }

    /**
     * Name: startLocationServices
     * Description:  Creates the location services client and provides a call back to tell the fragment when
     * location has been updated.
     */
    public void startLocationServices(){
        // The checks are repeated here because this can be called from the permission result. A
        // missing permission triggers another request through isLocationPermissionGranted.
        if (!isLocationPermissionGranted() || !isLocationEnabled(mContext)){
            // location permission is not granted or location is disabled
            Toast.makeText(mContext,mContext.getString(R.string.please_enable_and_permit_location),Toast.LENGTH_LONG).show();
            return;
        }


        // surrounded with a try catch block in case the permission is removed from under the app
        try {
            // Updates from an earlier start (the kept instance after rotation) are removed first.
            stopLocationServices();
            locationRequest = new LocationRequest();
            // Sets the desired interval for active location updates.
            locationRequest.setInterval(1000);

            // Sets the fastest rate in milliseconds at which the app can handle location updates.
            locationRequest.setFastestInterval(750);

            // Sets LS to prioritize the most accurate location
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

            // Create a location call back
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // mLastLocation feeds both the recency check and the coordinates sent with the
                    // shipment.
                    mLastLocation = locationResult.getLastLocation();
                    if (mLastLocation != null){
                        tvLatitudeAtLabelRequest.setText(Double.toString(mLastLocation.getLatitude()) + " ");
                        tvLongitudeAtLabelRequest.setText(Double.toString(mLastLocation.getLongitude()) + " ");
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                }
            };


            // Request location updates with call backs
            mFusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());

        } catch (SecurityException se){
            // thrown if the location permission is missing
        }
    }

    /**
     * Name: stopLocationServices
     * Description: Stops the location services client from providing location updates
     */
    public void stopLocationServices(){
        // Removal happens only while permission is still granted. A missing permission causes a
        // request instead. locationRequest is non-null only once startLocationServices got past
        // its checks.
        if (isLocationPermissionGranted()) {
            if (locationRequest != null && mFusedLocationClient != null) {
                mFusedLocationClient.removeLocationUpdates(locationCallback);
            }
        }
    }
    /**
     * Check and request storage permission.
     * The user must explicitly grant permission for Marshmallow and above.
     * @return boolean storage permission granted
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                // permissions are not granted, request them from the user
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                        ,STORAGE_PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        else { //permission is automatically granted on device under the Android SDK of v.22 and below
            return true;
        }
    }

    /**
     * Check and request camera permission.
     * Camera permission is automatically granted below Marshmallow.
     */
    public boolean isCameraPermissionGranted() {

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

                // permission was not granted, ask the user
                requestPermissions( new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_REQUEST_CODE);

                return false;

            } else {
                // already have camera permissions.
                return true;
            }
        }
        else { //permission is automatically granted on device under the Android SDK of v.22 and below

            return true;

        }
    }

    private void setUi() {
        // hide the submit button once posted
        if (successfullyPosted) {
            btnSubmitNewShipment.setVisibility(View.GONE);
        }
        else {
            btnSubmitNewShipment.setVisibility(View.VISIBLE);
        }
    }

    private void setBtnSubmitNewShipment(){
        // Submit is enabled only when both the permission check and the ether check have passed.
        // Both flags start false in onCreateView, and the ether result arrives asynchronously.
        if (allPermissionsGranted && hasMinimumEther) {
            btnSubmitNewShipment.setEnabled(true);
        } else {
            btnSubmitNewShipment.setEnabled(false);
        }

    }

    private void checkForMinimumEther(){

        // the ethereum address either has not been created or its a new device.  Create a new ethereum address
        if (!PreferenceManager.getDefaultSharedPreferences(mContext)
            .getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "").equals("")){
            // continue
        }else {
            // create a new user ethereum address here if not already created
            GeneralUtilsConstants.createUserEthereumAddress(mContext);
            hasMinimumEther = false;
            setBtnSubmitNewShipment();
            // log the user has insufficient ether
            Toast.makeText(mContext,mContext.getString(R.string.wallet_address_logging_disable_add_ether),Toast.LENGTH_LONG).show();
            return;
        }

        // The balance lookup runs on the network executor. Its result is applied on the UI thread,
        // because the button and the flag are touched from there.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String userEthereumAddress = GeneralUtilsConstants.retrieveUserEthereumAddress(mContext);
                if (GeneralUtilsConstants.hasMinimumEtherBalance(userEthereumAddress)) {
                    // The fragment may be detached before the lookup finishes. In that case
                    // getActivity() is null and the result is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hasMinimumEther = true;
                                setBtnSubmitNewShipment();
                            }
                        });
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                hasMinimumEther = false;
                                setBtnSubmitNewShipment();
                                // log the user has insufficient ether
                                Toast.makeText(mContext, mContext.getString(R.string.insufficient_ether_logging_disabled_add_ether),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }
        });

    }

    ////////////////////////////////////////
    // View Setters
    ////////////////////////////////////////

    /**
     * set the views for location at tracking number request when toggling on or turning off
     * add option.
     */
    private void setLocationUi() {
        // Exactly one of the add and remove buttons is visible. The coordinates row shows only
        // while location is added.
        if (addLocationAtTrackingNumberRequest) {
            btnAddLocationAtTrackingNumberRequest.setVisibility(View.GONE);
            btnRemoveLocationAtTrackingNumberRequest.setVisibility(View.VISIBLE);
            // set address at shipment submission
            llLocationAtTrackingNumberRequest.setVisibility(View.VISIBLE);
        } else {
            btnAddLocationAtTrackingNumberRequest.setVisibility(View.VISIBLE);
            btnRemoveLocationAtTrackingNumberRequest.setVisibility(View.GONE);
            // set address at shipment submission
            llLocationAtTrackingNumberRequest.setVisibility(View.GONE);
        }
    }

    ////////////////////////////////////////
    // Methods for taking, saving, and setting photos
    ////////////////////////////////////////

    /**
     * Start an implicit intent to take a photo.  This will open the default android camera application.
     */
    private void takePhotoAtLabelRequest() {
        // Determine if the user has a camera
        PackageManager packageManager = mContext.getPackageManager();
        // Ensure the fragment can access the camera hardware
        if (isCameraPermissionGranted() && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                // Create the File where the photo should go
                photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.d(TAG,"takePhotoAtLabelRequest ioexception: " + ex.getMessage());
                } catch (Exception ex) {
                    Log.d(TAG,"takePhotoAtLabelRequest exception: " + ex.getMessage());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(mContext, "com.solnetor.histopack", photoFile));
                    // The camera app writes the full-size image into photoFile. onActivityResult
                    // then decodes it from that path instead of reading a thumbnail from the
                    // result intent.
                    startActivityForResult(takePictureIntent, PHOTO_INTENT_REQUEST_CODE);
                }
            }
        } else {
            // alert user camera is not found
            Toast.makeText(mContext,mContext.getString(R.string.camera_permission_not_granted_or_no_camera),Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Create a file name using the current time stamp.  This helps to prevent
     * duplicate photos on the phone.
     * The picture is saved in the app's files directory.
     * @return the new image file
     * @throws IOException could not create the photo
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = new File(mContext.getFilesDir() + "/images");
        if(!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // Names have one-second resolution, so two photos taken within the same second get the
        // same file name and the later one overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "histopack_" + timeStamp + ".jpg";
        // Save a file: path for use with ACTION_VIEW intents
        File image = new File(storageDir, imageFileName);
        // The absolute path is kept alongside photoFile.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Result from taking a photo by the camera app.
     * @param requestCode have a specific request code set up for taking photos
     * @param resultCode is a success =-1 or failure =0
     * @param data the result intent from the camera app
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If photo intent request
        if (requestCode == PHOTO_INTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The camera app wrote the photo to photoFile and usually returns no intent.
            if (photoFile != null) {


                // Load the full-sized image into the ImageView.
                ivPhotoAtLabelRequest.setImageBitmap(
                        BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                // The photo is stamped when the camera result arrives, not when the picture was
                // taken. The recency check in allShipmentFieldsEnteredAndRecent measures from this
                // moment.
                bitmapPhotoAtLabelRequestTimeInMillis = System.currentTimeMillis();

            }

        }


    }

    private boolean allShipmentFieldsEnteredAndRecent() {
        boolean valid = true;

        // verify the difference in millis is positive here
        long aWhileAgoInMillis = System.currentTimeMillis() - GeneralUtilsConstants.THRESHOLD_IN_MILLIS;
        // The photo time starts at 0 when no photo has been taken. The elapsed value is then
        // negative, so the photo check fails until a photo is returned.
        long elapsedPhotoTimeInMillis = bitmapPhotoAtLabelRequestTimeInMillis - aWhileAgoInMillis;
        String errorMessage = "";

        // get title
        if (etShipmentTitle.getText().toString().trim().equals("")) {
            valid = false;
            // let the user know the title needs to be entered
            errorMessage += mContext.getString(R.string.enter_package_title) + "\n";
            // outline the edit text here
            etShipmentTitle.setBackgroundResource(R.drawable.red_error_rectangle);
        } else {
            shipmentTitle = etShipmentTitle.getText().toString().trim();
            etShipmentTitle.setBackgroundResource(0);
        }

        //get notes
        shipmentNotes = etShipmentNotes.getText().toString();
        // photo MUST be set
        if (elapsedPhotoTimeInMillis < 0) {
            valid = false;
            // let the user know the photo needs to be recently taken
            errorMessage += mContext.getString(R.string.take_recent_photo) + "\n";
            // outline the photo image here
            ivPhotoAtLabelRequest.setBackgroundResource(R.drawable.red_error_rectangle);
        }else {
            ivPhotoAtLabelRequest.setBackgroundResource(0);
        }

        if (addLocationAtTrackingNumberRequest) {
            // make sure the latitude and longitude are recent
            if (mLastLocation == null || (mLastLocation != null && mLastLocation.getTime() < aWhileAgoInMillis)){
                valid = false;
                // let the user know the location needs to be recent
                errorMessage += mContext.getString(R.string.allow_recent_location) + "\n";
                // outline the location here
                llLocationAtTrackingNumberRequest.setBackgroundResource(R.drawable.red_error_rectangle);
            } else {
                // return to normal
                llLocationAtTrackingNumberRequest.setBackgroundResource(0);
            }
        } else {
            // return to normal
            llLocationAtTrackingNumberRequest.setBackgroundResource(0);
        }

        // Every failed field adds one line, and all of them are shown together in a single toast.
        if (!valid) {
            Toast.makeText(mContext,errorMessage,Toast.LENGTH_LONG).show();
        }

        return valid;
    }


   private void submitPhotoToIpfsAndSubmitShipmentService() {
       // When location is not added, or no fix exists yet, both coordinates are sent as "0.0".
       if (addLocationAtTrackingNumberRequest && mLastLocation != null) {
           latitudeStringAtTrackingNumberRequest = Double.toString(mLastLocation.getLatitude()) + "  ";
           longitudeStringAtTrackingNumberRequest = Double.toString(mLastLocation.getLongitude());
       } else {
           latitudeStringAtTrackingNumberRequest = "0.0";
           longitudeStringAtTrackingNumberRequest = "0.0";
       }

        // Generate a temporary unique identifier to track submissions
        if (tempUniqueIdentifier.equals("")) {
            tempUniqueIdentifier = Long.toString(System.currentTimeMillis());
        }

        // start the service that creates the shipment; it reports back through the local broadcast manager
       Intent intent = new Intent(mContext, CreateShipmentService.class);
       intent.setAction("ACTION_CREATE_SHIPMENT");
       intent.putExtra("SHIPMENT_IDENTIFIER_KEY", tempUniqueIdentifier);
       intent.putExtra("SHIPMENT_TITLE_KEY", shipmentTitle);
       intent.putExtra("SHIPMENT_NOTES_KEY", shipmentNotes);
       intent.putExtra("SHIPMENT_IMAGE_FILENAME_KEY", photoFile.getAbsolutePath());
       intent.putExtra("SHIPMENT_LATITUDE_KEY", latitudeStringAtTrackingNumberRequest);
       intent.putExtra("SHIPMENT_LONGITUDE_KEY", longitudeStringAtTrackingNumberRequest);

       // The service is started only when a photo file exists. The progress bar is shown either
       // way.
       if (photoFile != null) {
           mContext.startService(intent);
       }

       // Make a progress bar appear whenever a new shipment is being uploaded
       progressBar.setVisibility(View.VISIBLE);

    }

    /////////////////////////
    // Activity lifecycle methods
    ////////////////////////

    @Override
    public void onPause() {

        super.onPause();
        // Without this removal the runnable keeps re-posting itself on the handler after the
        // fragment leaves the screen.
        handler.removeCallbacks(timeDisplayUpdateTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are stopped before the receiver is removed. Both were started against
        // mContext, which is still set here.
        stopLocationServices();
        // unregister the local receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(createShipmentLogReceiver);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the receiver does not call into a detached activity.
        mListener = null;
    }

    ////////////////
    //Handler Methods
    ////////////////

    private final Runnable timeDisplayUpdateTimer = new Runnable() {
        @Override
        public void run() {
            tvTimeAtLabelRequest.setText(GeneralUtilsConstants.returnFormattedDateFromMillis(System.currentTimeMillis()));
                // This re-posts every 15000 ms until removeCallbacks in onPause stops the loop.
                handler.postDelayed(this, TIME_DISPLAY_UPDATE_FREQUENCY);
        }
    };

    ////////////////
    //BroadcastReceiver  Methods
    ////////////////

    private BroadcastReceiver createShipmentLogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the shipment identifier and status from the create shipment service
            String intentTempShipmentUniqueIdentifier = intent.getStringExtra("SHIPMENT_IDENTIFIER_KEY");
            // Status broadcasts from the service carry the identifier sent with the request. Only
            // those matching this fragment's tempUniqueIdentifier update the screen, so messages
            // about other submissions are ignored.
            if (intentTempShipmentUniqueIdentifier.equals(tempUniqueIdentifier)) {
                tvUserStatusMessage.setText(intent.getStringExtra("BROADCAST_USER_MESSAGE_KEY"));

                boolean isComplete = intent.getBooleanExtra("BROADCAST_IS_COMPLETE_KEY",false);
                // The progress bar is hidden only when the service reports completion. Success is
                // a separate flag, and on failure only the status message changes.
                if (isComplete) {
                    // hide the progress bar to indicate the app is completed
                    progressBar.setVisibility(View.GONE);

                    boolean successfullyComplete = intent.getBooleanExtra("BROADCAST_SUCCESSFULLY_COMPLETE_KEY",false);
                    if (successfullyComplete) {
                        // the tracking number has been created and the data logged
                        Toast.makeText(mContext,
                                getString(R.string.tracking_number_created_data_logged) + "\n" +
                                        Float.toString(GeneralUtilsConstants.TRANSVERIFY_CREATE_LOG_ETHER_FEE.floatValue()) +
                                        " " + getString(R.string.ether_fee_debited)
                                ,Toast.LENGTH_LONG).show();

                        // Return the shipment object
                        Shipment shipment = intent.getParcelableExtra("BROADCAST_SHIPMENT_OBJECT");
                        // Return the shipment object to the MainActivity upon completion
                        if (mListener != null) {
                            mListener.onShipmentCreated(shipment);
                        }
                    }

                }

            }

        }
    };


    /////////////////////////////////////////////////
    ///////// save screen information here //////////
    /////////////////////////////////////////////////

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the temporary identifier used to match status broadcasts to this submission
        outState.putString(PRESERVE_TEMP_UNIQUE_IDENTIFIER, tempUniqueIdentifier);
        outState.putBoolean(PRESERVE_ADD_LOCATION_AT_TRACKING_NUMBER_REQUEST,addLocationAtTrackingNumberRequest);
    }


    ///////////////////////////////////////////////////////////////
    ////////  Interface to pass information between fragment //////
    ///////////////////////////////////////////////////////////////


    // A bridge of communication between the MainActivity and the Fragment

    /**
     * The fragment can pass messages to an activity to let them know a shipment was created
     * or an insufficient ether balance, so the user can be notified.
     */
    public interface OnFragmentInteractionListener {
        void onShipmentCreated(Shipment shipment);
        void hasInsufficientEther();
    }


}  // End  fragment class
