/*
 * Contract for answering HTTP authentication challenges from a given host; every method also
 * receives the response or the HttpContext. The types chain together: getChallenges returns a map
 * of headers, and getAuthOptions takes that map as input and yields a queue of AuthOptions.
 * authSucceeded and authFailed then report the outcome for the AuthScheme that was used.
 */
package app.httpclient;

import java.util.Map;
import java.util.Queue;

import org.apache.http.HttpResponse;

public interface AuthStrategy {

    boolean isAuthRequired( org.apache.http.HttpHost authhost,  HttpResponse response,  org.apache.http.protocol.HttpContext context);

    Map<String, org.apache.http.Header> getChallenges( org.apache.http.HttpHost authhost,
             HttpResponse response,  org.apache.http.protocol.HttpContext context) throws org.apache.http.auth.MalformedChallengeException;

    /**
     * A Queue is returned, so callers take the options out in the order the implementation added
     * them.
     */
    Queue<org.apache.http.auth.AuthOption> getAuthOptions(
             Map<String, org.apache.http.Header> challenges,
             org.apache.http.HttpHost authhost,  HttpResponse response,
             org.apache.http.protocol.HttpContext context) throws org.apache.http.auth.MalformedChallengeException;

    void authSucceeded( org.apache.http.HttpHost authhost,
             org.apache.http.auth.AuthScheme authScheme,  org.apache.http.protocol.HttpContext context);

    void authFailed( org.apache.http.HttpHost authhost,
             org.apache.http.auth.AuthScheme authScheme,  org.apache.http.protocol.HttpContext context);

}
