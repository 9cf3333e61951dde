package app.httpclient;

import org.apache.http.k0_2;
import org.apache.http.v_2;
import org.apache.http.y_2;

/**
 * Decides whether a response needs a redirect and builds the follow-up request from the original
 * message and the response.
 */
public interface RedirectResolver {

    boolean isRedirectNeeded( v_2 message,  y_2 response,
                                    org.apache.http.protocol.g_2 context) throws k0_2;

    org.apache.http.client.methods.q_2 getRedirectRequest( v_2 message,  y_2 response,
                                          org.apache.http.protocol.g_2 context) throws k0_2;

}
