/*
 * Stand-in for the app's gRPC servers: one server on 127.0.0.1 that plays the moments, comment,
 * upload, download, contact and knock-knock services from state kept in memory. The real servers
 * can't be had here; this answers every RPC the app calls from what earlier calls stored.
 */
package org.normebex.stubs.grpc;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.okhttp.OkHttpServerBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class GrpcStandIn {

    public static final String HOST = "127.0.0.1";
    /** The port the knock channels dial (SessionManager); the moments channels use it too. */
    public static final int PORT = 19527;

    private static Server server;

    private GrpcStandIn() {
    }

    /** Starts the server once; later calls return the running one (null when another class loader runs it). */
    public static synchronized Server start() {
        if (server == null) {
            FileStore files = new FileStore();
            MomentsService moments = new MomentsService(files);
            KnockService knock = new KnockService(files);
            try {
                server = OkHttpServerBuilder.forPort(new InetSocketAddress(HOST, PORT), InsecureServerCredentials.create())
                        .maxInboundMessageSize(Integer.MAX_VALUE)
                        .addService(moments.operating())
                        .addService(moments.comments())
                        .addService(moments.contacts())
                        .addService(files.uploads())
                        .addService(files.downloads())
                        .addService(knock.sessions())
                        .addService(knock.matching())
                        .addService(knock.messages())
                        .addService(knock.settings())
                        .addService(files.knockMedia())
                        .build()
                        .start();
            } catch (IOException e) {
                // Another class loader of this process (Robolectric's sandbox) may run it already.
                try (Socket running = new Socket(HOST, PORT)) {
                    return null;
                } catch (IOException none) {
                    throw new IllegalStateException("gRPC stand-in can't listen on " + HOST + ":" + PORT, e);
                }
            }
        }
        return server;
    }
}
