/*
 * Holds one public HttpApiResponse field, null until assigned.
 */
package framework.network.wrapper;

public class HttpApi {

    public HttpApiResponse httpApiResponse;
}
