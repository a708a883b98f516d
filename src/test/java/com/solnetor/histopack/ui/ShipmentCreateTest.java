/*
 * Drives the whole create-a-shipment flow under Robolectric, from MainActivity's menu through
 * Fragment_ShipmentCreate to the background service and back to the in-transit list. Each test
 * opens the form with openForm or openFundedForm, fills it, and plays the camera and GPS through
 * TestSupport. It then takes the service intent the fragment asked Android to start and runs it
 * with TestSupport.runService. The checks cover the toast, the status text, the stored row and the
 * node's state. The activity and controller fields belong to one test, TestSupport's singletons
 * are reset before and after each test, and the default time zone is restored in tearDown.
 */
package com.solnetor.histopack.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.CreateShipmentService;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.web3j.protocol.core.DefaultBlockParameterName;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.List;
import java.util.TimeZone;

import standin.IpfsPinata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "create a shipment" job, driven as a person and Android would drive it: MainActivity's menu
 * opens Fragment_ShipmentCreate, the test plays the camera, the GPS and the system starting
 * CreateShipmentService, and the stand-ins of stubs/ are the node and Pinata.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentCreateTest {

    /**
     * Ten to the eighteenth wei, one ether, used as the funding, so that the wallet's balance
     * after a create is this amount minus the contract's fee.
     */
    private static final BigInteger ONE_ETHER = BigInteger.TEN.pow(18);
    /**
     * Image bytes made in setUp and handed to the camera. The stored row's first photo hash must
     * equal IpfsPinata.sha256Hex of these same bytes.
     */
    private byte[] photo;
    /**
     * Read when JUnit builds the instance, before any test changes the default zone, so tearDown
     * can put it back and the Asia/Kolkata zone of the first test does not reach later tests.
     */
    private final TimeZone savedTimeZone = TimeZone.getDefault();
    private Application app;
    /**
     * Kept so tearDown can pause, stop and destroy the activity. After recreate() in the rotation
     * test this is still the same controller, while the activity field is reassigned.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Whatever ran before may have left singletons holding its own application's folders.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the form's first opening already holds camera
        // and location permission; the permission test denies some of them again afterwards.
        TestSupport.allowCameraAndLocation();
        photo = TestSupport.image(0x3366CC);

        // setup() runs create, start and resume, so the menu and the shipment lists exist before
        // any test uses them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Null when setUp failed before the activity was built; skipping then keeps the real
        // failure from being hidden by a NullPointerException here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.resetSingletons();
        TimeZone.setDefault(savedTimeZone);
    }

    // ---------------------------------------------------------------------------------------
    // 1. The job with a location, end to end
    // ---------------------------------------------------------------------------------------

    @Test
    public void createsAShipmentWithLocationEndToEnd() throws Exception {
        // A zone away from GMT, so that the stored time's shift shows.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Fragment_ShipmentCreate form = openFundedForm(ONE_ETHER);
        // The wallet was created by the first opening inside openFundedForm, so it can be read
        // only after that call.
        String wallet = GeneralUtilsConstants.retrieveUserEthereumAddress(app);

        enterTitleAndNotes(form, "Grandfather clock", "Fragile, keep upright");
        takePhoto(form);
        double latitude = 48.8584;
        double longitude = 2.2945;
        addLocation(form);
        // The fix is stamped with the current time, so it falls within THRESHOLD_IN_MILLIS and
        // counts as recent when submit is pressed.
        TestSupport.simulateFix(latitude, longitude, System.currentTimeMillis());
        // The fix reaches the screen asynchronously, so the test idles until the label shows it.
        // The latitude is matched with startsWith and the longitude is trimmed because the labels
        // may carry padding around the number.
        TestSupport.idleUntil("the fix on screen",
                () -> text(form, R.id.tv_latitude_at_label_request).startsWith(Double.toString(latitude)));
        assertEquals(Double.toString(longitude), text(form, R.id.tv_longitude_at_label_request).trim());

        // submittedAt and doneAt bracket the whole submit, so the request time the contract
        // records can be checked to lie between them.
        long submittedAt = System.currentTimeMillis();
        // submit only records the service start, because Robolectric does not run services by
        // itself. TestSupport.runService then plays the system and runs it.
        Intent service = submit(form);
        assertEquals(CreateShipmentService.ACTION_CREATE_SHIPMENT, service.getAction());
        assertEquals(CreateShipmentService.class.getName(), service.getComponent().getClassName());
        TestSupport.runService(service);

        final String successToast = successToast();
        TextView status = form.getView().findViewById(R.id.tv_shipment_user_submission_status);
        // The success toast appears only after the service reports back to the main thread, so the
        // test idles for it rather than checking right away.
        TestSupport.idleUntil("the success toast", () -> successToast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.successfully_logged_to_blockchain), status.getText().toString());
        long doneAt = System.currentTimeMillis();

        // The host closed the form (onShipmentCreated) and its in-transit list shows the new row.
        final RecyclerView inTransit = activity.findViewById(R.id.rv_shipments_in_transit);
        // Both conditions must hold together: the back stack is empty, meaning the host popped the
        // form, and the in-transit list has laid out exactly the one new row.
        TestSupport.idleUntil("the new row in the in-transit list",
                () -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0 && inTransit.getChildCount() == 1);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(activity.findViewById(R.id.ll_shipment_lists).isShown());
        assertEquals("Grandfather clock",
                ((TextView) inTransit.getChildAt(0).findViewById(R.id.tv_item_shipment_title)).getText().toString());
        assertEquals("Entries: 1", ((TextView) inTransit.getChildAt(0)
                .findViewById(R.id.tv_item_shipment_number_of_shipment_log_events)).getText().toString());

        // The stored row.
        List<Shipment> rows = TestSupport.offMainThread(() -> TestSupport.database().ShipmentDao().loadAllShipments().blockingFirst());
        // The rows are read through TestSupport.offMainThread and blockingFirst, which waits for
        // the DAO's first emission of all stored shipments.
        assertEquals(1, rows.size());
        Shipment row = rows.get(0);
        String trackingNumber = row.getShipmentLabelId();
        assertFalse("a tracking number from the node", trackingNumber.isEmpty());
        // The same row is found again by its tracking number through TestSupport.stored, which
        // shows the label is the key the other screens load by.
        assertEquals(trackingNumber, TestSupport.offMainThread(() -> TestSupport.stored(trackingNumber)).getShipmentLabelId());
        assertEquals(wallet.toLowerCase(), row.getShipperEthereumAddress().toLowerCase());
        assertEquals("Grandfather clock", row.getShipmentTitle());
        assertEquals("Fragile, keep upright", row.getShipmentNotes());
        // Status 1 is the value whose rows the in-transit list shows; the other screens test
        // treats status 2 as complete.
        assertEquals(1, row.getShipmentStatus());
        assertEquals(1, row.getNumShipmentLogEvents());
        assertEquals(IpfsPinata.sha256Hex(photo), row.getPhotoIpfsHash1());
        assertEquals(latitude, row.getLatitude1(), 0);
        assertEquals(longitude, row.getLongitude1(), 0);
        // Only entry 1 was logged, so the second entry's photo hash is still the empty string.
        assertEquals("", row.getPhotoIpfsHash2());

        // Entry 1's request time is the contract's, in seconds, made millis and shifted to GMT.
        BigInteger contractSeconds = TestSupport.onNode((web3j, contract) -> contract.getlogEntryRequestTime(trackingNumber, BigInteger.ONE).send());
        // TestSupport.onNode runs the call against the node; index ONE asks for entry 1 of this
        // tracking number, and a positive value proves the node stored it.
        assertTrue("the node knows the tracking number", contractSeconds.signum() > 0);
        // The contract keeps whole seconds, so the bounds divide the millis by 1000. For example,
        // a submittedAt of 1000500 ms gives a lower bound of 1000 s, and the +1 allows the
        // recorded second to round past doneAt.
        assertTrue(contractSeconds.longValue() >= submittedAt / 1000 && contractSeconds.longValue() <= doneAt / 1000 + 1);
        // The row keeps millis passed through convertLocalTimeToGMT. Under Asia/Kolkata, which is
        // 5:30 ahead of GMT, storing the raw contract time would differ from this expected value.
        assertEquals(GeneralUtilsConstants.convertLocalTimeToGMT(contractSeconds.longValue() * 1000L), row.getLogEntryRequestTime1());

        // The fee left the wallet on the node.
        BigInteger fee = TestSupport.onNode((web3j, contract) -> contract.getFeePaymentAmount().send());
        BigInteger balance = TestSupport.onNode((web3j, contract) -> web3j.ethGetBalance(wallet, DefaultBlockParameterName.LATEST).send().getBalance());
        // An exact equality, so the contract's fee must be the only amount taken from the wallet
        // for the create.
        assertEquals(ONE_ETHER.subtract(fee), balance);
        assertTrue(fee.signum() > 0);
    }

    // ---------------------------------------------------------------------------------------
    // 2. The checks that block a submit
    // ---------------------------------------------------------------------------------------

    @Test
    public void incompleteOrStaleFieldsBlockTheSubmit() throws Exception {
        // Every block below uses the same form, and each one fixes the previous problem, so
        // exactly one message is expected per click.
        Fragment_ShipmentCreate form = openFundedForm(ONE_ETHER);

        // Empty title (notes alone don't count), with a recent photo.
        enterTitleAndNotes(form, "   ", "notes only");
        takePhoto(form);
        // A title of spaces counts as empty even though the notes are filled. The photo is recent
        // and no location was requested, so the title message is the only one.
        clickSubmitExpectingBlock(form, R.string.enter_package_title);
        // The failed check also marks the title field by setting its background from
        // red_error_rectangle, which the shadow drawable reports as its source resource.
        assertEquals(R.drawable.red_error_rectangle,
                shadowOf(((EditText) form.getView().findViewById(R.id.et_shipment_title)).getBackground()).getCreatedFromResId());

        // Location added, no fix yet.
        enterTitleAndNotes(form, "Rowing boat", "");
        // Adding the location requests a fix that has not arrived, so the recent-location message
        // is now the only reason to block.
        addLocation(form);
        // The location row becomes visible as soon as location is added, before any fix arrives.
        assertTrue(form.getView().findViewById(R.id.ll_location_at_label_request_label).isShown());
        clickSubmitExpectingBlock(form, R.string.allow_recent_location);

        // Location added, but the only fix is older than the threshold.
        long stale = System.currentTimeMillis() - GeneralUtilsConstants.THRESHOLD_IN_MILLIS - 60_000;
        // Stamped a minute past the threshold, so the fix is on screen but still too old. For
        // example, with a threshold of T ms, the fix is T + 60000 ms old.
        TestSupport.simulateFix(10.5, 20.25, stale);
        TestSupport.idleUntil("the stale fix on screen",
                () -> text(form, R.id.tv_latitude_at_label_request).startsWith("10.5"));
        // The fix has arrived but is stale, so the same location message blocks the submit again.
        clickSubmitExpectingBlock(form, R.string.allow_recent_location);

        // No recent photo: a new form, with a title and no photo.
        activity.onBackPressed();
        // Drains the pop of the back stack so the next openForm starts from an empty container.
        shadowOf(Looper.getMainLooper()).idle();
        // A new fragment instance has no photo, which isolates the photo check.
        Fragment_ShipmentCreate second = openForm();
        // Submit is off until the new form's balance check finishes, and clickSubmitExpectingBlock
        // requires an enabled button.
        TestSupport.idleUntil("submit enabled", () -> submitButton(second).isEnabled());
        enterTitleAndNotes(second, "Rowing boat", "");
        clickSubmitExpectingBlock(second, R.string.take_recent_photo);

        // All three together in one toast, one line each.
        enterTitleAndNotes(second, "", "");
        // Title empty, no photo, and a location with no fix, so all three checks fail at once.
        addLocation(second);
        submitButton(second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The messages come in the order title, photo, location, each ending with a newline, the
        // same trailing newline that clickSubmitExpectingBlock expects for a single message.
        assertEquals(app.getString(R.string.enter_package_title) + "\n" + app.getString(R.string.take_recent_photo) + "\n"
                + app.getString(R.string.allow_recent_location) + "\n", ShadowToast.getTextOfLatestToast());
        assertNull("no service started", shadowOf(app).getNextStartedService());
    }

    // ---------------------------------------------------------------------------------------
    // 3. What submit waits for: a funded wallet and the permissions
    // ---------------------------------------------------------------------------------------

    @Test
    public void grantingThePermissionPromptEnablesSubmit() throws Exception {
        // A funded wallet, and a first opening before the app holds its permissions.
        GeneralUtilsConstants.createUserEthereumAddress(app);
        // The wallet is funded before the only opening, so the balance check can pass and the
        // permissions are the one thing left to wait for.
        TestSupport.standIns().fund(GeneralUtilsConstants.retrieveUserEthereumAddress(app), ONE_ETHER);
        // Denying camera and storage makes the form prompt for them when it opens.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment_ShipmentCreate form = openForm();
        // Answers the prompt the activity raised, granting what it asked for, which lets the form
        // finish its checks.
        TestSupport.grantPromptedPermissions(activity);
        TestSupport.idleUntil("submit enabled once granted", () -> submitButton(form).isEnabled());
    }

    /**
     * Submit needs a wallet with ether. This test checks both ways of lacking it: a wallet that
     * was just made, and an existing wallet whose balance is zero.
     */
    @Test
    public void unfundedWalletDisablesSubmit() throws Exception {
        // First use: the wallet is made, and submit stays off until it has ether.
        Fragment_ShipmentCreate first = openForm();
        String wallet = GeneralUtilsConstants.retrieveUserEthereumAddress(app);
        // A new address is 0x followed by exactly 40 lowercase hex digits.
        assertTrue("a wallet address: " + wallet, wallet.matches("0x[0-9a-f]{40}"));
        // 66 characters, which fits a 0x prefix and 64 hex digits.
        assertEquals(66, GeneralUtilsConstants.retrieveUserEthereumAddressPrivateKey(app).length());
        assertFalse(submitButton(first).isEnabled());
        // The first opening creates the wallet and says it needs ether without reading any
        // balance.
        assertEquals(app.getString(R.string.wallet_address_logging_disable_add_ether), ShadowToast.getTextOfLatestToast());

        // Opened again with the wallet at zero on the node: the balance check fails.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the first opening's toast so the wait below can only be met by the second
        // opening's balance message.
        ShadowToast.reset();
        Fragment_ShipmentCreate second = openForm();
        final String insufficient = app.getString(R.string.insufficient_ether_logging_disabled_add_ether);
        TestSupport.idleUntil("the insufficient-ether toast", () -> insufficient.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submitButton(second).isEnabled());
        // Opening the form again reuses the stored wallet rather than making a new one.
        assertEquals(wallet, GeneralUtilsConstants.retrieveUserEthereumAddress(app));

    }

    // ---------------------------------------------------------------------------------------
    // 4. Upload and node failures
    // ---------------------------------------------------------------------------------------

    @Test
    public void uploadOrNodeFailureShowsItsMessageAndStoresNoRow() throws Exception {
        // One form is submitted three times. Each failure must end the progress and leave submit
        // enabled, because submit() asserts that before it clicks.
        Fragment_ShipmentCreate form = openFundedForm(ONE_ETHER);
        String wallet = GeneralUtilsConstants.retrieveUserEthereumAddress(app);
        enterTitleAndNotes(form, "Harp", "");
        takePhoto(form);
        TextView status = form.getView().findViewById(R.id.tv_shipment_user_submission_status);

        // Pinata unreachable.
        Intent first = submit(form);
        // The Pinata URL is pointed at a closed port for this run only; withSettingAtClosedPort
        // restores it afterwards, so the next step reaches Pinata again.
        withSettingAtClosedPort("histopack.pinata.url", () -> {
            TestSupport.runService(first);
            TestSupport.idleUntil("the upload failure on screen",
                    () -> app.getString(R.string.unable_to_upload_image).equals(status.getText().toString()));
        });
        // The progress bar is hidden again after a failure, which the next submit needs so that it
        // can assert the bar reappears.
        assertFalse("the failure ends the progress", form.getView().findViewById(R.id.progressbar_submit_new_shipment).isShown());

        // The node unreachable (Pinata back).
        Intent second = submit(form);
        // Pinata is reachable again, so this failure can only come from the node connection and
        // must show the node message.
        withSettingAtClosedPort("histopack.node.url", () -> {
            TestSupport.runService(second);
            TestSupport.idleUntil("the node failure on screen",
                    () -> app.getString(R.string.unable_to_connect_to_blockchain_node).equals(status.getText().toString()));
        });

        // Pinata answers with an error status.
        Intent third = submit(form);
        // The Pinata URL points at a path under the IPFS server's own URL that answers with an
        // error status, so the service gets a reply it must treat as a failed upload.
        TestSupport.withSetting("histopack.pinata.url", TestSupport.standIns().ipfs.url() + "missing/", () -> {
            TestSupport.runService(third);
            TestSupport.idleUntil("the upload refusal on screen",
                    () -> app.getString(R.string.unable_to_upload_image).equals(status.getText().toString()));
        });
        assertFalse(form.getView().findViewById(R.id.progressbar_submit_new_shipment).isShown());

        // Neither stored a row nor closed the form, and the wallet kept its ether.
        List<Shipment> rows = TestSupport.offMainThread(() -> TestSupport.database().ShipmentDao().loadAllShipments().blockingFirst());
        // None of the three failures stored anything locally.
        assertEquals(0, rows.size());
        // One back-stack entry means the form is still open, since the host closes it only on
        // success.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(form.isAdded());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_shipments_in_transit)).getChildCount());
        // The balance is still exactly the funding, so no failure reached the contract's payment.
        assertEquals(ONE_ETHER, TestSupport.onNode((web3j, contract) -> web3j.ethGetBalance(wallet, DefaultBlockParameterName.LATEST).send().getBalance()));
    }

    // ---------------------------------------------------------------------------------------
    // 5. A rotated form
    // ---------------------------------------------------------------------------------------

    @Test
    public void rotatedFormReportsOnceAndStopsItsLocationWhenClosed() throws Exception {
        Fragment_ShipmentCreate form = openFundedForm(ONE_ETHER);
        // Location updates are requested before the rotation, so the test can check that closing
        // the form after it stops them.
        addLocation(form);
        // recreate() builds a new activity. The assertSame below shows the form fragment instance
        // is kept across it.
        controller.recreate();
        // The field must point at the new activity, because later assertions and helpers look
        // views up through it.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the form is kept", form, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // Submit turns off while the recreated form checks again, so the test waits for it to come
        // back on.
        TestSupport.idleUntil("submit enabled again", () -> submitButton(form).isEnabled());

        enterTitleAndNotes(form, "Cello", "");
        takePhoto(form);
        TestSupport.simulateFix(1.5, 2.5, System.currentTimeMillis());
        Intent service = submit(form);
        // Cleared after submit and before the service runs, so the count below includes only the
        // toasts the service's result produces.
        ShadowToast.reset();
        TestSupport.runService(service);
        TestSupport.idleUntil("the form closed", () -> !form.isAdded());
        // Exactly one toast shows that the result is reported once and not once per activity
        // instance the form has lived in.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(successToast(), ShadowToast.getTextOfLatestToast());
        // No location listener is left registered after the form closes.
        assertEquals("no location updates left", 0, TestSupport.locationListeners());
    }

    // ---------------------------------------------------------------------------------------
    // The person's and Android's parts
    // ---------------------------------------------------------------------------------------

    /** Chooses "new shipment" from MainActivity's menu and returns the form it shows. */
    private Fragment_ShipmentCreate openForm() throws Exception {
        // The PopupMenu serves only as a source of an empty Menu for the activity to inflate its
        // options into.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.fragment_container));
        activity.onCreateOptionsMenu(popup.getMenu());
        assertNotNull("the menu has the new-shipment item", popup.getMenu().findItem(R.id.action_new_shipment));
        // Selecting the item must be handled, which means the activity returns true.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_shipment)));
        // The fragment transaction runs on the main looper, so the looper is idled before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue("the form shows: " + shown, shown instanceof Fragment_ShipmentCreate);
        assertTrue(shown.isResumed());
        return (Fragment_ShipmentCreate) shown;
    }

    /**
     * The first opening makes the wallet; it is funded on the node, and the form is left and
     * opened again, whose balance check then enables submit.
     */
    private Fragment_ShipmentCreate openFundedForm(BigInteger wei) throws Exception {
        // The first opening creates the wallet, and with no ether submit stays off.
        Fragment_ShipmentCreate first = openForm();
        String wallet = GeneralUtilsConstants.retrieveUserEthereumAddress(app);
        assertFalse("a wallet was made", wallet.isEmpty());
        assertFalse(submitButton(first).isEnabled());
        // Funds the new address on the node through TestSupport.standIns().fund.
        TestSupport.standIns().fund(wallet, wei);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The form has left the back stack, so the next openForm builds a new fragment whose
        // balance check runs against the funded wallet.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        Fragment_ShipmentCreate form = openForm();
        // The balance check ends asynchronously, so the test waits until it enables submit.
        TestSupport.idleUntil("submit enabled by the balance check", () -> submitButton(form).isEnabled());
        return form;
    }

    /**
     * Sets both fields without idling; the values are read only when submit is clicked.
     */
    private static void enterTitleAndNotes(Fragment_ShipmentCreate form, String title, String notes) {
        ((EditText) form.getView().findViewById(R.id.et_shipment_title)).setText(title);
        ((EditText) form.getView().findViewById(R.id.et_shipment_notes)).setText(notes);
    }

    /** Taps the camera button and plays the camera app: writes the photo to EXTRA_OUTPUT, answers OK. */
    private void takePhoto(Fragment_ShipmentCreate form) throws Exception {
        // The tap makes the fragment launch the camera, and TestSupport.takePhoto answers that
        // launch.
        form.getView().findViewById(R.id.btn_take_photo_at_label_request).performClick();
        // Writes the bytes to the Uri the fragment passed as EXTRA_OUTPUT, answers OK, and returns
        // that Uri.
        Uri output = TestSupport.takePhoto(activity, photo);
        // The output must be a content Uri under the app's own authority, with a path under
        // /images/.
        assertEquals("content", output.getScheme());
        assertEquals("com.solnetor.histopack", output.getAuthority());
        assertTrue(output.getPath(), output.getPath().startsWith("/images/"));
    }

    /** Taps "add location" with permission and location on. */
    private void addLocation(Fragment_ShipmentCreate form) {
        // The click below only adds a location when location is enabled, so that is asserted
        // first.
        assertTrue(Fragment_ShipmentCreate.isLocationEnabled(activity));
        form.getView().findViewById(R.id.btn_add_location_at_label_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the remove-location button shows",
                form.getView().findViewById(R.id.btn_remove_location_at_label_request).isShown());
    }

    /** Taps submit and returns the service start the fragment asked Android for. */
    private Intent submit(Fragment_ShipmentCreate form) {
        // Asserted first, because clicking a disabled button would start nothing and the failure
        // below would point to the wrong cause.
        assertTrue(submitButton(form).isEnabled());
        submitButton(form).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent from the shadow's queue, so a later call sees
        // only services started afterwards.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the service was started; toast: " + ShadowToast.getTextOfLatestToast(), started);
        // The progress bar shows from the click until the service reports back.
        assertTrue(form.getView().findViewById(R.id.progressbar_submit_new_shipment).isShown());
        return started;
    }

    private void clickSubmitExpectingBlock(Fragment_ShipmentCreate form, int message) {
        // Clears earlier toasts so the latest toast is the one from this click.
        ShadowToast.reset();
        assertTrue(submitButton(form).isEnabled());
        submitButton(form).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One failed check yields one line ending in a newline, the same format as the combined
        // message.
        assertEquals(app.getString(message) + "\n", ShadowToast.getTextOfLatestToast());
        assertNull("no service started", shadowOf(app).getNextStartedService());
        // A blocked submit must neither start the service nor show progress.
        assertFalse(form.getView().findViewById(R.id.progressbar_submit_new_shipment).isShown());
    }

    /** Points a setting at a port nobody listens on for the step, then restores it. */
    private static void withSettingAtClosedPort(String setting, TestSupport.Step step) throws Exception {
        int port;
        // Port 0 asks the system for a free port. The socket is closed before the URL is used, so
        // connecting to that port is normally refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TestSupport.withSetting(setting, "http://127.0.0.1:" + port + "/", step);
    }

    private String successToast() {
        // The toast has two lines, and the second prints the fee through Float.toString. For
        // example, a fee of 0.5 prints as "0.5", so the text matches only if the app formats the
        // fee the same way.
        return app.getString(R.string.tracking_number_created_data_logged) + "\n"
                + Float.toString(GeneralUtilsConstants.TRANSVERIFY_CREATE_LOG_ETHER_FEE.floatValue()) + " "
                + app.getString(R.string.ether_fee_debited);
    }

    private static Button submitButton(Fragment_ShipmentCreate form) {
        return form.getView().findViewById(R.id.btn_submit_new_shipment);
    }

    private static String text(Fragment_ShipmentCreate form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }
}
