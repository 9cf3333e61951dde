/*
 * Wraps a prepared album request as a function that calls momentAlbumIndex on the given blocking
 * stub and returns its response.
 */
package org.normebex.messenger

import srv.operating.Operating
import srv.operating.OperatingServiceGrpc

internal class FetchAlbumIndex(
    private val req: srv.operating.Operating.AlbumReq
) : (srv.operating.OperatingServiceGrpc.OperatingServiceBlockingStub) -> srv.operating.Operating.AlbumRes {
    override fun invoke(stub: OperatingServiceGrpc.OperatingServiceBlockingStub): Operating.AlbumRes {
        return stub.momentAlbumIndex(req)
    }
}
