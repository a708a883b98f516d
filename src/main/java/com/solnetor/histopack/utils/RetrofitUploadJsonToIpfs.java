package com.solnetor.histopack.utils;

import com.solnetor.histopack.models.PinataIpfsUploadResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Pinata's pinning API: uploads one file to IPFS and answers its content hash.
 */
public interface RetrofitUploadJsonToIpfs {

    @Multipart
    @Headers({"pinata_api_key: YOUR_PINATA_API_KEY", "pinata_secret_api_key: YOUR_PINATA_SECRET_API_KEY"})
    @POST("pinning/pinFileToIPFS")
    Call<PinataIpfsUploadResponse> uploadFileToPinata(@Part MultipartBody.Part file);
}
