package app.httpclient;

/**
 * Told per route whether authentication succeeded or failed.
 */
public interface AuthRouteCallback {

    void onRouteAuthenticated( org.apache.http.conn.routing.b_2 route);

    void onRouteAuthFailed( org.apache.http.conn.routing.b_2 route);

}
