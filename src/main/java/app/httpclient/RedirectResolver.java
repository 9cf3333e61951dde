/*
 * Redirect contract in two steps over the same request, response and context. isRedirectNeeded
 * tests the response, getRedirectRequest builds the follow-up HttpUriRequest, and either may throw
 * ProtocolException.
 */
package app.httpclient;

import org.apache.http.ProtocolException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface RedirectResolver {

    boolean isRedirectNeeded( HttpRequest message,  HttpResponse response,
                                    org.apache.http.protocol.HttpContext context) throws ProtocolException;

    org.apache.http.client.methods.HttpUriRequest getRedirectRequest( HttpRequest message,  HttpResponse response,
                                          org.apache.http.protocol.HttpContext context) throws ProtocolException;

}
