package org.normebex.messenger

import io.reactivex.b0_2
import io.reactivex.g0_2
import kotlin.jvm.functions.Function1
import java.io.File
import srv.upload.Upload
import srv.upload.UploadServiceGrpc

internal class UploadStubMapper(
    private val controller: MomentsProtoController, private val file : File, private val allocate:Int, private val labelx : String) :
        Function1<UploadServiceGrpc.UploadServiceStub,g0_2<out Upload.UpReply>>{
    /**
     * Binds the file, allocate value and label to the stub supplied upstream, building one
     * UploadEmitter per stub.
     */
    override operator fun invoke(
            stub : UploadServiceGrpc.UploadServiceStub) : g0_2<out Upload.UpReply>
            = b0_2.q1(UploadEmitter(controller,stub,file,allocate,labelx))
}
