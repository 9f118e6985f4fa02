/*
 * Callback interface whose single method receives an HttpApi instance.
 */
package framework.network.wrapper;

public interface HttpApiResponse {
    public void OnHttpResponse(HttpApi api);
}
