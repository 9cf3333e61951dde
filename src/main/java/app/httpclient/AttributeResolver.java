/*
 * Declares a single callback that derives some object from an Apache HttpContext.
 */
package app.httpclient;

public interface AttributeResolver {
    Object resolve( org.apache.http.protocol.HttpContext context);
}
