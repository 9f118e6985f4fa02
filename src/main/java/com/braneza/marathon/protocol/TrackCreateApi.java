/*
 * Binds the /track/create path to a TrackCreateRequest and a TrackCreateResponse, both created
 * along with the api object.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class TrackCreateApi extends HttpApi
{
    public static String apiURI = "/track/create";
    public TrackCreateRequest request = new TrackCreateRequest();
    public TrackCreateResponse response = new TrackCreateResponse();

}
