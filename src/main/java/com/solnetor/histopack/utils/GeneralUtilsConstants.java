package com.solnetor.histopack.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.solnetor.histopack.R;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Constants and helpers shared by the screens and the shipment service: times, network state,
 * the user's wallet and the outside addresses. Each outside address is read from one Java system
 * property whose default is the live address, so runs and tests can point it at this machine.
 */
public class GeneralUtilsConstants {

    private static final String TAG = "GeneralUtilsConstants";

    /**
     * How old a photo or a location fix may be when a log entry is submitted: five minutes.
     */
    public static final long THRESHOLD_IN_MILLIS = 5 * 60 * 1000L;

    /**
     * The fee in ether that the contract charges for creating a package log.
     */
    public static final BigDecimal TRANSVERIFY_CREATE_LOG_ETHER_FEE = new BigDecimal("0.01");

    private static final String PREFERENCE_USER_ETHEREUM_ADDRESS_PRIVATE_KEY = "PREFERENCE_USER_ETHEREUM_ADDRESS_PRIVATE_KEY";

    public static String getBlockchainNodeUrl() {
        return System.getProperty("histopack.node.url", "https://polygon-mainnet.g.alchemy.com/v2/YOUR_ALCHEMY_API_KEY");
    }

    public static String getPinataUrl() {
        return System.getProperty("histopack.pinata.url", "https://api.pinata.cloud/");
    }

    public static String getIpfsGatewayUrl() {
        return System.getProperty("histopack.ipfs.gateway.url", "https://ipfs-gateway.example/ipfs/");
    }

    /**
     * Static map image of the area around a location, with a pin on it.
     */
    public static String getMapboxUrl(double latitude, double longitude) {
        String position = longitude + "," + latitude;
        return System.getProperty("histopack.map.url", "https://api.mapbox.com/")
                + "styles/v1/mapbox/streets-v11/static/pin-s(" + position + ")/" + position
                + ",14/400x300?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
    }

    public static String returnFormattedDateFromMillis(long millis) {
        return new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Shifts a time stored as GMT wall-clock millis to this device's time zone.
     */
    public static long gmtToLocalTime(long gmtMillis) {
        return gmtMillis + TimeZone.getDefault().getOffset(gmtMillis);
    }

    /**
     * The reverse of gmtToLocalTime: shifts local wall-clock millis to GMT for storage.
     */
    public static long convertLocalTimeToGMT(long localMillis) {
        return localMillis - TimeZone.getDefault().getOffset(localMillis);
    }

    public static String extractFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Makes a new key pair and stores its address and private key in the default preferences.
     */
    public static void createUserEthereumAddress(Context context) {
        try {
            ECKeyPair keyPair = Keys.createEcKeyPair();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PREFERENCE_USER_ETHEREUM_ADDRESS_PRIVATE_KEY, Numeric.toHexStringWithPrefixZeroPadded(keyPair.getPrivateKey(), 64))
                    .putString(context.getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), Credentials.create(keyPair).getAddress())
                    .apply();
        } catch (Exception e) {
            Log.e(TAG, "createUserEthereumAddress error: " + e.getMessage());
        }
    }

    public static String retrieveUserEthereumAddress(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.PREFERENCE_USER_ETHEREUM_ADDRESS_KEY), "");
    }

    public static String retrieveUserEthereumAddressPrivateKey(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(PREFERENCE_USER_ETHEREUM_ADDRESS_PRIVATE_KEY, "");
    }

    /**
     * The address's balance in ether, read from the blockchain node; zero when the node can't
     * answer.
     */
    public static BigDecimal getWalletBalance(String ethereumAddress) {
        Web3j web3j = Web3j.build(new HttpService(getBlockchainNodeUrl()));
        try {
            BigInteger balanceInWei = web3j.ethGetBalance(ethereumAddress, DefaultBlockParameterName.LATEST).send().getBalance();
            return Convert.fromWei(new BigDecimal(balanceInWei), Convert.Unit.ETHER);
        } catch (Exception e) {
            Log.e(TAG, "getWalletBalance error: " + e.getMessage());
            return BigDecimal.ZERO;
        } finally {
            web3j.shutdown();
        }
    }

    /**
     * True when the balance covers the fee of at least one package log.
     */
    public static boolean hasMinimumEtherBalance(String ethereumAddress) {
        return getWalletBalance(ethereumAddress).compareTo(TRANSVERIFY_CREATE_LOG_ETHER_FEE) >= 0;
    }
}
