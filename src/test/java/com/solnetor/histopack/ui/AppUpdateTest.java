/*
 * Drives the app update screen from MainActivity's options menu. deploy writes
 * download/deployedVersion.json under TestSupport.updateFolder() to describe the deployed build,
 * and a matching APK file can be placed beside it. openUpdateScreen waits until the network pool
 * has finished checking. A newer code than the current 20 shows the download button; the button
 * asks for a document, and chooseDocument answers with a URI whose writes land in memory. The test
 * then compares the saved bytes and the install intent that follows, or, when the file is missing,
 * the error message.
 */
package com.solnetor.histopack.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.utils.AppExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The document the fake picker returns. Writes to it go to a registered in-memory stream, and
     * the install intent must point at this same URI.
     */
    private static final Uri DOCUMENT = Uri.parse("content://com.android.providers.downloads.documents/document/1");

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void newerDeployedVersionIsDownloadedToTheChosenDocumentAndInstalled() throws Exception {
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        // The APK is written at the path named by deploy's download URL, so the bytes served for
        // the download are exactly apk.
        Files.write(TestSupport.updateFolder().resolve("download/histopack-1.0.19.apk"), apk);
        // Code 21 is above the current 20 that the screen shows, so the download button must be
        // visible.
        deploy(21, "download/histopack-1.0.19.apk", "Faster maps");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View button = openUpdateScreen(activity, "21");
        assertEquals("20", text(activity, R.id.tv_current_version));
        assertEquals("Faster maps", text(activity, R.id.tv_deployed_version_notes));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        // The suggested file name is the last path segment of the download URL.
        assertEquals("histopack-1.0.19.apk", request.getStringExtra(Intent.EXTRA_TITLE));
        ByteArrayOutputStream written = chooseDocument(activity, request);
        // The download finishes asynchronously, so the test polls the message instead of asserting
        // right away.
        TestSupport.idleUntil("downloaded message", () -> text(activity, R.id.tv_user_message).startsWith("Update downloaded."));

        assertArrayEquals(apk, written.toByteArray());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(DOCUMENT, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noButtonUnlessNewerAndAFailedDownloadIsReported() throws Exception {
        // Code 20 equals the current version, so the button stays GONE.
        deploy(20, "download/histopack-1.0.18.apk", "Same version");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, openUpdateScreen(activity, "20").getVisibility());

        // Code 22 is newer, but no file exists at this path, so the download fails. The same
        // activity is reused and the screen reopened.
        deploy(22, "download/histopack-missing.apk", "Not served");
        openUpdateScreen(activity, "22").performClick();
        ByteArrayOutputStream written = chooseDocument(activity, shadowOf(activity).getNextStartedActivity());
        TestSupport.idleUntil("error message", () -> !text(activity, R.id.tv_user_message).isEmpty());

        assertEquals("Error downloading update!", text(activity, R.id.tv_user_message));
        // Nothing may reach the document, and no install activity may start after a failed
        // download.
        assertEquals(0, written.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void deploy(int versionCode, String downloadUrl, String notes) throws Exception {
        // Builds the deployed-version JSON with an empty hash and empty comments. Notes go in
        // unescaped, so they must not contain quotes.
        String json = "{\"appVersionCode\":" + versionCode + ",\"appDownloadUrl\":\"" + downloadUrl
                + "\",\"appHash\":\"\",\"releaseNotes\":\"" + notes + "\",\"comments\":\"\"}";
        Files.write(TestSupport.updateFolder().resolve("download/deployedVersion.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the screen from MainActivity's menu and waits for the update check; returns the download button. */
    private static View openUpdateScreen(MainActivity activity, String deployedCode) throws Exception {
        // A PopupMenu supplies a real Menu for the activity to inflate its options into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.fragment_container)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_app_update));
        // The deployed version shows while the check goes on; once no network task runs, its answer is posted.
        ThreadPoolExecutor network = (ThreadPoolExecutor) AppExecutors.getInstance().networkIO();
        // The view is checked for null first because the screen may not have been added yet when
        // polling starts.
        TestSupport.idleUntil("deployed version " + deployedCode, () -> activity.findViewById(R.id.tv_deployed_version) != null
                && deployedCode.equals(text(activity, R.id.tv_deployed_version)) && network.getActiveCount() == 0);
        // Runs what the finished check posted to the main thread before the button is read.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.btn_download_deployed_version);
    }

    /** Plays the document picker: answers the request with a document whose written bytes the test keeps. */
    private static ByteArrayOutputStream chooseDocument(Activity activity, Intent request) {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(DOCUMENT, written);
        // Delivers RESULT_OK with DOCUMENT as data, as the document picker would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
        return written;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
