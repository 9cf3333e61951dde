package app.httpclient;

import java.io.IOException;

import org.apache.http.v_2;
import org.apache.http.y_2;

/**
 * Runs requests either from a full request or from a host plus request. Each form comes with and
 * without a context, and with or without a ResponseParser.
 */
public interface HttpExecutor {

    y_2 executeRequest(
             org.apache.http.client.methods.q_2 request,  org.apache.http.protocol.g_2 context)
            throws IOException, ConnectionFailureException;

    /**
     * Host-and-request form: the target host is passed apart from the request.
     */
    y_2 executeHost( org.apache.http.s_2 host,  v_2 request,
                                  org.apache.http.protocol.g_2 context)
            throws IOException, ConnectionFailureException;

    <T> T executeRequestHandler(
             org.apache.http.client.methods.q_2 request,
             ResponseParser<? extends T> responseHandler,
             org.apache.http.protocol.g_2 context)
            throws IOException, ConnectionFailureException;

    <T> T executeHostHandler( org.apache.http.s_2 host,
                                  v_2 request,
                                  ResponseParser<? extends T> responseHandler,
                                  org.apache.http.protocol.g_2 context)
            throws IOException, ConnectionFailureException;

    /**
     * Same as executeRequest without a context argument.
     */
    y_2 executeRequestNoContext(org.apache.http.client.methods.q_2 request)
            throws IOException, ConnectionFailureException;

    y_2 executeHostNoContext( org.apache.http.s_2 host,
                                               v_2 request)
            throws IOException, ConnectionFailureException;

    <T> T executeRequestNoContextHandler(
             org.apache.http.client.methods.q_2 request,
             ResponseParser<? extends T> responseHandler)
            throws IOException, ConnectionFailureException;

    <T> T executeHostNoContextHandler( org.apache.http.s_2 host,
                                                 v_2 request,
                                                 ResponseParser<? extends T> responseHandler)
            throws IOException, ConnectionFailureException;

    /**
     * Kept only for older callers. Both deprecated getters expose configuration objects.
     */
    @Deprecated
    org.apache.http.conn.c_2 getConnectionManager();

    @Deprecated
    org.apache.http.params.j_2 getParams();

}
