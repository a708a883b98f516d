/*
 * Covers the screens that show stored shipments: MainActivity's two lists,
 * Activity_ShipmentShipper, Activity_ShipmentComplete and Activity_ShipmentConsumerLookup. Rows
 * are put in the database through TestSupport, and each screen is opened with the intent the app
 * itself would use, carrying the Shipment under SHIPMENT_BUNDLE_KEY. The static helpers build
 * those intents and find views by composed resource names. Two waits are used:
 * TestSupport.idleUntil for database-driven updates, and waitWithClock where Picasso or the action
 * bar waits on the fake clock. The helpers are static and not private, so other classes in the
 * package can call them.
 */
package com.solnetor.histopack.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import standin.IpfsPinata;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipmentScreensTest {

    /**
     * A fixed base time in GMT millis; each entry's time is this value plus an offset.
     */
    static final long T = 1_700_000_000_000L;

    /**
     * There is no setup step; each test builds what it needs, and only the singletons are reset
     * afterwards.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void tapOnARowOpensItsScreenWithThatRowsShipment() throws Exception {
        // The last constructor argument is the status: 1 puts the row in the in-transit list and 2
        // puts it in the complete list.
        TestSupport.insert(new Shipment("0xabc", "100001", "Bicycle", "", T, "h1", 0, 0, 1));
        TestSupport.insert(new Shipment("0xabc", "100002", "Piano", "", T, "h2", 0, 0, 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView inTransit = main.findViewById(R.id.rv_shipments_in_transit);
        RecyclerView complete = main.findViewById(R.id.rv_shipments_complete);
        TestSupport.idleUntil("both lists", () -> inTransit.getChildCount() == 1 && complete.getChildCount() == 1);

        // A tap on a row starts a screen that depends on the row's status, and the started intent
        // carries that row's Shipment.
        inTransit.getChildAt(0).performClick();
        assertOpened(shadowOf(main).getNextStartedActivity(), Activity_ShipmentShipper.class, "100001");
        complete.getChildAt(0).performClick();
        assertOpened(shadowOf(main).getNextStartedActivity(), Activity_ShipmentComplete.class, "100002");
    }

    @Test
    public void historyShowsEntriesUpToTheCountWithTimePhotoAndLocationOrItsAbsence() throws Exception {
        // The photo is uploaded first, so the gateway can serve it under the returned hash and
        // Picasso can load it.
        String photo = upload(TestSupport.image(0x3366CC));
        Shipment shipment = new Shipment("0xabc", "100003", "Piano", "", T, photo, 52.52, 13.405, 2);
        // Entries 2 and 3 follow one and two minutes after the first. Entry 2 has no coordinates,
        // and entry 3 has only a longitude.
        shipment.logAdditionalData(2, T + 60_000, photo, 0, 0);
        shipment.logAdditionalData(3, T + 120_000, photo, 0, 12.5); // one coordinate only: not provided
        TestSupport.insert(shipment);

        Activity_ShipmentComplete activity = Robolectric.buildActivity(Activity_ShipmentComplete.class,
                shipmentIntent(Activity_ShipmentComplete.class, shipment)).setup().get();
        // n = 0 makes the helpers look up the bare id, which here holds the entry count.
        TestSupport.idleUntil("the log", () -> "3".equals(text(activity, "tv_number_of_shipment_log_events", 0)));

        long[] times = {T, T + 60_000, T + 120_000};
        // Each slot's time is the stored GMT time shown in local time, formatted as local()
        // computes it.
        for (int n = 1; n <= 3; n++) {
            assertEquals(View.VISIBLE, view(activity, "cv_entry", n).getVisibility());
            assertEquals(local(times[n - 1]), text(activity, "tv_time", n));
        }
        // Composes the id ll_location1_label.
        assertEquals(View.VISIBLE, view(activity, "ll_location", 1, "_label").getVisibility());
        // The latitude is shown with two trailing spaces before the longitude.
        assertEquals("52.52  ", text(activity, "tv_latitude", 1));
        assertEquals("13.405", text(activity, "tv_longitude", 1));
        assertEquals(View.GONE, view(activity, "tv_location_not_provided", 1).getVisibility());
        // Both a 0, 0 pair and a pair with one zero coordinate show "not provided" and no map.
        for (int n = 2; n <= 3; n++) {
            assertEquals(View.GONE, view(activity, "ll_location", n, "_label").getVisibility());
            assertEquals(View.VISIBLE, view(activity, "tv_location_not_provided", n).getVisibility());
            assertEquals(View.GONE, view(activity, "iv_map_location", n).getVisibility());
        }
        // Slots past the entry count stay hidden.
        assertEquals(View.GONE, view(activity, "cv_entry", 4).getVisibility());
        assertEquals(View.GONE, view(activity, "cv_entry", 5).getVisibility());

        // Image loads finish only as fake time advances, so the ordinary idle wait would never see
        // them.
        waitWithClock("photos and map from the stand-ins", () -> loaded(activity, "iv_photo", 1)
                && loaded(activity, "iv_photo", 2) && loaded(activity, "iv_photo", 3) && loaded(activity, "iv_map_location", 1));
        // A complete shipment (status 2) offers no archive or consumer items.
        assertNull(toolbarMenu(activity).findItem(R.id.action_archive_shipment));
        assertNull(toolbarMenu(activity).findItem(R.id.action_goto_consumer));
    }

    @Test
    public void historyMenuOnceLoadedOpensConsumerLookupShowingThatLog() throws Exception {
        // The row is stored only after the action bar has built its menu, so the load ends later.
        Shipment shipment = new Shipment("0xabc", "100004", "Lamp", "", T, "h", 0, 0, 1);
        // The screen opens before the row exists, so the history cannot load yet.
        Activity_ShipmentShipper shipper = open(shipment);
        Menu menu = toolbarMenu(shipper);
        // The archive item comes from the add-entry part and appears without the stored row.
        waitWithClock("the add entry's item in the action bar", () -> menu.findItem(R.id.action_archive_shipment) != null);
        // The consumer item belongs to the history, so it is still missing while the history has
        // not loaded.
        assertNull(menu.findItem(R.id.action_goto_consumer));
        TestSupport.insert(shipment);
        // The screen watches the database, so the insert alone makes the history load and add its
        // items.
        waitWithClock("the history's items once it has loaded", () -> menu.findItem(R.id.action_goto_consumer) != null);

        menu.performIdentifierAction(R.id.action_goto_consumer, 0);
        Intent lookup = shadowOf(shipper).getNextStartedActivity();
        assertEquals(Activity_ShipmentConsumerLookup.class.getName(), lookup.getComponent().getClassName());
        // The lookup is given the tracking number alone, and the consumer screen loads the log
        // from it.
        assertEquals("100004", lookup.getStringExtra("TRACKING_NUMBER_BUNDLE_KEY"));

        Activity_ShipmentConsumerLookup consumer = Robolectric.buildActivity(Activity_ShipmentConsumerLookup.class, lookup).setup().get();
        TestSupport.idleUntil("the consumer's log", () -> "1".equals(text(consumer, "tv_number_of_shipment_log_events", 0)));
        // The consumer screen shows entry 1's time in local time, in the same format as the
        // history.
        assertEquals(local(T), text(consumer, "tv_time", 1));
    }

    @Test
    public void archiveFromEitherMenuMovesTheStoredShipmentToCompleteAndCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView inTransit = main.findViewById(R.id.rv_shipments_in_transit);
        RecyclerView complete = main.findViewById(R.id.rv_shipments_complete);
        // Each intent will carry a copy made before entry 2 was logged. The checks at the end show
        // that archiving works from the stored row: two entries and the later photo hash, not the
        // older copy.
        Shipment first = staleParcel("100005");
        Shipment second = staleParcel("100006");
        TestSupport.idleUntil("both in transit", () -> inTransit.getChildCount() == 2 && complete.getChildCount() == 0);

        // Archives through the history's menu item.
        Activity_ShipmentShipper fromHistory = open(first);
        Menu menu = toolbarMenu(fromHistory);
        waitWithClock("the archive item", () -> menu.findItem(R.id.action_archive_shipment) != null);
        menu.performIdentifierAction(R.id.action_archive_shipment, 0);
        TestSupport.idleUntil("the history's archive to close the screen", fromHistory::isFinishing);

        // Archives through the add-entry fragment's own options handler, called directly with a
        // menu item.
        Activity_ShipmentShipper fromAddEntry = open(second);
        fromAddEntry.getSupportFragmentManager().findFragmentById(R.id.add_entry_container)
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_archive_shipment));
        TestSupport.idleUntil("the add entry's archive to close the screen", fromAddEntry::isFinishing);

        for (String label : new String[]{"100005", "100006"}) {
            Shipment row = TestSupport.stored(label);
            assertEquals(2, row.getShipmentStatus());
            assertEquals(2, row.getNumShipmentLogEvents());
            // The value logged after the copy was taken survives the archive, so the stored row
            // was not overwritten by the older copy.
            assertEquals("logged later", row.getPhotoIpfsHash2());
        }
        // The main screen sees the status change and moves both rows into the complete list.
        TestSupport.idleUntil("both in the complete list", () -> inTransit.getChildCount() == 0 && complete.getChildCount() == 2);
    }

    @Test
    public void addEntryFormGivesWayToTheLimitNoticeAtFiveEntries() throws Exception {
        Shipment shipment = new Shipment("0xabc", "100007", "Crate", "", T, "h1", 0, 0, 1);
        for (int n = 2; n <= 4; n++) {
            // Entries 2 to 4 are added, which with entry 1 makes four, one under the limit.
            shipment.logAdditionalData(n, T + n, "h" + n, 0, 0);
        }
        TestSupport.insert(shipment);
        Activity_ShipmentShipper shipper = open(shipment);
        TestSupport.idleUntil("four entries", () -> "4".equals(text(shipper, "tv_number_of_shipment_log_events", 0)));
        assertEquals(View.VISIBLE, shipper.findViewById(R.id.ll_add_entry).getVisibility());
        assertEquals(View.VISIBLE, shipper.findViewById(R.id.btn_submit_close_shipment).getVisibility());
        assertEquals(View.GONE, shipper.findViewById(R.id.tv_log_entry_limit_reached_notice).getVisibility());

        // A fresh stored copy is updated, so the change goes through the database the screen is
        // watching.
        Shipment fifth = TestSupport.stored("100007");
        fifth.logAdditionalData(5, T + 5, "h5", 0, 0);
        TestSupport.offMainThread(() -> { TestSupport.database().ShipmentDao().updateShipment(fifth); return null; });
        // At five entries the screen swaps the add-entry form and the close button for the limit
        // notice.
        TestSupport.idleUntil("the limit notice", () -> shipper.findViewById(R.id.tv_log_entry_limit_reached_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shipper.findViewById(R.id.ll_add_entry).getVisibility());
        assertEquals(View.GONE, shipper.findViewById(R.id.btn_submit_close_shipment).getVisibility());
        assertEquals(View.VISIBLE, view(shipper, "cv_entry", 5).getVisibility());
    }

    /** A stored in-transit shipment whose parcel (returned) lacks the entry logged after it. */
    private static Shipment staleParcel(String label) throws Exception {
        // Stores entry 1, takes the copy that the caller will use, then logs entry 2 on a second
        // copy and writes that one back.
        TestSupport.insert(new Shipment("0xabc", label, "Box", "", T, "h1", 0, 0, 1));
        Shipment parcel = TestSupport.stored(label);
        Shipment later = TestSupport.stored(label);
        later.logAdditionalData(2, T + 1_000, "logged later", 0, 0);
        TestSupport.offMainThread(() -> { TestSupport.database().ShipmentDao().updateShipment(later); return null; });
        return parcel;
    }

    private static void assertOpened(Intent intent, Class<?> screen, String label) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Compares tracking numbers, since the Shipment arrives as a Parcelable extra.
        assertEquals(label, ((Shipment) intent.getParcelableExtra("SHIPMENT_BUNDLE_KEY")).getShipmentLabelId());
    }

    static Intent shipmentIntent(Class<?> screen, Shipment shipment) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SHIPMENT_BUNDLE_KEY", shipment);
    }

    /** The shipper's screen for the shipment, not yet started. */
    static ActivityController<Activity_ShipmentShipper> shipperScreen(Shipment shipment) {
        return Robolectric.buildActivity(Activity_ShipmentShipper.class, shipmentIntent(Activity_ShipmentShipper.class, shipment));
    }

    static Activity_ShipmentShipper open(Shipment shipment) {
        return shipperScreen(shipment).setup().get();
    }

    /** The options menu as the action bar shows it. */
    static Menu toolbarMenu(Activity activity) {
        // The appcompat action bar is a Toolbar, and its menu holds the items the screen actually
        // added.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static View view(Activity activity, String name, int n, String... suffix) {
        // Builds the id name with the number when n is above 0 and the optional suffix. For
        // example, ("ll_location", 1, "_label") gives ll_location1_label, and
        // ("tv_number_of_shipment_log_events", 0) gives the bare name.
        String id = name + (n > 0 ? n : "") + (suffix.length > 0 ? suffix[0] : "");
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    static String text(Activity activity, String name, int n) {
        return ((TextView) view(activity, name, n)).getText().toString();
    }

    static String local(long gmtMillis) {
        // Turns GMT millis into local time and then formats them, producing the text the screens
        // are expected to show.
        return GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(gmtMillis));
    }

    /** Picasso sets its own drawable only for a loaded image (placeholder and error are plain). */
    static boolean loaded(Activity activity, String name, int n) {
        ImageView image = (ImageView) view(activity, name, n);
        // Compares by class name, since that Picasso class is not referenced directly here.
        return image.getDrawable() != null && image.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable");
    }

    /** Like TestSupport.idleUntil, but moves the fake clock: Picasso and the action bar wait on it. */
    static void waitWithClock(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the fake clock by 100 ms and sleeping 50 ms of real
        // time, so a wait lasts at most 20 s of looper time and at least 10 s of real time before
        // it fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives background loads on other threads time to finish.
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Puts the bytes on the IPFS stand-in, so its gateway serves them under their hash. */
    static String upload(byte[] bytes) throws Exception {
        // A multipart form with a single file part, named as a PNG image.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "photo.png", RequestBody.create(MediaType.get("image/png"), bytes)).build();
        // Posts to the pinning path on the IPFS server that TestSupport.standIns() exposes; the
        // Response is closed by the try block.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(TestSupport.standIns().ipfs.url() + "pinning/pinFileToIPFS").post(body).build()).execute()) {
            assertTrue(response.isSuccessful());
        }
        // Returns the SHA-256 hex of the bytes, the hash that the shipment rows and the gateway
        // use.
        return IpfsPinata.sha256Hex(bytes);
    }
}
