/*
 * Cache that maps an AuthScope to Credentials (despite the parameter name authState) and can be
 * cleared.
 */
package app.httpclient;

public interface AuthStateCache {

	void put( org.apache.http.auth.AuthScope host,  org.apache.http.auth.Credentials authState);

	org.apache.http.auth.Credentials get( org.apache.http.auth.AuthScope host);

	void clear();
}
