package com.solnetor.histopack.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.contracts.PackageLogs;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.CreateShipmentService;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.ReadonlyTransactionManager;
import org.web3j.tx.gas.DefaultGasProvider;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.List;

import static com.solnetor.histopack.ui.ShipmentScreensTest.local;
import static com.solnetor.histopack.ui.ShipmentScreensTest.loaded;
import static com.solnetor.histopack.ui.ShipmentScreensTest.png;
import static com.solnetor.histopack.ui.ShipmentScreensTest.sha256;
import static com.solnetor.histopack.ui.ShipmentScreensTest.text;
import static com.solnetor.histopack.ui.ShipmentScreensTest.view;
import static com.solnetor.histopack.ui.ShipmentScreensTest.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipmentAddEntryTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void newEntryIsLoggedOnTheNodeStoredAndShownInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GeneralUtilsConstants.createUserEthereumAddress(app);
        String wallet = GeneralUtilsConstants.retrieveUserEthereumAddress(app);
        TestSupport.standIns().fund(wallet, BigInteger.TEN.pow(16)); // the create fee, nothing left after
        String label = createOnTheNode(app);
        allowCameraAndLocation(app);

        ActivityController<Activity_ShipmentShipper> screen = Robolectric.buildActivity(Activity_ShipmentShipper.class,
                ShipmentScreensTest.shipmentIntent(Activity_ShipmentShipper.class, TestSupport.stored(label))).setup();
        Activity_ShipmentShipper shipper = screen.get();
        Button submit = shipper.findViewById(R.id.btn_submit_close_shipment);
        TestSupport.idleUntil("the balance check to disable submit", () -> !submit.isEnabled());
        assertEquals(app.getString(R.string.insufficient_ether_logging_disabled_add_ether), ShadowToast.getTextOfLatestToast());
        TestSupport.standIns().fund(wallet, BigInteger.TEN.pow(18));
        screen.pause().resume();
        TestSupport.idleUntil("the balance check to enable submit", submit::isEnabled);

        // The test plays the camera: it writes the photo where the app asked and answers RESULT_OK.
        shipper.findViewById(R.id.btn_take_photo_add_entry).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(shipper).getNextStartedActivityForResult();
        byte[] photo = png(0xCC3322);
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(shipper).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        shipper.findViewById(R.id.btn_add_location_add_entry).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.idleUntil("the fix on screen", () -> "48.8584  ".equals(text(shipper, "tv_latitude_at_shipment_complete", 0)));

        submit.performClick();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(CreateShipmentService.ACTION_UPDATE_SHIPMENT, update.getAction());
        Robolectric.buildIntentService(CreateShipmentService.class, update).create().startCommand(0, 1);
        TestSupport.idleUntil("the entry logged and stored", () -> TestSupport.stored(label).getNumShipmentLogEvents() == 2);

        Shipment row = TestSupport.stored(label);
        assertEquals(sha256(photo), row.getPhotoIpfsHash2());
        assertEquals(48.8584, row.getLatitude2(), 0);
        assertEquals(2.2945, row.getLongitude2(), 0);
        assertEquals(GeneralUtilsConstants.convertLocalTimeToGMT(contractRequestTimeSeconds(label, 2) * 1000), row.getLogEntryRequestTime2());
        TestSupport.idleUntil("the success message", () -> app.getString(R.string.successfully_logged_to_blockchain)
                .equals(text(shipper, "tv_complete_shipment_user_submission_status", 0)));

        TestSupport.idleUntil("entry 2 in the history", () -> "2".equals(text(shipper, "tv_number_of_shipment_log_events", 0)));
        assertEquals(View.VISIBLE, view(shipper, "cv_entry", 2).getVisibility());
        assertEquals(local(row.getLogEntryRequestTime2()), text(shipper, "tv_time", 2));
        assertEquals("48.8584  ", text(shipper, "tv_latitude", 2));
        waitWithClock("entry 2's photo and map", () -> loaded(shipper, "iv_photo", 2) && loaded(shipper, "iv_map_location", 2));
    }

    /** The app's create path: the service with the extras Fragment_ShipmentCreate sends. */
    private static String createOnTheNode(Application app) throws Exception {
        File image = new File(app.getFilesDir(), "images/histopack_created.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), png(0x22AA55));
        Intent create = new Intent(app, CreateShipmentService.class).setAction(CreateShipmentService.ACTION_CREATE_SHIPMENT)
                .putExtra("SHIPMENT_IDENTIFIER_KEY", "1").putExtra("SHIPMENT_TITLE_KEY", "Bicycle")
                .putExtra("SHIPMENT_NOTES_KEY", "").putExtra("SHIPMENT_IMAGE_FILENAME_KEY", image.getAbsolutePath())
                .putExtra("SHIPMENT_LATITUDE_KEY", "0.0").putExtra("SHIPMENT_LONGITUDE_KEY", "0.0");
        Robolectric.buildIntentService(CreateShipmentService.class, create).create().startCommand(0, 1);
        TestSupport.idleUntil("the shipment created", () -> !inTransit().isEmpty());
        return inTransit().get(0).getShipmentLabelId();
    }

    private static List<Shipment> inTransit() {
        return TestSupport.database().ShipmentDao().loadShipmentsInTransit().blockingFirst();
    }

    private static void allowCameraAndLocation(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** What the contract itself holds as the entry's request time. */
    private static long contractRequestTimeSeconds(String label, int entry) throws Exception {
        Web3j web3j = Web3j.build(new HttpService(GeneralUtilsConstants.getBlockchainNodeUrl()));
        try {
            return PackageLogs.load("0x363612I7X3m99I6su8E46696W669C273l7JD032w", web3j,
                    new ReadonlyTransactionManager(web3j, "0x0000000000000000000000000000000000000000"), new DefaultGasProvider())
                    .getlogEntryRequestTime(label, BigInteger.valueOf(entry)).send().longValue();
        } finally {
            web3j.shutdown();
        }
    }
}
