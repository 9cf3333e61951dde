/*
 * Holds a moment-delete request. When invoked with a blocking stub, it sends the request
 * synchronously and returns the response.
 */
package org.normebex.messenger

import srv.operating.Operating
import srv.operating.OperatingServiceGrpc

internal class MomentDeleteCall(private val req: Operating.MomDelReq) :
    (OperatingServiceGrpc.OperatingServiceBlockingStub) -> Operating.MomDelRes {
    override fun invoke(momentServiceBlockingStub: OperatingServiceGrpc.OperatingServiceBlockingStub): Operating.MomDelRes {
        return momentServiceBlockingStub.momentDelete(req)
    }
}
