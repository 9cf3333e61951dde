/*
 * Per-host cache of Apache AuthScheme objects, keyed by HttpHost, with lookup, store, single
 * removal and a full clear.
 */
package app.httpclient;

public interface HttpAuthCache {
    org.apache.http.auth.AuthScheme getAuthScheme( org.apache.http.HttpHost host);
    void putAuthScheme( org.apache.http.HttpHost host,  org.apache.http.auth.AuthScheme authScheme);
    void removeAuthScheme( org.apache.http.HttpHost host);

    void clear();
}
