package app.httpclient;

import java.util.Map;

import org.apache.http.y_2;

/**
 * Older challenge contract. It finds challenges, picks a scheme from them and reports whether auth
 * was asked for.
 */
@Deprecated
public interface LegacyChallengeHandler {

    Map<String, org.apache.http.g_2> getChallenges( y_2 response,  org.apache.http.protocol.g_2 context)
            throws org.apache.http.auth.q_2;

    org.apache.http.auth.d_2 selectScheme( Map<String, org.apache.http.g_2> challenges,  y_2 response,  org.apache.http.protocol.g_2 context)
            throws org.apache.http.auth.j_2;

    boolean isAuthRequested( y_2 response,  org.apache.http.protocol.g_2 context);

}
