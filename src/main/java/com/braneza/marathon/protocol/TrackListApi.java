/*
 * Binds the /track/list path to one TrackListRequest and one TrackListResponse, created along with
 * the api object.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class TrackListApi extends HttpApi
{
    public static String apiURI = "/track/list";
    public TrackListRequest request = new TrackListRequest();
    public TrackListResponse response = new TrackListResponse();

}
