/*
 * Deprecated redirect contract that yields only the target URI, so the caller builds the new
 * request itself; the lookup may throw ProtocolException.
 */
package app.httpclient;

import java.net.URI;

import org.apache.http.ProtocolException;
import org.apache.http.HttpResponse;

@Deprecated
public interface RedirectStrategy {

    boolean isRedirectRequested( HttpResponse response,  org.apache.http.protocol.HttpContext context);

    URI getRedirectUri( HttpResponse response,  org.apache.http.protocol.HttpContext context)
            throws ProtocolException;

}
