/*
 * Runs the user settings screen, built from an XML preference resource, together with an options
 * menu of wallet actions. On creation with no stored Ethereum address, it starts address creation
 * on a background executor. The stored address then drives the address preference summary and
 * which menu items are visible. Both are refreshed from onResume and from
 * onSharedPreferenceChanged, which only fires while the fragment is resumed. Menu actions copy the
 * address or private key to the clipboard, show the address as a QR code, fetch the balance on a
 * worker thread and post it back, or open a web page, each logging an analytics event first.
 */
package com.solnetor.histopack.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solnetor.histopack.R;
import com.solnetor.histopack.utils.AppExecutors;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

/**
 * Listens at two levels: as a SharedPreferences listener for every key written while resumed, and
 * as a per-preference change listener attached only to the primary usage selection.
 */
public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener  {

    /**
     * getClass() gives the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Set in onCreatePreferences and used by every menu action, so menu handling assumes
     * onCreatePreferences has already run.
     */
    private FirebaseAnalytics firebaseAnalytics;

    // Updates the summary for a preference based on its value
    private void setPreferenceSummary (Preference preference, String sharedPreferenceString) {

        // A ListPreference shows the readable entry that matches the stored value, so a value
        // found at index 2 of the entry values shows entries[2]. findIndexOfValue returns -1 for
        // an unknown or empty value, which falls back to the default summary string. An
        // EditTextPreference shows the raw string, and any other preference type is left
        // unchanged.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(sharedPreferenceString);
            if (prefIndex >= 0) {
                listPreference.setSummary(listPreference.getEntries()[prefIndex]);
            } else {
                listPreference.setSummary(getString(R.string.PREFERENCE_PRIMARY_USAGE_SELECTION_SUMMARY_DEFAULT));
            }
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(sharedPreferenceString);
        }
    }

    /**
     * Builds the summary as the instruction text, a newline, then the stored address, which is
     * empty when none exists yet. The result only appears if the address preference is a list or
     * edit-text type, because setPreferenceSummary ignores other types.
     */
    private void setEthereumAddressPreferenceSummary () {
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        setPreferenceSummary(findPreference(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY)),
                getString(R.string.transfer_ether_to_following_address) + "\n" + sharedPreferences.getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), ""));
    }

    /**
     * Loads the preference XML, enables the options menu so onCreateOptionsMenu is called, and
     * fills the primary usage summary from its stored value. When nothing is stored the empty
     * string is passed, which gives the default summary unless an entry value is itself empty.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        addPreferencesFromResource(R.xml.preferences_user);
        setHasOptionsMenu(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Preference primaryUsageSelection = findPreference(getString(R.string.PREFERENCE_PRIMARY_USAGE_SELECTION_KEY));
        // Only this preference gets the per-preference listener. Because onPreferenceChange always
        // returns true, every selection is accepted and persisted, which then reaches
        // onSharedPreferenceChanged.
        primaryUsageSelection.setOnPreferenceChangeListener(this);
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        setPreferenceSummary(primaryUsageSelection, sharedPreferences.getString(getString(R.string.PREFERENCE_PRIMARY_USAGE_SELECTION_KEY),""));

        // An empty stored address means none has been created yet, so creation is started in the
        // background instead of showing a summary.
        if ((sharedPreferences.getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY),"")).equals("")) {
            // The address is created off the main thread, so the summary and menu are not set
            // here. If the new address is written to these preferences while the fragment is
            // resumed, onSharedPreferenceChanged refreshes both. The context is taken here, as
            // getActivity() is null on the worker once the screen has been left.
            final Context applicationContext = getActivity().getApplicationContext();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    GeneralUtilsConstants.createUserEthereumAddress(applicationContext);
                }
            });
        } else {
            setEthereumAddressPreferenceSummary();
        }
    }

    /**
     * Called with whichever key was written. findPreference returns null for keys that have no
     * preference on this screen, such as a separately stored private key, so those writes are
     * ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Preference preference = findPreference(key);

        if (preference != null) {
            Log.d(TAG, "preference change for: " + preference.getKey());
            // The address key is checked before the type checks because, unlike other keys, it
            // also changes which menu items are shown.
            if (key.equals(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY))) {
                setEthereumAddressPreferenceSummary();
                setMenu();
            }
            else if (preference instanceof ListPreference) {
                setPreferenceSummary(preference, sharedPreferences.getString(preference.getKey(), ""));
            } else if (preference instanceof EditTextPreference) {
                setPreferenceSummary(preference, sharedPreferences.getString(preference.getKey(), ""));
            }
        }
    }

    /**
     * Returning false here would stop the new value from being stored. Returning true lets every
     * value through, so this listener adds no checks.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {

        return true;
    }

    /**
     * Registering here and unregistering in onPause keeps the listener active only while the
     * screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Changes are heard only between onResume and onPause. The address summary and setMenu
        // are refreshed here to pick up any address stored while not listening.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setEthereumAddressPreferenceSummary();
        setMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Null until onCreateOptionsMenu runs. That can happen before or after onResume, so setMenu
     * checks for null and is also called again once the menu exists.
     */
    private Menu menu;
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflates the wallet items, keeps the menu so later address changes can update it, and
        // applies visibility straight away from the stored address.
        inflater.inflate(R.menu.menu_preferences_display_wallet, menu);
        this.menu = menu;
        setMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With a non-empty address and a built menu, all five wallet items are shown. Without an
     * address, the copy address, QR code, balance and private key items are hidden, while the
     * get-ether web page item is set visible in both branches.
     */
    private void setMenu() {
        String ethereumAddress = getPreferenceScreen().getSharedPreferences().getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");
        if ((menu != null) && !ethereumAddress.equals(""))
        {
            menu.findItem(R.id.action_copy_wallet_address).setVisible(true);
            menu.findItem(R.id.action_display_wallet_address_qr_code).setVisible(true);
            menu.findItem(R.id.action_show_wallet_balance).setVisible(true);
            menu.findItem(R.id.action_copy_private_key).setVisible(true);
            menu.findItem(R.id.action_goto_get_ether_webpage).setVisible(true);
        }
        else
        {
            if (menu != null) {
                menu.findItem(R.id.action_copy_wallet_address).setVisible(false);
                menu.findItem(R.id.action_display_wallet_address_qr_code).setVisible(false);
                menu.findItem(R.id.action_show_wallet_balance).setVisible(false);
                menu.findItem(R.id.action_copy_private_key).setVisible(false);
                menu.findItem(R.id.action_goto_get_ether_webpage).setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Each case logs an analytics event with its own item id and name, acts, and returns true
        // to mark the selection as handled. Unknown items go to the superclass.
        switch (item.getItemId()) {

            case R.id.action_copy_private_key: {

                Bundle copy_private_key = new Bundle();
                copy_private_key.putInt(FirebaseAnalytics.Param.ITEM_ID, 9);
                copy_private_key.putString(FirebaseAnalytics.Param.ITEM_NAME, "preferencesCopyPrivateKey");
                firebaseAnalytics.logEvent("preferencesCopyPrivateKey", copy_private_key);

                // The private key is read only after the user confirms. The negative button has no
                // listener, so it just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.copy_private_key_confirmation_dialog_title)
                        .setMessage(R.string.copy_private_key_confirmation_dialog_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Read with a literal key rather than a string resource, and never
                                // shown on screen; an empty value shows the failure toast instead
                                // of copying anything.
                                String private_key = getPreferenceScreen().getSharedPreferences().getString("PREFERENCE_USER_ETHEREUM_ADDRESS_PRIVATE_KEY", "");
                                if (!private_key.equals("")) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(getString(R.string.wallet_private_key_copy_clipboard_title), private_key);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(getActivity(), getString(R.string.wallet_private_key_copy_clipboard_confirmation), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.wallet_private_key_copy_clipboard_failure), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();


                return true;
            }

            case R.id.action_copy_wallet_address: {

                Bundle copy_wallet_address = new Bundle();
                copy_wallet_address.putInt(FirebaseAnalytics.Param.ITEM_ID, 6);
                copy_wallet_address.putString(FirebaseAnalytics.Param.ITEM_NAME, "preferencesCopyWalletAddress");
                firebaseAnalytics.logEvent("preferencesCopyWalletAddress", copy_wallet_address);

                // Reads the address at tap time, so a missing address gives a toast even if the
                // menu item was still visible.
                String ethereumAddress = getPreferenceScreen().getSharedPreferences().getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");
                if (!ethereumAddress.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Transverify Wallet Address", ethereumAddress);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Wallet address copied to clipboard", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Wallet address unavailable", Toast.LENGTH_LONG).show();
                }
                return true;
            }

            case R.id.action_display_wallet_address_qr_code: {

                Bundle display_wallet_address_qr_code = new Bundle();
                display_wallet_address_qr_code.putInt(FirebaseAnalytics.Param.ITEM_ID, 7);
                display_wallet_address_qr_code.putString(FirebaseAnalytics.Param.ITEM_NAME, "preferencesDisplayWalletAddressQrCode");
                firebaseAnalytics.logEvent("preferencesDisplayWalletAddressQrCode", display_wallet_address_qr_code);

                String ethereumAddress = getPreferenceScreen().getSharedPreferences().getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");

                if (!ethereumAddress.equals("")) {

                    // The dialog is built before encoding but shown only if encoding succeeds; on
                    // a WriterException the trace is printed and no dialog appears.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_qr_code_wallet_address);

                    ImageView ivQRcode = dialog.findViewById(R.id.iv_dialog_qr_code);

                    MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
                    try{
                        // Encodes the address string into a 250 by 250 module matrix, which
                        // BarcodeEncoder turns into a bitmap. Tapping the image closes the dialog.
                        BitMatrix bitMatrix=multiFormatWriter.encode(ethereumAddress, BarcodeFormat.QR_CODE,250,250);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        ivQRcode.setImageBitmap(bitmap);
                        ivQRcode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }catch(WriterException e){
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.wallet_address_unavailable, Toast.LENGTH_LONG).show();
                }

                return true;
            }

            case R.id.action_show_wallet_balance: {

                Bundle show_wallet_balance = new Bundle();
                show_wallet_balance.putInt(FirebaseAnalytics.Param.ITEM_ID, 8);
                show_wallet_balance.putString(FirebaseAnalytics.Param.ITEM_NAME, "preferencesShowWalletBalance");
                firebaseAnalytics.logEvent("preferencesShowWalletBalance", show_wallet_balance);

                String ethereumAddress = getPreferenceScreen().getSharedPreferences().getString(getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");
                // Connectivity is checked before the address, so with no network the network toast
                // is shown even when no address exists.
                if (GeneralUtilsConstants.isConnectedToNetwork(getActivity())) {
                    if (!ethereumAddress.equals("")) {

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_wallet_balance);

                        final TextView tvWalletBalance = dialog.findViewById(R.id.tv_dialog_wallet_balance);
                        tvWalletBalance.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        // The dialog is shown at once with the layout's initial text, and the
                        // balance is written into it later from the worker. Tapping the text
                        // closes it.
                        dialog.show();

                        // Taken here, as getActivity() is null on the worker once the screen has been left.
                        final Context context = getActivity();
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the network executor because the balance lookup must not
                                // block the UI thread. The address is read again through
                                // retrieveUserEthereumAddress with the captured context instead of
                                // reusing the local ethereumAddress.
                                String walletBalance = GeneralUtilsConstants.getWalletBalance(GeneralUtilsConstants.retrieveUserEthereumAddress(context)).toString();
                                // keep at most four digits after the decimal point
                                if (walletBalance.indexOf(".") > 0 && walletBalance.substring(walletBalance.indexOf(".")).length() > 5) {
                                    walletBalance = walletBalance.substring(0, walletBalance.indexOf(".") + 5);
                                }

                                // If the fragment has been detached while the lookup ran, the
                                // result is dropped instead of being posted.
                                if (getActivity() != null) {
                                    // walletBalance is reassigned above, so this final copy is
                                    // what the anonymous Runnable can capture.
                                    final String walletBalanceFormatted = walletBalance;

                                    // The TextView belongs to the UI thread, so the text is set
                                    // through runOnUiThread rather than from the worker.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvWalletBalance.setText(" " + walletBalanceFormatted + " ");
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.wallet_address_unavailable), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.please_check_your_network_connection, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            case R.id.action_goto_get_ether_webpage:
            {

                Bundle goto_get_ether_webpage = new Bundle();
                goto_get_ether_webpage.putInt(FirebaseAnalytics.Param.ITEM_ID, 46);
                goto_get_ether_webpage.putString(FirebaseAnalytics.Param.ITEM_NAME, "preferencesGotoGetEtherWebpage");
                firebaseAnalytics.logEvent("preferencesGotoGetEtherWebpage", goto_get_ether_webpage);

                // ACTION_VIEW with a web URI lets the system pick an app, usually a browser, to
                // open the page. This item needs no address, so it does not read preferences.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://changelly.com/buy?from=usd&to=pol&amount=25&ref_id=YOUR_REF_ID"));
                startActivity(browserIntent);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
