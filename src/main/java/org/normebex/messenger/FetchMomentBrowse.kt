/*
 * Wraps a prepared browse request as a function that calls momentBrowse on the given blocking stub
 * and returns its response.
 */
package org.normebex.messenger

import srv.operating.Operating
import srv.operating.OperatingServiceGrpc

internal class FetchMomentBrowse(
    private val req: srv.operating.Operating.BrowseReq
) : (srv.operating.OperatingServiceGrpc.OperatingServiceBlockingStub) -> srv.operating.Operating.BrowseRes {
    override fun invoke(stub: OperatingServiceGrpc.OperatingServiceBlockingStub): Operating.BrowseRes {
        return stub.momentBrowse(req)
    }
}
