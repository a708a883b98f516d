package com.solnetor.histopack;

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
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.solnetor.histopack.contracts.PackageLogs;
import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.AppUpdate.AppUpdater;
import com.solnetor.histopack.utils.CreateShipmentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.ReadonlyTransactionManager;
import org.web3j.tx.gas.DefaultGasProvider;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-ins of stubs/ (started once, settings pointed at them), waiting
 * on Robolectric's paused main looper, and the app's singletons reset between tests.
 */
public final class TestSupport {

    private static StandIns standIns;
    private static Path updateFolder;

    public static synchronized StandIns standIns() throws Exception {
        if (standIns == null) {
            updateFolder = Files.createTempDirectory("histopack-updates");
            Files.createDirectories(updateFolder.resolve("download"));
            standIns = StandIns.start(updateFolder);
        }
        return standIns;
    }

    /** The folder the update stand-in serves; it holds download/. */
    public static Path updateFolder() throws Exception {
        standIns();
        return updateFolder;
    }

    /** Runs the main looper until the condition holds, as results reach it from other threads. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs database work off the main thread, where Room allows it. */
    public static <T> T offMainThread(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static AppDatabase database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    public static Shipment insert(final Shipment shipment) throws Exception {
        return offMainThread(new Callable<Shipment>() {
            @Override
            public Shipment call() {
                database().ShipmentDao().insertShipment(shipment);
                return shipment;
            }
        });
    }

    /** The stored row of a label, read off the main thread. */
    public static Shipment stored(String labelId) {
        return database().ShipmentDao().loadShipmentByLabelId(labelId).blockingFirst();
    }

    /** A device with a camera app answering ACTION_IMAGE_CAPTURE, location on, and the permissions the screens ask for. */
    public static void allowCameraAndLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * Plays the camera app the activity just asked for a photo: writes the photo to the request's
     * EXTRA_OUTPUT (the app's FileProvider) and answers RESULT_OK with no intent, as camera apps
     * given an output usually do.
     */
    public static Uri takePhoto(Activity activity, byte[] photo) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return output;
    }

    /** The person grants what the last permission prompt asks for; Android hands the answer back. */
    public static void grantPromptedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(prompt.requestedPermissions);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, prompt.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[prompt.requestedPermissions.length]); // all PERMISSION_GRANTED (0)
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", prompt.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's location listeners still registered by the app. */
    public static int locationListeners() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().size();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Sets a setting (a system property) for the step, then restores it. */
    public static void withSetting(String setting, String value, Step step) throws Exception {
        String saved = System.getProperty(setting);
        System.setProperty(setting, value);
        try {
            step.run();
        } finally {
            if (saved == null) {
                System.clearProperty(setting);
            } else {
                System.setProperty(setting, saved);
            }
        }
    }

    /** A GPS fix, as the device's location service would deliver it. */
    public static void simulateFix(double latitude, double longitude, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part in startService: creates the IntentService and hands it the start command. */
    public static void runService(Intent intent) {
        Robolectric.buildIntentService(CreateShipmentService.class, intent).create().startCommand(0, 1);
    }

    public interface NodeCall<T> {
        T call(Web3j web3j, PackageLogs contract) throws Exception;
    }

    /** A read from the node stand-in, off the main thread, with the contract the app loads. */
    public static <T> T onNode(final NodeCall<T> call) throws Exception {
        return offMainThread(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Web3j web3j = Web3j.build(new HttpService(standIns().node.url()));
                try {
                    return call.call(web3j, PackageLogs.load("0x363612I7X3m99I6su8E46696W669C273l7JD032w", web3j,
                            new ReadonlyTransactionManager(web3j, null), new DefaultGasProvider()));
                } finally {
                    web3j.shutdown();
                }
            }
        });
    }

    /** A small valid image of one colour. */
    public static byte[] image(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 40, 30);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Closes and drops the database and update singletons and FileProvider's cached roots: each
     * test has a new application and data folder, and they would keep the previous one's. The
     * stand-ins start first, as touching AppUpdater reads its address setting.
     */
    public static void resetSingletons() throws Exception {
        standIns();
        Field database = AppDatabase.class.getDeclaredField("sInstance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((AppDatabase) database.get(null)).close();
            database.set(null, null);
        }
        Field updater = AppUpdater.class.getDeclaredField("sInstance");
        updater.setAccessible(true);
        updater.set(null, null);
        // FileProvider keeps each authority's roots (the files folder) in a static cache.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        Map<?, ?> roots = (Map<?, ?>) fileProviderRoots.get(null);
        synchronized (roots) {
            roots.clear();
        }
    }
}
