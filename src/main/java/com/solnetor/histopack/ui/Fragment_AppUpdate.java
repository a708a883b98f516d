/*
 * Checks whether a newer build of the app is deployed, shows the installed and deployed version
 * codes with release notes, and lets the user save the deployed APK to a file they choose before
 * handing it to the system installer. onCreateView seeds the LiveData fields, attaches observers
 * that copy values into the bound views, and starts a background check. Background work reports
 * back only through postValue. A click opens a create-document picker, onActivityResult opens a
 * stream on the chosen Uri and starts the download, and a successful download sets
 * shouldLaunchInstall, whose observer opens that same Uri (kept in apkUri) in the installer.
 */
package com.solnetor.histopack.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solnetor.histopack.R;
import com.solnetor.histopack.databinding.FragmentAppUpdateBinding;
import com.solnetor.histopack.utils.AppExecutors;
import com.solnetor.histopack.utils.AppUpdate.AppUpdater;
import com.solnetor.histopack.utils.AppUpdate.AppVersionInfo;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class Fragment_AppUpdate extends Fragment {

    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Matched in onActivityResult to pick out the result of the save-location picker started by
     * the download button.
     */
    private static final int SELECT_DOWNLOAD_LOCATION_INTENT_CODE = 1000;
    private static final int REQUEST_CODE_INSTALL = 1010;

    /**
     * Set in onAttach and used for the content resolver, the application context and starting the
     * install activity.
     */
    private Context mContext;
    private FragmentAppUpdateBinding binding;

    /**
     * A value of -1 means not yet known, and the observer then shows a blank field.
     */
    private final MutableLiveData<Integer> currAppVersion = new MutableLiveData<>();
    /**
     * Starts as a placeholder with version code -1, which the observer treats the same as null and
     * clears the fields.
     */
    private final MutableLiveData<AppVersionInfo> deployedAppVersionInfoM = new MutableLiveData<>();

    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private final MutableLiveData<String> userMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> appUpdateAvailable = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shouldLaunchInstall = new MutableLiveData<>();

    /**
     * Holds the last non-placeholder info accepted by the observer, and the download button reads
     * its URL to suggest a file name.
     */
    private AppVersionInfo deployedAppVersionInfo;

    /**
     * The document Uri chosen in the picker, written to by the download and later passed to the
     * install intent.
     */
    private Uri apkUri;

    private AppUpdater appUpdater;

    public Fragment_AppUpdate() {
        // Required empty public constructor
    }

    public static Fragment_AppUpdate newInstance() {
        return new Fragment_AppUpdate();
    }

    // lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // lifecycle
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    // lifecycle
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the root view and the container adds
        // it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment__app_update, container, false);
        // Lets binding expressions in the layout follow LiveData changes for this fragment's
        // lifecycle.
        binding.setLifecycleOwner(this);

        // initializing values to show on startup
        currAppVersion.setValue(-1);
        deployedAppVersionInfoM.setValue(new AppVersionInfo(-1, "", "", "", ""));
        isLoading.setValue(false);
        userMessage.setValue("");
        appUpdateAvailable.setValue(false);
        shouldLaunchInstall.setValue(false);

        // Passes the application context, so the shared updater does not keep a reference to the
        // activity.
        appUpdater = AppUpdater.getInstance(mContext.getApplicationContext());

        // data observers
        currAppVersion.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer currAppVersion) {
                // For example, 42 shows as "42", while the -1 placeholder leaves the field empty.
                if (currAppVersion > -1) {
                    binding.tvCurrentVersion.setText(currAppVersion.toString());
                } else {
                    binding.tvCurrentVersion.setText("");
                }
            }
        });

        deployedAppVersionInfoM.observe(getViewLifecycleOwner(), new Observer<AppVersionInfo>() {
            @Override
            public void onChanged(AppVersionInfo appVersionInfo) {

                // Only a real version code updates deployedAppVersionInfo, so a later placeholder
                // clears the text but keeps the cached info.
                if (appVersionInfo == null || appVersionInfo.getAppVersionCode() == -1) {
                    binding.tvDeployedVersion.setText("");
                    binding.tvDeployedVersionNotes.setText("");
                } else {
                    deployedAppVersionInfo = appVersionInfo;
                    binding.tvDeployedVersion.setText(String.valueOf(appVersionInfo.getAppVersionCode()));
                    binding.tvDeployedVersionNotes.setText(appVersionInfo.getReleaseNotes());
                }
            }
        });

        isLoading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While a download runs, the spinner shows and the button is disabled, which
                // blocks a second download on top of the first.
                if (isLoading) {
                    binding.progressbarRetrieveDeployedappinfo.setVisibility(View.VISIBLE);
                    binding.btnDownloadDeployedVersion.setEnabled(false);
                } else {
                    binding.progressbarRetrieveDeployedappinfo.setVisibility(View.GONE);
                    binding.btnDownloadDeployedVersion.setEnabled(true);
                }
            }
        });

        userMessage.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String userMessage) {
                binding.tvUserMessage.setText(userMessage);

                // An empty message hides the view, so clearing the message at the start of a
                // download also hides the last result.
                if (!userMessage.isEmpty()) {
                    binding.tvUserMessage.setVisibility(View.VISIBLE);
                } else {
                    binding.tvUserMessage.setVisibility(View.GONE);
                }
            }
        });


        // button actions
        binding.btnDownloadDeployedVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 26 the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The name taken from the download URL is offered as the default title in the
                    // picker.
                    String fileName = GeneralUtilsConstants.extractFileNameFromUrl(deployedAppVersionInfo.getAppDownloadUrl());

                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_TITLE, fileName);
                    // The chosen Uri comes back in onActivityResult under this request code.
                    startActivityForResult(intent, SELECT_DOWNLOAD_LOCATION_INTENT_CODE);
                }
            }
        });

        appUpdateAvailable.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean appUpdateAvailable) {
                // The button stays hidden until the background check posts true.
                if (appUpdateAvailable) {
                    binding.btnDownloadDeployedVersion.setVisibility(View.VISIBLE);
                } else {
                    binding.btnDownloadDeployedVersion.setVisibility(View.GONE);
                }
            }
        });

        shouldLaunchInstall.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean shouldLaunchInstall) {
                // A false value, which is posted after a failed download, starts nothing.
                if (shouldLaunchInstall) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed if starting from a non-Activity context
                    // Gives the installer read access to the content Uri chosen in the picker.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        mContext.startActivity(installIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "getShouldLaunchInstall onChanged error: " + e.getMessage());
                    }
                }
            }
        });

        // Runs once each time the view is created, filling the version fields and the button
        // visibility.
        isAppUpdateAvailable();

        return binding.getRoot();
    }

    /**
     * Runs on the executor thread, so it must use postValue and not setValue.
     */
    private void getCurrAppVersionCode() {
        currAppVersion.postValue(appUpdater.getCurrAppVersionCode());
    }

    private void retrieveDeployedAppVersionInfo() {
        deployedAppVersionInfoM.postValue(appUpdater.getDeployedAppVersionInfo());
    }

    /**
     * Posts the installed version, then the deployed info, then the availability flag. Because of
     * this order, the info normally reaches the observer before the button becomes visible.
     */
    private void isAppUpdateAvailable() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                getCurrAppVersionCode();
                retrieveDeployedAppVersionInfo();
                if(appUpdater.isAppUpdateAvailable()) {
                    appUpdateAvailable.postValue(true);
                } else {
                    appUpdateAvailable.postValue(false);
                }
            }
        });
    }

    /**
     * Called from onActivityResult with a stream opened on the picked document. The download URL
     * is read from deployedAppVersionInfoM at the moment the task runs.
     */
    public void downloadDeployedApk(OutputStream outputStream) {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // These posts reach the main thread later, so the spinner can appear after the
                // download has already started.
                isLoading.postValue(true);
                userMessage.postValue("");

                // Blocks this executor thread until the updater reports success or failure.
                boolean downloadResult = appUpdater.downloadDeployedApp(deployedAppVersionInfoM.getValue().getAppDownloadUrl(),
                        outputStream);

                isLoading.postValue(false);
                if (downloadResult) {
                    // Posting true here makes the observer start the installer on apkUri right
                    // after this message.
                    userMessage.postValue("Update downloaded. Please backup (Settings -> Backup Private Key) and update with the downloaded file.");
                    shouldLaunchInstall.postValue(true);
                } else {
                    userMessage.postValue("Error downloading update!");
                    shouldLaunchInstall.postValue(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker (result not OK) or a missing result intent starts no download.
        if (requestCode == SELECT_DOWNLOAD_LOCATION_INTENT_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                // Stored so the install intent can open the same document once the download
                // completes.
                apkUri = data.getData();
                try {
                    // Throws FileNotFoundException if the Uri cannot be opened for writing, and
                    // then no download is started.
                    OutputStream outputStream = mContext.getContentResolver().openOutputStream(apkUri);
                    downloadDeployedApk(outputStream);

                    // The permission check runs right after the download is handed to the
                    // executor, without waiting for it, so the prompt appears while the file is
                    // still being written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PackageManager pckManager = getActivity().getPackageManager();
                        boolean canRequestInstall = pckManager.canRequestPackageInstalls();
                        if (!canRequestInstall) {
                            Toast.makeText(mContext, "Please accept install permission", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (FileNotFoundException e) {
                    // Failures here are only logged, so the user sees no message.
                    Log.d(TAG, "FileNotFoundException: " + e.getMessage());
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.getMessage());
                }
            }
        }
    }

}
