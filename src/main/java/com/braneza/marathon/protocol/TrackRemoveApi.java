/*
 * Pairs the track removal endpoint path with a request and a response object, both made in the
 * constructor so neither field starts null.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class TrackRemoveApi extends HttpApi {

    public static String apiURI = "/track/remove";

    public TrackRemoveRequest request;
    public TrackRemoveResponse response;

    public TrackRemoveApi() {
        this.request = new TrackRemoveRequest();
        this.response = new TrackRemoveResponse();
    }

}
