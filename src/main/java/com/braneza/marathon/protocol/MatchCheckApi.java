/*
 * Pairs the /match/check path with a request and a response object, both created in the
 * constructor so neither starts null.
 */
package com.braneza.marathon.protocol;

import framework.network.wrapper.HttpApi;

public class MatchCheckApi extends HttpApi {

	public MatchCheckRequest request;
	public MatchCheckResponse response;
	public static String apiURI = "/match/check";

	public MatchCheckApi() {
		request= new MatchCheckRequest();
		response = new MatchCheckResponse();
	}

}
