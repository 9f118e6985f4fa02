/*
 * Binds the /track/end path to a TrackEndRequest and a TrackEndResponse, each created along with
 * the api object.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class TrackEndApi extends HttpApi
{
    public static String apiURI = "/track/end";
    public TrackEndRequest request = new TrackEndRequest();
    public TrackEndResponse response = new TrackEndResponse();

}
