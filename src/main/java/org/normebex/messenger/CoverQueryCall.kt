/*
 * Runs the blocking cover query on the given stub, building a fresh request from the held builder
 * on every call.
 */
package org.normebex.messenger

import srv.operating.Operating
import srv.operating.OperatingServiceGrpc
import srv.schema.Schema

internal class CoverQueryCall(
    private val req: Operating.CoverReq.Builder
) : (OperatingServiceGrpc.OperatingServiceBlockingStub) -> Schema.CoversInfo {

    override fun invoke(it: OperatingServiceGrpc.OperatingServiceBlockingStub): Schema.CoversInfo {
        return it.momentCoverQuery(req.build())
    }
}
