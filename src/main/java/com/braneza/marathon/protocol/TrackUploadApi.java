/*
 * Binds the track upload endpoint path to one request and one response object, both made in the
 * constructor so callers can fill the request at once.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class TrackUploadApi extends HttpApi {

    public static String apiURI = "/track/upload";

    public TrackUploadRequest request;
    public TrackUploadResponse response;

    public TrackUploadApi() {
        this.request = new TrackUploadRequest();
        this.response = new TrackUploadResponse();
    }

}
