/*
 * Mapping step that takes the operating service's blocking stub and delegates the release of a
 * moment, built from the builder and label, to callRelease. It passes on that call's possibly null
 * ReleaseRes.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1
import srv.operating.Operating
import srv.operating.OperatingServiceGrpc
import srv.schema.Schema

internal class ReleaseStubCall(
    private val con : MomentsProtoController, private val builder :
        Schema.MomentInfo.Builder, private val labelx : String) :
    Function1<OperatingServiceGrpc.OperatingServiceBlockingStub,Operating.ReleaseRes?>{
  override operator fun invoke(
      it : OperatingServiceGrpc.OperatingServiceBlockingStub) : Operating.ReleaseRes? =
          MomentsProtoController.callRelease(con, builder, it, labelx)

}
