/*
 * Contract for sending HTTP requests and returning either the raw HttpResponse or a value built by
 * a ResponseParser. Each operation comes in two forms: an HttpUriRequest alone, or an explicit
 * HttpHost plus a plain HttpRequest. Each form is offered with and without an HttpContext, and
 * with and without a parser, which gives eight execute methods. The parser variants return
 * whatever type T the supplied parser produces. Every execute method may throw IOException or
 * ConnectionFailureException, and the connection-manager and params getters are both marked
 * deprecated.
 */
package app.httpclient;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface HttpExecutor {

    HttpResponse executeRequest(
             org.apache.http.client.methods.HttpUriRequest request,  org.apache.http.protocol.HttpContext context)
            throws IOException, ConnectionFailureException;

    /**
     * The target host is passed separately from the request, which is a plain HttpRequest rather
     * than an HttpUriRequest.
     */
    HttpResponse executeHost( org.apache.http.HttpHost host,  HttpRequest request,
                                  org.apache.http.protocol.HttpContext context)
            throws IOException, ConnectionFailureException;

    <T> T executeRequestHandler(
             org.apache.http.client.methods.HttpUriRequest request,
             ResponseParser<? extends T> responseHandler,
             org.apache.http.protocol.HttpContext context)
            throws IOException, ConnectionFailureException;

    <T> T executeHostHandler( org.apache.http.HttpHost host,
                                  HttpRequest request,
                                  ResponseParser<? extends T> responseHandler,
                                  org.apache.http.protocol.HttpContext context)
            throws IOException, ConnectionFailureException;

    HttpResponse executeRequestNoContext(org.apache.http.client.methods.HttpUriRequest request)
            throws IOException, ConnectionFailureException;

    HttpResponse executeHostNoContext( org.apache.http.HttpHost host,
                                               HttpRequest request)
            throws IOException, ConnectionFailureException;

    <T> T executeRequestNoContextHandler(
             org.apache.http.client.methods.HttpUriRequest request,
             ResponseParser<? extends T> responseHandler)
            throws IOException, ConnectionFailureException;

    <T> T executeHostNoContextHandler( org.apache.http.HttpHost host,
                                                 HttpRequest request,
                                                 ResponseParser<? extends T> responseHandler)
            throws IOException, ConnectionFailureException;

    @Deprecated
    org.apache.http.conn.ClientConnectionManager getConnectionManager();

    @Deprecated
    org.apache.http.params.HttpParams getParams();

}
