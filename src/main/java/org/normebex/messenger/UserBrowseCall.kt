/*
 * Sends a prebuilt user-browse request through the operating-service blocking stub passed in and
 * returns its response; unlike the other calls it holds a built message, not a builder.
 */
package org.normebex.messenger

import srv.operating.Operating
import srv.operating.OperatingServiceGrpc

private class UserBrowseCall(
    val req: Operating.UserBrowseReq
) : (OperatingServiceGrpc.OperatingServiceBlockingStub) -> Operating.UserBrowseRes {
    override fun invoke(stub: OperatingServiceGrpc.OperatingServiceBlockingStub):Operating.UserBrowseRes {
        return stub.momentUserBrowse(req)
    }

}
