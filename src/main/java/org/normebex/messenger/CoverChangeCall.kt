/*
 * Turns a cover-info builder into a stub-mapping step that sends momentCoverChange and returns the
 * server's reply.
 */
package org.normebex.messenger

import srv.operating.OperatingServiceGrpc
import srv.schema.Schema

internal class CoverChangeCall(
    private val req : Schema.CoversInfo.Builder) :
        Function1<OperatingServiceGrpc.OperatingServiceBlockingStub,Schema.CoversInfo>{
  /**
   * req.build() runs on each invocation, not at construction.
   */
  override operator fun invoke(it : OperatingServiceGrpc.OperatingServiceBlockingStub) :
      Schema.CoversInfo = it.momentCoverChange(req.build())

}
