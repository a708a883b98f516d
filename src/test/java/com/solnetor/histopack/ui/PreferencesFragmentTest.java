/*
 * Exercises the settings screen reached from MainActivity: the primary-usage list, the generated
 * wallet address shown in the address preference's summary, and the wallet items of the options
 * menu. openSettings builds the activity, picks the settings item, waits for PreferencesFragment
 * and builds an options menu as the activity would. select asserts an item is visible, dispatches
 * it and drains the main looper. The address is read from default shared preferences and waited
 * on, because it is created on the network pool rather than at once.
 */
package com.solnetor.histopack.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.utils.AppExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.web3j.crypto.Credentials;

import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    /**
     * Prefix of the wallet preference summary; the full summary is this text followed by the
     * address.
     */
    private static final String TRANSFER = "Transfer ether to the following address to pay for logging:\n";

    /**
     * Set by openSettings, so each test must call it before using the fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PreferencesFragment fragment;
    private Menu menu;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void settingsShowUsageAndWalletAndRunTheWalletMenu() throws Exception {
        openSettings();
        ListPreference usage = fragment.findPreference(activity.getString(R.string.PREFERENCE_PRIMARY_USAGE_SELECTION_KEY));
        assertEquals("Choose how you mainly use the app", usage.getSummary().toString());
        // Mimics a user choice: the value is stored only if the change listener accepts it.
        if (usage.callChangeListener("receiver")) {
            usage.setValue("receiver");
        }
        // The summary switches from the prompt to the chosen entry's label asynchronously.
        TestSupport.idleUntil("usage summary", () -> "Receiver".equals(String.valueOf(usage.getSummary())));

        TestSupport.idleUntil("address", () -> !address().isEmpty());
        final String address = address();
        EditTextPreference wallet = fragment.findPreference(activity.getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY));
        TestSupport.idleUntil("address summary", () -> (TRANSFER + address).equals(String.valueOf(wallet.getSummary())));
        assertTrue(menu.findItem(R.id.action_show_wallet_balance).isVisible());

        select(R.id.action_copy_wallet_address);
        assertEquals(address, clipboard());

        select(R.id.action_display_wallet_address_qr_code);
        // Takes the QR bitmap from the latest dialog's ImageView and decodes its pixels with
        // ZXing, proving the code holds the address.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(address, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // 1234567890000000000 wei is 1.23456789 ether. The expected " 1.2345 " shows four decimals
        // cut off, not rounded (rounding would give 1.2346), padded with a space on each side.
        TestSupport.standIns().fund(address, new BigInteger("1234567890000000000"));
        select(R.id.action_show_wallet_balance);
        TextView balance = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_wallet_balance);
        TestSupport.idleUntil("balance", () -> " 1.2345 ".equals(String.valueOf(balance.getText())));

        select(R.id.action_copy_private_key);
        // Before confirming, the clipboard still holds the address, so the private key is copied
        // only after the positive button is pressed.
        assertEquals(address, clipboard());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Credentials.create derives the address from the copied key, so a match proves the
        // clipboard holds the wallet's key, which must also equal the stored preference.
        assertEquals(address, Credentials.create(clipboard()).getAddress());
        assertEquals(PreferenceManager.getDefaultSharedPreferences(activity).getString("PREFERENCE_USER_ETHEREUM_ADDRESS_PRIVATE_KEY", ""), clipboard());

        // The get-ether item opens a VIEW intent on an https link.
        select(R.id.action_goto_get_ether_webpage);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));
    }

    @Test
    public void walletItemsHideUntilTheAddressExistsAndBalanceNeedsANetwork() throws Exception {
        // Hold every thread of the pool the address is made on, so the screen opens without one.
        final CountDownLatch busy = new CountDownLatch(3);
        // The latch of three matches the three tasks below, so busy.await returns only once all
        // three are running together.
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            AppExecutors.getInstance().networkIO().execute(() -> {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        busy.await();
        // The finally block releases the held threads even when an assertion fails, so the pool is
        // not left blocked.
        try {
            openSettings();
            // With no address yet, all four wallet items are hidden, while the get-ether item
            // stays visible.
            for (int id : new int[] {R.id.action_copy_wallet_address, R.id.action_display_wallet_address_qr_code,
                    R.id.action_show_wallet_balance, R.id.action_copy_private_key}) {
                assertFalse(menu.findItem(id).isVisible());
            }
            assertTrue(menu.findItem(R.id.action_goto_get_ether_webpage).isVisible());
            // Paused while the address is stored: the change goes unheard, so resuming must show it.
            controller.pause();
        } finally {
            release.countDown();
        }
        // Once the pool is released the address is made, and the test waits for it before
        // resuming.
        TestSupport.idleUntil("address", () -> !address().isEmpty());
        controller.resume();

        EditTextPreference wallet = fragment.findPreference(activity.getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY));
        TestSupport.idleUntil("summary and menu", () -> (TRANSFER + address()).equals(String.valueOf(wallet.getSummary()))
                && menu.findItem(R.id.action_copy_private_key).isVisible());
        assertTrue(menu.findItem(R.id.action_show_wallet_balance).isVisible());

        // With no active network, choosing the balance item must show a toast and open no dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        select(R.id.action_show_wallet_balance);
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        // An unchanged latest dialog shows that no balance dialog was opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Opens settings from the start screen's menu and builds the screen's options menu as the activity does. */
    private void openSettings() throws Exception {
        TestSupport.standIns();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        TestSupport.idleUntil("settings", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PreferencesFragment);
        fragment = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        menu = new PopupMenu(activity, new View(activity)).getMenu();
        // Creates and then prepares the menu in the framework's order, so item visibility set in
        // either step is seen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPrepareOptionsMenu(menu);
    }

    private void select(int id) {
        assertTrue(menu.findItem(id).isVisible());
        // Dispatched as an options-panel item, as a tap in the action bar would be.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        shadowOf(activity.getMainLooper()).idle();
    }

    private String address() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(activity.getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null for an empty clipboard, so an assertion reports a mismatch instead of
        // throwing.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }
}
