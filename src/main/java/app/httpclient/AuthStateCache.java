package app.httpclient;

/**
 * Stores one auth state per host key.
 */
public interface AuthStateCache {

	void put( org.apache.http.auth.h_2 host,  org.apache.http.auth.n_2 authState);

	org.apache.http.auth.n_2 get( org.apache.http.auth.h_2 host);

	void clear();
}
