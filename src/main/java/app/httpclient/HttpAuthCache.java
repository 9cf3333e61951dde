package app.httpclient;

/**
 * Keeps one auth scheme per host. removeAuthScheme and clear drop entries.
 */
public interface HttpAuthCache {
    org.apache.http.auth.d_2 getAuthScheme( org.apache.http.s_2 host);
    void putAuthScheme( org.apache.http.s_2 host,  org.apache.http.auth.d_2 authScheme);
    void removeAuthScheme( org.apache.http.s_2 host);

    void clear();
}
