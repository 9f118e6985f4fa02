/*
 * Binds the /match/uncheck path to one request and one response object, each created along with
 * the api object.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class MatchUncheckApi extends HttpApi
{
    public static String apiURI = "/match/uncheck";
    public MatchUncheckRequest request = new MatchUncheckRequest();
    public MatchUncheckResponse response = new MatchUncheckResponse();

}
