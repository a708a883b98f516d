/*
 * Runs shipment work in the background for two intent actions: creating a new shipment, or adding
 * a log entry to an existing one. Each action shows a foreground notification and then uploads the
 * photo as a multipart request to an IPFS pinning endpoint through Retrofit. Only after a
 * successful upload is the returned hash passed on: on a network executor, web3j calls the package
 * contract, the resulting Shipment is written to the local Room database, and the outcome is sent
 * out. Every step reports progress by local broadcast, tagged with the caller's identifier, and a
 * broadcast whose is-complete flag is true ends that request.
 */
package com.solnetor.histopack.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solnetor.histopack.R;
import com.solnetor.histopack.contracts.PackageLogs;
import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.PinataIpfsUploadResponse;
import com.solnetor.histopack.models.Shipment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.NetVersion;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.core.methods.response.Web3ClientVersion;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.RawTransactionManager;
import org.web3j.tx.gas.StaticEIP1559GasProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * onHandleIntent runs on the IntentService worker thread, one intent at a time. Because the upload
 * is enqueued asynchronously, onHandleIntent returns before the upload finishes. The later steps
 * run on the Retrofit callback and then on AppExecutors.networkIO.
 */
public class CreateShipmentService extends IntentService {

    /**
     * Taken from the runtime class's simple name and used as the tag for every Log call in this
     * class.
     */
    private final String TAG = getClass().getSimpleName();

    // actions for service
    public static final String ACTION_CREATE_SHIPMENT = "ACTION_CREATE_SHIPMENT";
    /**
     * Compared against intent.getAction() in onHandleIntent; an intent with any other action does
     * nothing at all.
     */
    public static final String ACTION_UPDATE_SHIPMENT = "ACTION_UPDATE_SHIPMENT";

    // keys for data for service - create new shipment
    public static final String SHIPMENT_IDENTIFIER_KEY = "SHIPMENT_IDENTIFIER_KEY";
    /**
     * The create path needs all six keys from identifier to longitude, and every one is read with
     * getStringExtra. Latitude and longitude therefore arrive as text and are parsed with
     * Double.valueOf only when the local Shipment is built, after the contract call.
     */
    public static final String SHIPMENT_TITLE_KEY = "SHIPMENT_TITLE_KEY";
    public static final String SHIPMENT_NOTES_KEY = "SHIPMENT_NOTES_KEY";
    /**
     * Holds a filesystem path, which is wrapped in a java.io.File and streamed as the upload body.
     */
    public static final String SHIPMENT_IMAGE_FILENAME_KEY = "SHIPMENT_IMAGE_FILENAME_KEY";
    public static final String SHIPMENT_LATITUDE_KEY = "SHIPMENT_LATITUDE_KEY";
    public static final String SHIPMENT_LONGITUDE_KEY = "SHIPMENT_LONGITUDE_KEY";

    // key for data for service - update existing shipment
    public static final String SHIPMENT_OBJECT_KEY = "SHIPMENT_OBJECT_KEY";

    // keys for local broadcast data
    public static final String BROADCAST_SHIPMENT_OBJECT = "BROADCAST_SHIPMENT_OBJECT";
    /**
     * Together with the two flags below, this makes up the payload of each progress broadcast; the
     * identifier travels under SHIPMENT_IDENTIFIER_KEY so a receiver can tell which request a
     * message belongs to.
     */
    public static final String BROADCAST_USER_MESSAGE_KEY = "BROADCAST_USER_MESSAGE_KEY";
    public static final String BROADCAST_IS_COMPLETE_KEY = "BROADCAST_IS_COMPLETE_KEY";
    /**
     * True only in the two success broadcasts, which are also the only ones that attach a non-null
     * Shipment under BROADCAST_SHIPMENT_OBJECT.
     */
    public static final String BROADCAST_SUCCESSFULLY_COMPLETE_KEY = "BROADCAST_SUCCESSFULLY_COMPLETE_KEY";

    // object for local broadcast
    public static final String BROADCAST_SHIPMENT_CREATE_OR_UPDATE_LOG_STATUS = "BROADCAST_SHIPMENT_CREATE_OR_UPDATE_LOG_STATUS";

    // foreground service; notification channel id, notification id
    private static final String SHIPMENT_SERVICE_CHANNEL_ID = "SHIPMENT_SERVICE_CHANNEL_ID";
    /**
     * Both actions use this same notification ID and the same channel ID, so a later
     * startForeground call replaces the notification shown earlier instead of adding a second one.
     */
    public static final Integer FOREGROUND_SERVICE_ID = 1;

    public CreateShipmentService() {
        // The name passed to IntentService labels its worker thread.
        super("CreateShipmentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // getAction() is dereferenced directly, so callers must set one of the two action
        // constants on the intent.
        if (intent.getAction().equals(ACTION_CREATE_SHIPMENT)) {

            // notification channel required since API version 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On the create path the channel takes its name from
                // uploading_shipment_log_message; the update path uses a different string for the
                // same channel ID.
                CharSequence channel_name = getResources().getString(R.string.uploading_shipment_log_message);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(SHIPMENT_SERVICE_CHANNEL_ID, channel_name, importance);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = new NotificationCompat.Builder(this, SHIPMENT_SERVICE_CHANNEL_ID)
                    .setContentTitle(getResources().getString(R.string.uploading_shipment_log_message))
                    .setSmallIcon(R.drawable.ic_briefcase_plus_outline)
                    .build();
            // Called before the extras are checked, so the service is promoted to the foreground
            // even when the request turns out to be incomplete.
            startForeground(FOREGROUND_SERVICE_ID, notification);

            // If any of the six extras is missing, no upload starts and no status broadcast is
            // sent; a receiver waiting on this identifier gets nothing.
            if (intent != null && intent.hasExtra(SHIPMENT_IDENTIFIER_KEY) && intent.hasExtra(SHIPMENT_TITLE_KEY) && intent.hasExtra(SHIPMENT_NOTES_KEY) && intent.hasExtra(SHIPMENT_IMAGE_FILENAME_KEY) && intent.hasExtra(SHIPMENT_LATITUDE_KEY) && intent.hasExtra(SHIPMENT_LONGITUDE_KEY)) {

                final String shipmentIdentifier = intent.getStringExtra(SHIPMENT_IDENTIFIER_KEY);
                final String shipmentTitle = intent.getStringExtra(SHIPMENT_TITLE_KEY);
                final String shipmentNotes = intent.getStringExtra(SHIPMENT_NOTES_KEY);
                final String shipmentImageFileName = intent.getStringExtra(SHIPMENT_IMAGE_FILENAME_KEY);
                final String shipmentLatitude = intent.getStringExtra(SHIPMENT_LATITUDE_KEY);
                final String shipmentLongitude = intent.getStringExtra(SHIPMENT_LONGITUDE_KEY);

                // Resolves to the six-String overload, which ends in submitShipmentLog.
                submitPhotoToIpfs(shipmentIdentifier, shipmentTitle, shipmentNotes, shipmentImageFileName, shipmentLatitude, shipmentLongitude);
            }

        } else if (intent.getAction().equals(ACTION_UPDATE_SHIPMENT)) {

            // notification channel required since API version 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channel_name = getResources().getString(R.string.add_entry_to_shipment_log_message);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(SHIPMENT_SERVICE_CHANNEL_ID, channel_name, importance);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = new NotificationCompat.Builder(this, SHIPMENT_SERVICE_CHANNEL_ID)
                    .setContentTitle(getResources().getString(R.string.uploading_shipment_log_message))
                    .setSmallIcon(R.drawable.ic_briefcase_plus_outline)
                    .build();
            startForeground(FOREGROUND_SERVICE_ID, notification);

            // Title and notes are not required here, but the Parcelable Shipment is; its label ID
            // later names the package on the contract.
            if (intent != null && intent.hasExtra(SHIPMENT_IDENTIFIER_KEY) && intent.hasExtra(SHIPMENT_IMAGE_FILENAME_KEY) && intent.hasExtra(SHIPMENT_LATITUDE_KEY) && intent.hasExtra(SHIPMENT_LONGITUDE_KEY) && intent.hasExtra(SHIPMENT_OBJECT_KEY)) {

                final String shipmentIdentifier = intent.getStringExtra(SHIPMENT_IDENTIFIER_KEY);
                final String imageFileName = intent.getStringExtra(SHIPMENT_IMAGE_FILENAME_KEY);
                final String latitude = intent.getStringExtra(SHIPMENT_LATITUDE_KEY);
                final String longitude = intent.getStringExtra(SHIPMENT_LONGITUDE_KEY);
                // The target type is inferred from the Shipment variable, and this instance is the
                // one mutated and saved after the contract call.
                Shipment targetShipment = intent.getParcelableExtra(SHIPMENT_OBJECT_KEY);

                // Resolves to the overload whose last parameter is a Shipment, which ends in
                // logAdditionalShipmentLog.
                submitPhotoToIpfs(shipmentIdentifier, imageFileName, latitude, longitude, targetShipment);
            }
        }
    }

    // upload the photo to IPFS, then log the new shipment
    private void submitPhotoToIpfs(final String identifier, final String title, final String notes, final String imageFileName, final String latitude, final String longitude) {

        // initialize OkHttpClient, with timeouts
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // initialize retrofit IPFS call handler
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GeneralUtilsConstants.getPinataUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Retrofit generates the RetrofitUploadJsonToIpfs implementation; each call to this method
        // builds a fresh OkHttp client with 30-second read and write timeouts, plus a Retrofit
        // instance.
        RetrofitUploadJsonToIpfs retrofitUploadJsonToIpfs = retrofit.create(RetrofitUploadJsonToIpfs.class);

        File photoFile = new File(imageFileName);

        // First progress message; the is-complete flag is false, so receivers keep waiting.
        broadcastSubmissionStatus(identifier, getString(R.string.uploading_image_to_decentralized_file_storage), false, false, null);

        // Existence is only logged here.
        if (photoFile.exists()) {
            Log.d(TAG, "photoFile not null, exists");
        }

        final MultipartBody.Part photoRequestFile = MultipartBody.Part.createFormData("file", photoFile.getName(), RequestBody.create(MediaType.parse("image/*"), photoFile));

        // enqueue returns at once, and Retrofit on Android delivers onResponse and onFailure on
        // the main thread.
        retrofitUploadJsonToIpfs.uploadFileToPinata(photoRequestFile).enqueue(new Callback<PinataIpfsUploadResponse>() {
            @Override
            public void onResponse(Call<PinataIpfsUploadResponse> call, Response<PinataIpfsUploadResponse> response) {
                // isSuccessful covers HTTP 2xx only; any other status goes to the else branch, and
                // its three log lines record the code and raw response.
                if (response.isSuccessful()) {
                    // photo uploaded
                    final String ipfsHashForPhoto = response.body().getIpfsHash();
                    Log.d(TAG, "submitPhotoToIpfs hash: " + ipfsHashForPhoto);

                    // The web3j send() calls below block on network I/O, so the contract work is
                    // moved off the main thread that runs this callback onto the shared network
                    // executor.
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            submitShipmentLog(identifier, title, notes, ipfsHashForPhoto, latitude, longitude);
                        }
                    });
                } else {
                    // Handle unsuccessful uploads
                    Log.d(TAG, "submitPhotoToIpfs not successful: " + response.code());
                    Log.d(TAG, "submitPhotoToIpfs not successful: " + response.toString());
                    Log.d(TAG, "submitPhotoToIpfs not successful: " + response.raw().toString());
                    // Terminal failure: complete is true and success is false, with no Shipment
                    // attached.
                    broadcastSubmissionStatus(identifier, getString(R.string.unable_to_upload_image), true, false, null);
                }
            }

            @Override
            public void onFailure(Call<PinataIpfsUploadResponse> call, Throwable t) {
                // Reached when the request could not be executed or its response could not be
                // converted; it is reported the same way as a non-2xx reply.
                Log.d(TAG, "submitPhotoToIpfs photo ipfs hash call error: " + t.getMessage());

                broadcastSubmissionStatus(identifier, getString(R.string.unable_to_upload_image), true, false, null);
            }
        });
    }

    // create the package on the smart contract and save the new shipment locally
    private void submitShipmentLog(String identifier, String title, String notes, String pinataIpfsHash, String latitude, String longitude) {

        // Runs on the networkIO thread; every broadcast from here to the end is sent from that
        // thread.
        broadcastSubmissionStatus(identifier, getString(R.string.posting_to_blockchain_getting_tracking_number), false, false, null);

        // Builds a key pair from the stored private key; its address becomes the Shipment owner
        // below, and RawTransactionManager uses it to sign transactions locally.
        Credentials credentials = Credentials.create(GeneralUtilsConstants.retrieveUserEthereumAddressPrivateKey(CreateShipmentService.this));

        // web3j talks JSON-RPC over HTTP to the configured node; this instance is shut down only
        // in the inner finally block.
        Web3j web3j = Web3j.build(new HttpService(GeneralUtilsConstants.getBlockchainNodeUrl()));

        broadcastSubmissionStatus(identifier, getString(R.string.connecting_to_blockchain_node), false, false, null);

        String clientVersion = null;
        String netVersion = null;
        try {
            // Calls web3_clientVersion first, acting as a connectivity probe; a null or empty
            // result skips all contract work.
            Web3ClientVersion web3ClientVersion = web3j.web3ClientVersion().send();
            clientVersion = web3ClientVersion.getWeb3ClientVersion();
            // get netVersion
            NetVersion sNetVersion = web3j.netVersion().send();
            // The net_version string is later parsed with Long.parseLong and used as the chain ID
            // for the gas provider and for transaction signing.
            netVersion = sNetVersion.getNetVersion();
            broadcastSubmissionStatus(identifier, getString(R.string.connected_to_blockchain_node), false, false, null);
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException before clientVersion is set, it stays null, so the block at the
            // next check is skipped and this broadcast is the final one.
            broadcastSubmissionStatus(identifier, getString(R.string.unable_to_connect_to_blockchain_node), true, false, null);
        }

        if (clientVersion != null && !clientVersion.equals("")) {
            broadcastSubmissionStatus(identifier, getString(R.string.connecting_to_smart_contract), false, false, null);

            try {
                // Fee arithmetic, for example: base fee 20,000,000,000 wei plus a node-suggested
                // tip of 1,500,000,000 raised by 10 to 1,500,000,010 gives a maxFeePerGas of
                // 21,500,000,010 wei. The gas limit is fixed at 3,000,000.
                BigInteger baseFeePerGas = web3j.ethGetBlockByNumber(DefaultBlockParameterName.LATEST, false).send().getBlock().getBaseFeePerGas();
                BigInteger maxPriorityFeePerGas = web3j.ethMaxPriorityFeePerGas().send().getMaxPriorityFeePerGas().add(BigInteger.valueOf(10L));
                BigInteger maxFeePerGas = baseFeePerGas.add(maxPriorityFeePerGas);
                StaticEIP1559GasProvider staticEIP1559GasProvider = new StaticEIP1559GasProvider(Long.parseLong(netVersion), maxFeePerGas, maxPriorityFeePerGas, BigInteger.valueOf(3000000));
                // load only binds the generated wrapper to this address, transaction manager and
                // gas provider; it makes no network call.
                PackageLogs packageLogs = PackageLogs.load("0x533723G3R1p50H1pk2B86565R566H256q9KL916j", web3j, new RawTransactionManager(web3j, credentials, Long.parseLong(netVersion)), staticEIP1559GasProvider);
                // Compares the wrapper's address with the same literal that was passed to load.
                if (packageLogs.getContractAddress().equals("0x533723G3R1p50H1pk2B86565R566H256q9KL916j")) {
                    broadcastSubmissionStatus(identifier, getString(R.string.writing_information_to_smart_contract), false, false, null);
                    try {
                        // These defaults remain if no event in the receipt matches the timestamp:
                        // the tracking number stays empty and the time stays the local send time.
                        String tracking_number = "";
                        BigInteger timestampSend = BigInteger.valueOf(System.currentTimeMillis());
                        BigInteger timestampRetrieved = timestampSend;
                        // A view call that reads the fee from the contract; it is passed unchanged
                        // as the last argument to createPackage.
                        BigInteger paymentAmount = packageLogs.getFeePaymentAmount().send();
                        // send() blocks until the transaction receipt is available, so the events
                        // can be read from it right away.
                        TransactionReceipt transactionReceipt = packageLogs.createPackage(title, timestampSend, pinataIpfsHash, latitude, longitude, paymentAmount).send();
                        List<PackageLogs.NewPackageEventResponse> typedResponse = PackageLogs.getNewPackageEvents(transactionReceipt);
                        for (PackageLogs.NewPackageEventResponse response : typedResponse) {
                            // The millisecond timestamp sent with the call serves as a correlation
                            // key, picking this request's NewPackage event out of all events in
                            // the receipt.
                            if (response.clientTimestamp.equals(timestampSend)) {
                                tracking_number = response.newTrackingNumber;
                                // Reads the request time of log entry 1 for the new tracking
                                // number and multiplies it by 1000 to match the millisecond scale
                                // of System.currentTimeMillis; for example, 1,700,000,000 becomes
                                // 1,700,000,000,000.
                                timestampRetrieved = packageLogs.getlogEntryRequestTime(tracking_number, BigInteger.ONE).send().multiply(BigInteger.valueOf(1000L));
                            }
                        }

                        long timestampFinal = GeneralUtilsConstants.convertLocalTimeToGMT(timestampRetrieved.longValue());

                        // Latitude and longitude are parsed here; a value that is not a number
                        // throws, and that is reported through the catch below as a failed write.
                        Shipment shipment = new Shipment(credentials.getAddress(), tracking_number, title, notes, timestampFinal, pinataIpfsHash, Double.valueOf(latitude), Double.valueOf(longitude), 1);
                        // The Room insert runs synchronously on this executor thread, before the
                        // success broadcast, so receivers can read the stored row when they get
                        // the message.
                        AppDatabase.getInstance(CreateShipmentService.this).ShipmentDao().insertShipment(shipment);
                        // The only terminal success on the create path; it carries the saved
                        // Shipment for the receiver.
                        broadcastSubmissionStatus(identifier, getString(R.string.successfully_logged_to_blockchain), true, true, shipment);

                        // analytics log event
                        Bundle bundle = new Bundle();
                        // Logs a Firebase Analytics event; it runs after the success broadcast and
                        // does not change the result.
                        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 26);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "createShipmentServicePostTransferEther");
                        FirebaseAnalytics.getInstance(CreateShipmentService.this).logEvent("createShipmentServicePostTransferEther", bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers any exception from the fee read, the transaction, the event
                        // lookup, the parsing or the database insert.
                        broadcastSubmissionStatus(identifier, getString(R.string.unable_to_write_information_to_smart_contract), true, false, null);
                    } finally {
                        // Frees web3j's HTTP client and executor; it is reached only once the
                        // contract address check has passed.
                        web3j.shutdown();
                    }
                } else {
                    // Terminal failure when the loaded wrapper reports a different address.
                    broadcastSubmissionStatus(identifier, getString(R.string.unable_to_connect_to_smart_contract), true, false, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Catches failures in the fee queries, in parsing netVersion or in load, all of
                // which happen before the inner try starts.
                broadcastSubmissionStatus(identifier, getString(R.string.unable_to_connect_to_smart_contract), true, false, null);
            }
        }
    }

    // upload the photo to IPFS, then add a log entry to the existing shipment
    private void submitPhotoToIpfs(final String identifier, final String imageFileName, final String latitude, final String longitude, final Shipment shipment) {

        // initialize OkHttpClient, with timeouts
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // initialize retrofit IPFS call handler
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GeneralUtilsConstants.getPinataUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Builds the same client, Retrofit instance and request as the create path; only the
        // follow-up step and the missing failure logging differ.
        RetrofitUploadJsonToIpfs retrofitUploadJsonToIpfs = retrofit.create(RetrofitUploadJsonToIpfs.class);

        File photoFile = new File(imageFileName);

        broadcastSubmissionStatus(identifier, getString(R.string.uploading_image_to_decentralized_file_storage), false, false, null);

        if (photoFile.exists()) {
            Log.d(TAG, "photoFile not null, exists");
        }

        final MultipartBody.Part photoRequestFile = MultipartBody.Part.createFormData("file", photoFile.getName(), RequestBody.create(MediaType.parse("image/*"), photoFile));

        retrofitUploadJsonToIpfs.uploadFileToPinata(photoRequestFile).enqueue(new Callback<PinataIpfsUploadResponse>() {
            @Override
            public void onResponse(Call<PinataIpfsUploadResponse> call, Response<PinataIpfsUploadResponse> response) {
                if (response.isSuccessful()) {
                    // photo uploaded
                    final String ipfsHashForPhoto = response.body().getIpfsHash();

                    // The blocking contract calls are moved off the main-thread callback onto the
                    // network executor.
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the same Shipment instance received from the intent, so the
                            // following step mutates it in place.
                            logAdditionalShipmentLog(identifier, ipfsHashForPhoto, latitude, longitude, shipment);
                        }
                    });
                } else {
                    // Terminal failure on a non-2xx reply, with nothing logged on this path.
                    broadcastSubmissionStatus(identifier, getString(R.string.unable_to_upload_image), true, false, null);
                }
            }

            @Override
            public void onFailure(Call<PinataIpfsUploadResponse> call, Throwable t) {
                // Terminal failure when the request could not run; it is reported the same way as
                // an HTTP error.
                broadcastSubmissionStatus(identifier, getString(R.string.unable_to_upload_image), true, false, null);
            }
        });
    }

    // add a log entry for the shipment on the smart contract and update it locally
    private void logAdditionalShipmentLog(String identifier, String pinataIpfsHash, String latitude, String longitude, Shipment shipment) {

        // Same connection sequence as submitShipmentLog: a status broadcast, credentials, a web3j
        // client, and probes for client version and network ID.
        broadcastSubmissionStatus(identifier, getString(R.string.posting_additional_package_logs_to_blockchain), false, false, null);

        Credentials credentials = Credentials.create(GeneralUtilsConstants.retrieveUserEthereumAddressPrivateKey(CreateShipmentService.this));

        Web3j web3j = Web3j.build(new HttpService(GeneralUtilsConstants.getBlockchainNodeUrl()));

        broadcastSubmissionStatus(identifier, getString(R.string.connecting_to_blockchain_node), false, false, null);

        String clientVersion = null;
        String netVersion = null;
        try {
            Web3ClientVersion web3ClientVersion = web3j.web3ClientVersion().send();
            clientVersion = web3ClientVersion.getWeb3ClientVersion();
            // get netVersion
            NetVersion sNetVersion = web3j.netVersion().send();
            netVersion = sNetVersion.getNetVersion();
            broadcastSubmissionStatus(identifier, getString(R.string.connected_to_blockchain_node), false, false, null);
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed probe this is the final broadcast, because clientVersion stays null.
            broadcastSubmissionStatus(identifier, getString(R.string.unable_to_connect_to_blockchain_node), true, false, null);
        }

        if (clientVersion != null && !clientVersion.equals("")) {
            broadcastSubmissionStatus(identifier, getString(R.string.connecting_to_smart_contract), false, false, null);

            try {
                // Sent before the fee queries, so a failure in those queries is reported as a
                // failed write rather than a failed contract connection.
                broadcastSubmissionStatus(identifier, getString(R.string.writing_information_to_smart_contract), false, false, null);
                try {
                    // Same EIP-1559 fee rule as the create path: base fee plus the suggested tip
                    // raised by 10, with a 3,000,000 gas limit.
                    BigInteger baseFeePerGas = web3j.ethGetBlockByNumber(DefaultBlockParameterName.LATEST, false).send().getBlock().getBaseFeePerGas();
                    BigInteger maxPriorityFeePerGas = web3j.ethMaxPriorityFeePerGas().send().getMaxPriorityFeePerGas().add(BigInteger.valueOf(10L));
                    BigInteger maxFeePerGas = baseFeePerGas.add(maxPriorityFeePerGas);
                    StaticEIP1559GasProvider staticEIP1559GasProvider = new StaticEIP1559GasProvider(Long.parseLong(netVersion), maxFeePerGas, maxPriorityFeePerGas, BigInteger.valueOf(3000000));
                    PackageLogs packageLogs = PackageLogs.load("0x533723G3R1p50H1pk2B86565R566H256q9KL916j", web3j, new RawTransactionManager(web3j, credentials, Long.parseLong(netVersion)), staticEIP1559GasProvider);
                    // Stays 0 if no UpdatedPackage event matches the send timestamp; that 0 is
                    // then stored through shipment.logAdditionalData.
                    int numPackageLogEvents = 0;
                    BigInteger timestampSend = BigInteger.valueOf(System.currentTimeMillis());
                    BigInteger timestampRetrieved = timestampSend;
                    // The shipment's label ID is the tracking number under which the contract
                    // stores this additional entry.
                    TransactionReceipt transactionReceipt = packageLogs.logAdditionalData(shipment.getShipmentLabelId(), timestampSend, pinataIpfsHash, latitude, longitude).send();
                    List<PackageLogs.UpdatedPackageEventResponse> typedResponse = PackageLogs.getUpdatedPackageEvents(transactionReceipt);
                    for (PackageLogs.UpdatedPackageEventResponse response : typedResponse) {
                        // As in the create path, the client timestamp identifies which event in
                        // the receipt belongs to this call.
                        if (response.clientTimestamp.equals(timestampSend)) {
                            numPackageLogEvents = response.numPackageLogEvents.intValue();
                            // The event's entry count serves as the index of the new entry; for
                            // example, a count of 3 reads the request time of entry 3, which is
                            // then scaled by 1000 to milliseconds.
                            timestampRetrieved = packageLogs.getlogEntryRequestTime(shipment.getShipmentLabelId(), new BigInteger(Integer.toString(numPackageLogEvents))).send().multiply(BigInteger.valueOf(1000L));
                        }
                    }

                    long timestampFinal = GeneralUtilsConstants.convertLocalTimeToGMT(timestampRetrieved.longValue());

                    // Adds the new entry to the Shipment in memory; latitude and longitude are
                    // parsed here, and a bad value is reported as a failed write.
                    shipment.logAdditionalData(numPackageLogEvents, timestampFinal, pinataIpfsHash, Double.valueOf(latitude), Double.valueOf(longitude));
                    // Persists the mutated Shipment with a Room update.
                    AppDatabase.getInstance(CreateShipmentService.this).ShipmentDao().updateShipment(shipment);
                    // Terminal success, carrying the updated Shipment so the receiver can refresh
                    // its copy.
                    broadcastSubmissionStatus(identifier, getString(R.string.successfully_logged_to_blockchain), true, true, shipment);

                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastSubmissionStatus(identifier, getString(R.string.unable_to_write_information_to_smart_contract), true, false, null);
                } finally {
                    // This finally block is the only place where this path's web3j instance is
                    // shut down.
                    web3j.shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Catches anything the inner try does not; the inner catch handles Exception
                // itself, so in practice this branch only catches what that catch or its broadcast
                // throws.
                broadcastSubmissionStatus(identifier, getString(R.string.unable_to_connect_to_smart_contract), true, false, null);
            }
        }
    }

    /**
     * Every status message goes through this helper, which builds a new intent each time.
     * LocalBroadcastManager delivers it only to receivers inside this app's process. The Shipment
     * argument is null for every progress and failure message.
     */
    private void broadcastSubmissionStatus(String targetShipmentId, String userMessage, boolean isComplete, boolean successfullyPosted, Shipment shipment) {

        Intent intent = new Intent(BROADCAST_SHIPMENT_CREATE_OR_UPDATE_LOG_STATUS);
        intent.putExtra(SHIPMENT_IDENTIFIER_KEY, targetShipmentId);
        intent.putExtra(BROADCAST_USER_MESSAGE_KEY, userMessage);
        intent.putExtra(BROADCAST_IS_COMPLETE_KEY, isComplete);
        intent.putExtra(BROADCAST_SUCCESSFULLY_COMPLETE_KEY, successfullyPosted);
        intent.putExtra(BROADCAST_SHIPMENT_OBJECT, shipment);
        // The broadcast is sent from whatever thread calls this helper: the worker, the Retrofit
        // main-thread callback or the network executor.
        LocalBroadcastManager.getInstance(CreateShipmentService.this).sendBroadcast(intent);
    }
}
