/*
 * Callback pair that reports, for an Apache HttpRoute, whether authentication on that route
 * succeeded or failed.
 */
package app.httpclient;

public interface AuthRouteCallback {

    void onRouteAuthenticated( org.apache.http.conn.routing.HttpRoute route);

    void onRouteAuthFailed( org.apache.http.conn.routing.HttpRoute route);

}
