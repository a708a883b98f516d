package com.solnetor.histopack.utils.AppUpdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class that handles the webservice requests to check for app version updates and retrieve install APK file
 */

public class AppUpdater {

    private final String TAG = getClass().getSimpleName();

    private static AppUpdater sInstance;
    private static final String BASE_URL = System.getProperty("histopack.update.url", "https://updates.example/");

    private Context context;
    private AppUpdateApi appUpdateApi;

    private AppVersionInfo deployedAppVersionInfo;

    private AppUpdater(Context context) {
        this.context = context.getApplicationContext();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        appUpdateApi = retrofit.create(AppUpdateApi.class);

    }

    public static synchronized AppUpdater getInstance(Context context) {
        if(sInstance == null) {
            sInstance =  new AppUpdater(context);
        }
        return sInstance;
    }

    /**
     * Method to retrieve the version code of app currently running
     * @return -1 if could not retrieve the version code of the running app
     */
    public int getCurrAppVersionCode(){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException ex){
            Log.e("getAppVersionCode", "Error getting app version code", ex);
            return -1;
        }
    }

    /**
     * Method to retrieve the AppVersionInfo from server
     * @return the AppVersionInfo from server, null if there is any exception calling server web service
     */
    public AppVersionInfo getDeployedAppVersionInfo(){
        try {
            Call<AppVersionInfo> call = appUpdateApi.getAppVersionInfo();
            Response<AppVersionInfo> response  = call.execute();
            if(response.isSuccessful()) {
                deployedAppVersionInfo = response.body();
                return deployedAppVersionInfo;
            }else{
                return null;
            }
        }catch(Exception ex){
            Log.e(TAG, "getDeployedAppVersionInfo exception: "+ex.getMessage());
            return null;
        }
    }

    /**
     * Method to retrieve if an app update is available in the server
     * @return true if there is a higher version deployed in server compared with current running app. False otherwise
     */
    public boolean isAppUpdateAvailable(){
        int currAppVerCode = getCurrAppVersionCode();
        deployedAppVersionInfo = getDeployedAppVersionInfo();
        boolean result = false;
        if( deployedAppVersionInfo!=null ){
            try {
                int deployedAppVerCode = deployedAppVersionInfo.getAppVersionCode();
                if(currAppVerCode!=-1 && currAppVerCode < deployedAppVerCode){
                    result = true;
                }
                return result;
            }catch(Exception ex){
                Log.e(TAG, "isAppUpdateAvailable error: "+ex.getMessage());
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Method that retrieves the app file deployed in server and stores it in file system
     * @param outputStream OutputStream object used to save the file in file system
     * @return true if method finished successfully
     */
    public boolean downloadDeployedApp(String appDownloadUrl, OutputStream outputStream){
        try{
            Call<ResponseBody> call = appUpdateApi.downloadDeployedApp(appDownloadUrl);
            //Connection
            Response<ResponseBody> response = call.execute();
            if(response.isSuccessful()) {
                try {
                    InputStream inputStream = response.body().byteStream();

                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                }catch(IOException ioEx){
                    Log.e(TAG, "downloadDeployedApp error: "+ioEx.getMessage());
                    return false;
                }

            }else{
                Log.e(TAG, "downloadDeployedApp not successful, http code: "+response.code());
                return false;
            }

        }catch(Exception ex){
            Log.e(TAG, "retrieveDeployedApp error downloading or saving file: "+ex.getMessage());
            return false;
        }
        return true;
    }

}
