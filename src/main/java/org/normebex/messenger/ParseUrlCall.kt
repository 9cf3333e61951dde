/*
 * Wraps an operating-service parse-url request builder so that invoking it with a blocking stub
 * builds the request and returns the reply.
 */
package org.normebex.messenger

import srv.operating.Operating
import srv.operating.OperatingServiceGrpc

internal class ParseUrlCall(
  private val req: Operating.ParseUrlRequest.Builder
) : (OperatingServiceGrpc.OperatingServiceBlockingStub) -> Operating.ParseUrlReply {
  override operator fun invoke(stub: OperatingServiceGrpc.OperatingServiceBlockingStub): Operating.ParseUrlReply =
      stub.momentParseUrl(req.build())
}
