/*
 * Deprecated challenge handler. getChallenges yields a header map that selectScheme takes to pick
 * a single AuthScheme, and isAuthRequested tests whether the response asks for authentication.
 */
package app.httpclient;

import java.util.Map;

import org.apache.http.HttpResponse;

@Deprecated
public interface LegacyChallengeHandler {

    Map<String, org.apache.http.Header> getChallenges( HttpResponse response,  org.apache.http.protocol.HttpContext context)
            throws org.apache.http.auth.MalformedChallengeException;

    org.apache.http.auth.AuthScheme selectScheme( Map<String, org.apache.http.Header> challenges,  HttpResponse response,  org.apache.http.protocol.HttpContext context)
            throws org.apache.http.auth.AuthenticationException;

    boolean isAuthRequested( HttpResponse response,  org.apache.http.protocol.HttpContext context);

}
