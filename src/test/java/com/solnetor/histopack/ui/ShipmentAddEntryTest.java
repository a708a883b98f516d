/*
 * Covers adding a log entry to a shipment from Activity_ShipmentShipper. The screen runs a balance
 * check that enables or disables submit, and the photo and location buttons fill the entry. Submit
 * starts CreateShipmentService with ACTION_UPDATE_SHIPMENT, and the test runs that service itself.
 * The success path first creates the shipment through the service's create action, so the node
 * knows its label, then compares the stored row with the contract. Other tests cover a refused
 * upload and a rejected write, permission prompts and the removal of location listeners, and a
 * balance lookup that answers after the screen is destroyed.
 */
package com.solnetor.histopack.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.CreateShipmentService;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import standin.IpfsPinata;

import static com.solnetor.histopack.ui.ShipmentScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipmentAddEntryTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void newEntryIsLoggedOnTheNodeAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The wallet is created first because funding and the screen's balance check both need its
        // address.
        GeneralUtilsConstants.createUserEthereumAddress(app);
        String wallet = GeneralUtilsConstants.retrieveUserEthereumAddress(app);
        TestSupport.standIns().fund(wallet, BigInteger.TEN.pow(16)); // the create fee, nothing left after
        String label = createOnTheNode(app);
        TestSupport.allowCameraAndLocation();

        // Opens the screen on the row as stored after creation.
        ActivityController<Activity_ShipmentShipper> screen = ShipmentScreensTest.shipperScreen(TestSupport.stored(label)).setup();
        Activity_ShipmentShipper shipper = screen.get();
        Button submit = shipper.findViewById(R.id.btn_submit_close_shipment);
        TestSupport.idleUntil("the balance check to disable submit", () -> !submit.isEnabled());
        assertEquals(app.getString(R.string.insufficient_ether_logging_disabled_add_ether), ShadowToast.getTextOfLatestToast());
        // Funds 10^18 wei, one ether. Pausing and resuming makes the screen run its balance check
        // again, which now enables submit.
        TestSupport.standIns().fund(wallet, BigInteger.TEN.pow(18));
        screen.pause().resume();
        TestSupport.idleUntil("the balance check to enable submit", submit::isEnabled);

        // These photo bytes are later hashed with IpfsPinata.sha256Hex to check the stored photo
        // hash.
        byte[] photo = TestSupport.image(0xCC3322);
        shipper.findViewById(R.id.btn_take_photo_add_entry).performClick();
        TestSupport.takePhoto(shipper, photo);

        shipper.findViewById(R.id.btn_add_location_add_entry).performClick();
        TestSupport.simulateFix(48.8584, 2.2945, System.currentTimeMillis());
        // The latitude is shown with two trailing spaces, in a view found by its resource name.
        TestSupport.idleUntil("the fix on screen", () -> "48.8584  ".equals(text(shipper, "tv_latitude_at_shipment_complete", 0)));

        submit.performClick();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(CreateShipmentService.ACTION_UPDATE_SHIPMENT, update.getAction());
        // Starting the service only records the intent, so the test runs it explicitly.
        TestSupport.runService(update);
        // The entry count goes from 1 to 2 once the entry is logged and stored.
        TestSupport.idleUntil("the entry logged and stored", () -> TestSupport.stored(label).getNumShipmentLogEvents() == 2);

        Shipment row = TestSupport.stored(label);
        assertEquals(IpfsPinata.sha256Hex(photo), row.getPhotoIpfsHash2());
        assertEquals(48.8584, row.getLatitude2(), 0);
        assertEquals(2.2945, row.getLongitude2(), 0);
        // The contract keeps request time in seconds. The row must equal that value times 1000,
        // passed through convertLocalTimeToGMT; for example 1700000000 seconds becomes
        // 1700000000000 ms before conversion.
        long contractSeconds = TestSupport.onNode((web3j, contract) -> contract.getlogEntryRequestTime(label, BigInteger.valueOf(2)).send()).longValue();
        assertEquals(GeneralUtilsConstants.convertLocalTimeToGMT(contractSeconds * 1000), row.getLogEntryRequestTime2());
        TestSupport.idleUntil("the success message", () -> app.getString(R.string.successfully_logged_to_blockchain)
                .equals(text(shipper, "tv_complete_shipment_user_submission_status", 0)));

    }

    @Test
    public void uploadRefusalOrRejectedWriteShowsItsMessageAndEndsTheProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GeneralUtilsConstants.createUserEthereumAddress(app);
        TestSupport.standIns().fund(GeneralUtilsConstants.retrieveUserEthereumAddress(app), BigInteger.TEN.pow(18));
        TestSupport.allowCameraAndLocation();
        // Stored here but unknown to the node, which rejects entries for it.
        Shipment shipment = TestSupport.insert(new Shipment("0xabc", "100009", "Drum", "", ShipmentScreensTest.T, "h1", 0, 0, 1));
        Activity_ShipmentShipper shipper = ShipmentScreensTest.open(shipment);
        Button submit = shipper.findViewById(R.id.btn_submit_close_shipment);
        // One ether is funded above, so the check enables submit.
        TestSupport.idleUntil("the balance check to enable submit", submit::isEnabled);
        shipper.findViewById(R.id.btn_take_photo_add_entry).performClick();
        TestSupport.takePhoto(shipper, TestSupport.image(0x8844AA));
        View progress = shipper.findViewById(R.id.progressbar_complete_shipment);

        submit.performClick();
        Intent refused = shadowOf(app).getNextStartedService();
        // Points uploads at a path the IPFS server doesn't serve, so the upload fails; the setting
        // applies only inside this block.
        TestSupport.withSetting("histopack.pinata.url", TestSupport.standIns().ipfs.url() + "missing/", () -> {
            TestSupport.runService(refused);
            TestSupport.idleUntil("the upload refusal to end the progress", () -> !progress.isShown());
        });
        assertEquals(app.getString(R.string.unable_to_upload_image), text(shipper, "tv_complete_shipment_user_submission_status", 0));

        // The second submit uses the normal upload URL, and the node rejects the write for the
        // unknown label.
        submit.performClick();
        TestSupport.runService(shadowOf(app).getNextStartedService());
        TestSupport.idleUntil("the rejected write to end the progress", () -> !progress.isShown());
        assertEquals(app.getString(R.string.unable_to_write_information_to_smart_contract),
                text(shipper, "tv_complete_shipment_user_submission_status", 0));
        // Neither failure adds an entry, so the count stays at 1.
        assertEquals(1, TestSupport.stored("100009").getNumShipmentLogEvents());
    }

    @Test
    public void grantedPromptsEnableThePhotoAndLocationStopsWithTheScreen() throws Exception {
        TestSupport.allowCameraAndLocation();
        // Both permissions are denied after being allowed, so opening the screen must prompt for
        // them, and the photo button starts disabled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Shipment shipment = new Shipment("0xabc", "100008", "Drum", "", ShipmentScreensTest.T, "h1", 0, 0, 1);
        ActivityController<Activity_ShipmentShipper> screen = ShipmentScreensTest.shipperScreen(shipment).setup();
        Activity_ShipmentShipper shipper = screen.get();
        View photo = shipper.findViewById(R.id.btn_take_photo_add_entry);
        assertFalse(photo.isEnabled());
        TestSupport.grantPromptedPermissions(shipper); // the camera, asked for on opening
        assertTrue(photo.isEnabled());

        // Location granted at the prompt its button opens, and the button tapped again.
        View addLocation = shipper.findViewById(R.id.btn_add_location_add_entry);
        addLocation.performClick();
        TestSupport.grantPromptedPermissions(shipper);
        addLocation.performClick();
        assertTrue(shipper.findViewById(R.id.btn_remove_location_add_entry).isShown());
        // The full teardown must remove every location listener the screen registered.
        screen.pause().stop().destroy();
        assertEquals("no location updates left", 0, TestSupport.locationListeners());
    }

    @Test
    public void leavingBeforeTheBalanceLookupEndsStillTakesItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GeneralUtilsConstants.createUserEthereumAddress(app);
        TestSupport.allowCameraAndLocation();
        Shipment shipment = new Shipment("0xabc", "100010", "Drum", "", ShipmentScreensTest.T, "h1", 0, 0, 1);
        // A node that holds the lookup until the screen is gone, then drops it.
        try (ServerSocket node = new ServerSocket(0)) {
            TestSupport.withSetting("histopack.node.url", "http://127.0.0.1:" + node.getLocalPort() + "/", () -> {
                // The screen is destroyed while its balance lookup is still pending on the
                // listening socket, which accepts nothing.
                ShipmentScreensTest.shipperScreen(shipment).setup().pause().stop().destroy();
                // Closing the socket makes the pending lookup fail. The test expects the
                // insufficient-ether toast even though the screen is gone.
                node.close();
                TestSupport.idleUntil("the lookup's answer", () -> app.getString(R.string.insufficient_ether_logging_disabled_add_ether)
                        .equals(ShadowToast.getTextOfLatestToast()));
            });
        }
    }

    /** The app's create path: the service with the extras Fragment_ShipmentCreate sends. */
    private static String createOnTheNode(Application app) throws Exception {
        // The image goes under the app's files directory, and its absolute path is passed as an
        // extra.
        File image = new File(app.getFilesDir(), "images/histopack_created.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), TestSupport.image(0x22AA55));
        // Latitude and longitude are passed as strings, here "0.0".
        Intent create = new Intent(app, CreateShipmentService.class).setAction(CreateShipmentService.ACTION_CREATE_SHIPMENT)
                .putExtra("SHIPMENT_IDENTIFIER_KEY", "1").putExtra("SHIPMENT_TITLE_KEY", "Bicycle")
                .putExtra("SHIPMENT_NOTES_KEY", "").putExtra("SHIPMENT_IMAGE_FILENAME_KEY", image.getAbsolutePath())
                .putExtra("SHIPMENT_LATITUDE_KEY", "0.0").putExtra("SHIPMENT_LONGITUDE_KEY", "0.0");
        TestSupport.runService(create);
        TestSupport.idleUntil("the shipment created", () -> !inTransit().isEmpty());
        // The label is read back from the stored row rather than taken from the identifier extra
        // "1".
        return inTransit().get(0).getShipmentLabelId();
    }

    private static List<Shipment> inTransit() {
        return TestSupport.database().ShipmentDao().loadShipmentsInTransit().blockingFirst();
    }
}
