package app.httpclient;

import java.util.Map;
import java.util.Queue;

import org.apache.http.y_2;

/**
 * Per-host auth contract. It decides whether auth is needed, collects challenges, offers options
 * and hears back success or failure.
 */
public interface AuthStrategy {

    boolean isAuthRequired( org.apache.http.s_2 authhost,  y_2 response,  org.apache.http.protocol.g_2 context);

    Map<String, org.apache.http.g_2> getChallenges( org.apache.http.s_2 authhost,
             y_2 response,  org.apache.http.protocol.g_2 context) throws org.apache.http.auth.q_2;

    /**
     * Options come back as a Queue, so callers take them one at a time from its head.
     */
    Queue<org.apache.http.auth.b_2> getAuthOptions(
             Map<String, org.apache.http.g_2> challenges,
             org.apache.http.s_2 authhost,  y_2 response,
             org.apache.http.protocol.g_2 context) throws org.apache.http.auth.q_2;

    void authSucceeded( org.apache.http.s_2 authhost,
             org.apache.http.auth.d_2 authScheme,  org.apache.http.protocol.g_2 context);

    /**
     * Reports the scheme that failed for this host so the strategy can react.
     */
    void authFailed( org.apache.http.s_2 authhost,
             org.apache.http.auth.d_2 authScheme,  org.apache.http.protocol.g_2 context);

}
