package app.httpclient;

import java.net.URI;

import org.apache.http.k0_2;
import org.apache.http.y_2;

/**
 * Older redirect contract: it checks whether a redirect is wanted and returns the target URI.
 */
@Deprecated
public interface RedirectStrategy {

    boolean isRedirectRequested( y_2 response,  org.apache.http.protocol.g_2 context);

    URI getRedirectUri( y_2 response,  org.apache.http.protocol.g_2 context)
            throws k0_2;

}
