/*
 * Binds the /track/info path to a TrackInfoRequest and a TrackInfoResponse, both created along
 * with the api object.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class TrackInfoApi extends HttpApi
{
    public static String apiURI = "/track/info";
    public TrackInfoRequest request = new TrackInfoRequest();
    public TrackInfoResponse response = new TrackInfoResponse();

}
