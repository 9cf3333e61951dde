/*
 * Deprecated single-method executor that sends a request to a given host; it may throw
 * HttpException or IOException.
 */
package app.httpclient;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

@Deprecated
public interface LegacyRequestExecutor {

    HttpResponse execute(
             org.apache.http.HttpHost target,
             HttpRequest request,
             org.apache.http.protocol.HttpContext context)
            throws org.apache.http.HttpException, IOException;

}
