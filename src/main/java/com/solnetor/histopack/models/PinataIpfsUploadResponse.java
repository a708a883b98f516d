package com.solnetor.histopack.models;

import com.google.gson.annotations.SerializedName;

/**
 * Pinata's answer to a file upload; only the IPFS hash of the pinned file is used.
 */
public class PinataIpfsUploadResponse {

    @SerializedName("IpfsHash")
    private String ipfsHash;

    public String getIpfsHash() {
        return ipfsHash;
    }
}
